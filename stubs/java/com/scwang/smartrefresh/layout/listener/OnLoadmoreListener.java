// Stand-in for SmartRefreshLayout 1.0.x's OnLoadmoreListener: called when a pull up (or reaching the end) at the bottom starts a load-more.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
