/*
 * Shows nearby shops page by page: loadShops reads city and coordinates from Myapplication, posts
 * a search for 10 shops, and replaces or appends the adapter's rows in the callback. The first
 * load runs from onViewCreated, refresh and doAction restart at page 1, and load-more asks for the
 * next page. newsQueryPage is the shared state: it is reset only for a refresh and advanced only
 * after a successful reply.
 */
package com.elrarix.wakepaikehu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.LikeAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.bean.ret.GussRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 附近：当前位置附近的商家，由近到远，点击进入商家详情
 */
@ContentView(R.layout.fragment_nearby)
public class NearbyFragment extends BaseFragment {

    @ViewInject(R.id.nearby_refresh)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.nearby_list)
    private ListView nearby_list;
    @ViewInject(R.id.nearby_empty)
    private TextView nearby_empty;

    private LikeAdapter adapter;
    /**
     * Page to request next; starts at 1 and moves only after a reply with ret 1, so a failed load
     * retries the same page.
     */
    private int newsQueryPage = 1;
    /**
     * Copied from Myapplication on each load and reused by the item click, so a detail page gets
     * the position of the last load, not any newer one.
     */
    private int cityid;
    private String lat;
    private String lon;

    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LikeAdapter(getActivity(), R.layout.item_lv_like, new ArrayList<Shop>());
        nearby_list.setAdapter(adapter);
        nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Shop item = (Shop) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                // Example: shop 5 with cityid 3 appends &shop_id=5&city_id=3 followed by the lon
                // and lat strings of the last load.
                intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP"
                        + "&shop_id=" + item.getId()
                        + "&city_id=" + cityid
                        + "&lon=" + lon
                        + "&lat=" + lat);
                intent.putExtra("title", "商家详情");
                startActivity(intent);
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadShops(true);
            }
        });
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadShops(false);
            }
        });
        loadShops(true);
    }

    /**
     * 再次切到本页时按最新的位置重新加载
     */
    @Override
    public void doAction() {
        loadShops(true);
    }

    /**
     * 按距离排序（order 0）取一页商家；refresh 为 true 时从第一页重新开始
     */
    private void loadShops(final boolean refresh) {
        // Re-read on every call so refreshes pick up a changed city or position; this needs the
        // fragment to be attached, or getActivity() is null.
        Myapplication myapplication = (Myapplication) getActivity().getApplication();
        cityid = myapplication.getCityid();
        lat = myapplication.getLatitude();
        lon = myapplication.getLontitude();
        if (refresh) {
            newsQueryPage = 1;
        }
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getShopBySearch/YOUR_API_KEY/1/");
        params.addParameter("city_id", cityid);
        params.addParameter("lat", lat);
        params.addParameter("lon", lon);
        // type_id, typeTwo_id, bus_district_id and order stay fixed at 0; only the location and
        // page change between calls.
        params.addParameter("type_id", 0);
        params.addParameter("typeTwo_id", 0);
        params.addParameter("bus_district_id", 0);
        params.addParameter("order", 0);
        params.addParameter("showNum", 10);
        // E.g. a refresh sends pages=1 and, on success, moves the counter to 2; two load-mores
        // then send 2 and 3, leaving 4.
        params.addParameter("pages", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<GussRet>() {
            @Override
            public void onSuccess(GussRet result) {
                // Skip a missing reply or one that arrives after the fragment left its activity,
                // since the toast and views below need it.
                if (result == null || getActivity() == null) {
                    return;
                }
                if (result.getRet() == 1) {
                    // A refresh replaces the rows; a load-more that gets zero shops tells the user
                    // there are no more, and adding the empty list changes nothing.
                    if (refresh) {
                        adapter.clear();
                    } else if (result.getList().size() == 0) {
                        ToastUtil.showToast("已无更多", getActivity());
                    }
                    adapter.addAll(result.getList());
                    // Set after a reply rather than up front, so the empty text does not show
                    // while the first request is still pending.
                    nearby_list.setEmptyView(nearby_empty);
                    // Advanced even when the page was empty, so the next load-more asks for the
                    // page after it.
                    newsQueryPage++;
                } else {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures only toast, and only while attached; the page counter is unchanged.
                if (getActivity() != null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the spinner that started this load is
                // stopped; finishLoadmore(0) ends it without delay.
                if (refresh) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadmore(0);
                }
            }
        });
    }
}
