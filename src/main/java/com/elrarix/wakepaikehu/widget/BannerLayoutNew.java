/*
 * Banner carousel view that adds nothing to BannerLayout: its only constructor, the one taking
 * attributes, hands context and attributes straight to the library.
 */
package com.elrarix.wakepaikehu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yyydjk.library.BannerLayout;

/**
 * 首页和分类页的轮播图
 */
public class BannerLayoutNew extends BannerLayout {

    public BannerLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
