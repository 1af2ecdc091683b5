/*
 * Lists recommended merchants from one GET request with a fixed city_id of 6, and opens a web
 * detail page for the tapped one. The adapter is attached to the list before the request starts,
 * so results are appended to it when they arrive. Tapping an item builds a details URL from that
 * Strategy's id and opens it in WebViewActivity.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.StrategyAdapter;
import com.elrarix.wakepaikehu.bean.Strategy;
import com.elrarix.wakepaikehu.bean.ret.StrategyRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更多--攻推荐的商家
 * 获取攻略的商家
 */
@ContentView(R.layout.activity_more_recommended)
public class MoreRecommendedActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView more_title;
    @ViewInject(R.id.strategylist)
    private ListView strategylist;//攻略商家

    private StrategyAdapter stadapter;

    /**
     * Backing list for stadapter; it is filled only through the adapter's addAll.
     */
    List<Strategy> strategies=new ArrayList<Strategy>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        more_title.setText("攻推荐略");
        init();
    }

    @Event({R.id.a_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void init() {
        // The adapter is set before getstregy() starts, so onSuccess has an adapter to add results
        // to.
        stadapter= new StrategyAdapter(MoreRecommendedActivity.this,R.layout.item_strategy,strategies);
        strategylist.setAdapter(stadapter);
        getstregy();//获取攻略的商家数据
        strategylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the adapter, so a position maps to the order in which
                // results were added.
                Strategy strategy = (Strategy) adapterView.getAdapter().getItem(position);//取出当前点击的item
                //点击攻略跳转的详情
                Intent intent = new Intent();
                intent.setClass(MoreRecommendedActivity.this, WebViewActivity.class);
                // The details URL ends in the tapped merchant's id; the page title is fixed.
                intent.putExtra("url", "http://shop.example/?weikepai/details&id="+strategy.getId());
                intent.putExtra("title", "商家详情");
                startActivity(intent);
            }
        });
    }

    private void getstregy() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getFeatureList/YOUR_API_KEY/1/");
        // The city is fixed at 6 for every request.
        params.addParameter("city_id", 6);
        x.http().get(params, new Callback.CommonCallback<StrategyRet>() {
            @Override
            public void onSuccess(StrategyRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MoreRecommendedActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), MoreRecommendedActivity.this);
                } else if (result.getRet() == 1) {
                    // Results are appended; init() runs once from onCreate, so the list holds a
                    // single response.
                    stadapter.addAll(result.getData());
                    stadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
