/*
 * Serves BannerLayout as its image loader: each call hands the path to Glide, bound to the given
 * context, which loads the image into the given ImageView.
 */
package com.elrarix.wakepaikehu.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yyydjk.library.BannerLayout;

/**
 * 用 Glide 加载 banner 图片
 */
public class GlideImageLoader implements BannerLayout.ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
