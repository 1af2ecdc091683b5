// Stand-in for xUtils3's image manager: bind() hands the URL on to Glide.
package org.xutils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageManager {
    public void bind(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
