/*
 * Loads strategy articles for one city with a GET request and shows them in a ListView. The city
 * comes from the intent extra "cityId" and defaults to 10. On success the received items become a
 * new mList, and a new adapter is built on that list. Tapping a row opens WebViewActivity on the
 * detail page for that row's item id. Until a successful reply arrives, no adapter is set and
 * there are no rows to tap.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.adapter.StrategyAdapter;
import com.elrarix.wakepaikehu.bean.Strategy;
import com.elrarix.wakepaikehu.bean.ret.StrategyRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StrategyActivity extends BaseActivity{
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvStrategy;
    private List<Strategy> mList = new ArrayList<Strategy>();
    private StrategyAdapter stadapter;
    private int cityid ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvTitle = (TextView) findViewById(R.id.a_title);
        lvStrategy = (ListView) findViewById(R.id.lv_strategy);
        tvTitle.setText("攻略推荐");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The request is asynchronous, so the item listener below is in place before any reply can
        // fill the list.
        getDataFromServer();
        lvStrategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                // Position i is used to index mList. This matches the rows because mList is the
                // same list the current adapter was built from on success.
                intent.putExtra("url", "http://strategy.example/?weikepai/details&id="+mList.get(i).getId());
                intent.putExtra("title", "攻略推荐");
                startActivity(intent);
            }
        });
    }
    private void getDataFromServer() {
        // Read with the key "cityId", capital I. If the extra is absent, city 10 is requested.
        cityid = getIntent().getIntExtra("cityId", 10);
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getFeatureList/YOUR_API_KEY/1/");
        params.addParameter("city_id", cityid);
        x.http().get(params, new Callback.CommonCallback<StrategyRet>() {
            @Override
            public void onSuccess(StrategyRet result) {
                // A null result or a request error shows a network toast, and ret 0 shows the
                // server's message. Only ret 1 fills the list. Other ret values change nothing.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), context);
                    } else {
                        if (result.getRet() == 1) {
                            // The items are copied into a fresh list. mList is then pointed at
                            // that list so the click handler reads the items that are on screen.
                            // Each successful reply replaces the adapter rather than updating the
                            // old one.
                            List<Strategy> data = new ArrayList<>();
                            int size = result.getData().size();
                            for (int i = 0; i < size; i++) {
                                data.add(result.getData().get(i));
                            }
                            mList = data;
                            stadapter =  new StrategyAdapter(context, R.layout.item_strategy, mList);
                            lvStrategy.setAdapter(stadapter);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors show the same toast as a null result.
                ToastUtil.showToast("网络连接失败，请稍后再试", context);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
