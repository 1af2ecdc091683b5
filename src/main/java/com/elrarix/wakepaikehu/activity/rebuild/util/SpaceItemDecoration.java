/*
 * Adds fixed pixel gaps around RecyclerView items: each item gets the same left and right inset,
 * and every item except the last gets a bottom gap.
 */
package com.elrarix.wakepaikehu.activity.rebuild.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：左右各 leftRight，条目之间 topBottom（px）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftRight;
        outRect.right = leftRight;
        // With 5 items, positions 0 to 3 get the bottom gap and position 4 does not, so no extra
        // space is left below the end of the list.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = topBottom;
        }
    }
}
