/*
 * ScrollView that tells a single registered listener about every scroll change and sorts the new
 * offset into top, bottom or middle. Nothing is reported until a listener is set; setting another
 * replaces it. The bottom test uses the first child's measured height, so the view expects one
 * child that holds all the content.
 */
package com.elrarix.wakepaikehu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告滚动位置（顶部、中间、底部）的 ScrollView
 */
public class SmartScrollView extends ScrollView {

    /**
     * Only one listener at a time; null turns all callbacks off.
     */
    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
        mSmartScrollChangedListener = smartScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // The raw new and old offsets go out on every change, before the position callback, so
        // each scroll produces exactly two calls.
        mSmartScrollChangedListener.onScrolllisten(t, oldt);
        View child = getChildAt(0);
        // Offsets at or below zero count as top, which also covers overscroll.
        if (t <= 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
            mSmartScrollChangedListener.onScrolledToBottom();
        } else {
            mSmartScrollChangedListener.onScrolledToMiddle();
        }
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();

        void onScrolllisten(int scrolly, int oldy);

        void onScrolledToMiddle();
    }
}
