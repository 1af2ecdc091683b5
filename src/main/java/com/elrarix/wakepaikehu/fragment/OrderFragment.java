/*
 * Shows the signed-in member's orders in one list with two tabs: all orders and orders waiting for
 * review. When no user is set, it shows a login prompt instead. Each onResume reads the current
 * user from Myapplication and, if there is one, posts the member id to the order list API. The
 * success callback replaces allList and noList and calls showList. A tab click only flips showNo
 * and calls showList, which refills the one shared adapter from the cached list for that tab, so
 * switching tabs makes no network call.
 */
package com.elrarix.wakepaikehu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.adapter.OrderAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Order;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.OrderRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单：全部订单和待评价订单两个标签，未登录时显示登录按钮
 */
@ContentView(R.layout.fragment_order)
public class OrderFragment extends BaseFragment {

    @ViewInject(R.id.order_content)
    private LinearLayout order_content;
    @ViewInject(R.id.order_logout)
    private LinearLayout order_logout;
    @ViewInject(R.id.order_tab_all)
    private TextView order_tab_all;
    @ViewInject(R.id.order_tab_no)
    private TextView order_tab_no;
    @ViewInject(R.id.order_list)
    private ListView order_list;
    @ViewInject(R.id.order_empty)
    private TextView order_empty;

    private OrderAdapter adapter;
    /**
     * Cached server results for each tab. They start empty so showList can run before any response
     * arrives. Each successful fetch replaces them whole rather than merging into them.
     */
    private List<Order> allList = new ArrayList<>();
    private List<Order> noList = new ArrayList<>();
    /**
     * showNo outlives a resume, so a refetch redraws whichever tab the user last chose.
     */
    private boolean showNo = false;     //当前是否为待评价标签

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with its own empty list. showList later fills it with clear and
        // addAll from the cached tab lists.
        adapter = new OrderAdapter(getActivity(), R.layout.item_order, new ArrayList<Order>());
        order_list.setAdapter(adapter);
    }

    /**
     * 每次显示都重新读取登录状态和订单，评价完成回来后待评价列表随之更新
     */
    @Override
    public void onResume() {
        super.onResume();
        User user = ((Myapplication) getActivity().getApplication()).getCurrentUser();
        // With no current user, the order panel is hidden and the login panel is shown. No request
        // is made, so the cached lists keep what the last fetch left in them.
        if (user == null) {
            order_content.setVisibility(View.GONE);
            order_logout.setVisibility(View.VISIBLE);
        } else {
            order_logout.setVisibility(View.GONE);
            order_content.setVisibility(View.VISIBLE);
            // The request is asynchronous; until it returns, the list keeps showing its previous
            // contents.
            getOrderList(user.getMid());
        }
    }

    @Event({R.id.order_tab_all, R.id.order_tab_no, R.id.order_login})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_tab_all:
                showNo = false;
                showList();
                break;
            case R.id.order_tab_no:
                showNo = true;
                showList();
                break;
            // Opens login. When the user comes back, onResume runs again and loads orders if a
            // user is now set.
            case R.id.order_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    private void showList() {
        // Both tab colours come from the one flag, so one tab has the selected colour and the
        // other the unselected one.
        order_tab_all.setTextColor(Color.parseColor(showNo ? "#666666" : "#E8453C"));
        order_tab_no.setTextColor(Color.parseColor(showNo ? "#E8453C" : "#666666"));
        adapter.clear();
        adapter.addAll(showNo ? noList : allList);
        // Setting the empty view here makes order_empty appear whenever the chosen list has no
        // items.
        order_list.setEmptyView(order_empty);
    }

    private void getOrderList(int mid) {
        // The member id goes in the POST body as mid, and the callback receives the response as an
        // OrderRet.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getOrderListBymid/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<OrderRet>() {
            @Override
            public void onSuccess(OrderRet result) {
                // A null result, or a fragment no longer attached to an activity, ends the
                // callback here, because the views and the toast both need an activity.
                if (result == null || getActivity() == null) {
                    return;
                }
                // A ret of 1 means success; any other value shows the server's msg. Null lists
                // become empty ones so showList can call addAll without a null check. The pending
                // tab label shows getNo rather than the size of noList.
                if (result.getRet() == 1) {
                    allList = result.getAllList() == null ? new ArrayList<Order>() : result.getAllList();
                    noList = result.getNoList() == null ? new ArrayList<Order>() : result.getNoList();
                    order_tab_no.setText("待评价(" + result.getNo() + ")");
                    showList();
                } else {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
