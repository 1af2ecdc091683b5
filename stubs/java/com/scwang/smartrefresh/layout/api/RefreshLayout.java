// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout: the calls the app makes on its refresh layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds only a few of the library interface's many methods.
 */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);
    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);
    RefreshLayout setEnableFooterTranslationContent(boolean enabled);
    RefreshLayout setDisableContentWhenRefresh(boolean disable);
    RefreshLayout setDisableContentWhenLoading(boolean disable);
    RefreshLayout setEnableAutoLoadmore(boolean enabled);
    RefreshLayout finishRefresh();
    RefreshLayout finishLoadmore(int delayed);
}
