/*
 * Sets up the shared Universal Image Loader singleton with its default configuration on first use,
 * so callers need no separate init step.
 */
package com.elrarix.wakepaikehu.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoadWrap {

    /**
     * 返回已初始化的 ImageLoader，首次调用时用默认配置初始化
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // The application context is passed so the singleton does not hold a reference to an
            // activity.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }
}
