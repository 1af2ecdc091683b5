// Stand-in for AutoFlowLayout's FlowAdapter: one view per list entry for an AutoFlowLayout.
package com.example.library;

import android.view.View;

import java.util.List;

public abstract class FlowAdapter {
    private final List<?> list;

    public FlowAdapter(List<?> list) {
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public abstract View getView(int position);
}
