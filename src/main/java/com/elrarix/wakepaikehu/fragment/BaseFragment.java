/*
 * Subclasses only declare annotations; doAction is an empty hook that NearbyFragment overrides to
 * reload.
 */
package com.elrarix.wakepaikehu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 加载 @ContentView 布局并注入控件的 Fragment
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injected fields are set before this returns, so they are usable from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    /**
     * 已添加的页面再次显示时调用，子类按需刷新
     */
    public void doAction() {
    }
}
