/*
 * Lists the shops returned by the star-shops endpoint in a RecyclerView. The city id and
 * coordinates taken from the launching intent are not sent with that request. They are used only
 * to build the shop detail address that toIntent opens in WebViewActivity. initView reads the
 * intent and creates the adapter before requesting data, so both are ready when the reply arrives.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.util.SpaceItemDecoration;
import com.elrarix.wakepaikehu.adapter.StarAdapter;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.bean.ret.GussRet;
import com.elrarix.wakepaikehu.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StarActivity extends BaseActivity{

    private RecyclerView rvStar; // 霸王单
    private ImageView aBack;
    private TextView aTitle;
    private List<Shop> mList = new ArrayList<Shop>();
    private StarAdapter mAdapter;
    /**
     * Read from the intent extra "cityid" with a default of 0. Note the lowercase i, unlike the
     * key StrategyActivity reads.
     */
    private int cityid;
    private String lon = "";
    private String lat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);
        initView();
    }

    private void initView() {
        findViews();
        getDataFromIntent();
        setRecyclerView();
        // The request goes out before the back listener is set. The reply arrives asynchronously,
        // so this order does not affect it.
        getData();
        setEvent();
    }

    private void setEvent(){
        aTitle.setText("霸王单");
        aBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getDataFromIntent(){
        cityid = getIntent().getIntExtra("cityid",0);
        // getStringExtra returns null for a missing extra, which replaces the "" default. String
        // concatenation in toIntent then writes the text null into the address.
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
    }

    private void getData(){
        // The request carries no parameters, so the list does not depend on city or location.
        RequestParams requestParams = new RequestParams(Config.PREFIX+"/?api/getstarshops/YOUR_API_KEY/1/");
        x.http().post(requestParams, new Callback.CommonCallback<GussRet>() {
            @Override
            public void onSuccess(GussRet result) {
                // Replies are appended to mList without clearing it. Only ret 1 with a non-null
                // list updates the screen, and failures are silent.
                if(result.getRet() == 1){
                    if(result.getList() != null){
                        List<Shop> tempList = result.getList();
                        for(int i = 0 ;i<tempList.size();i++){
                            mList.add(tempList.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setRecyclerView(){
        mAdapter = new StarAdapter(context,mList);
        rvStar.setLayoutManager(new LinearLayoutManager(context));
        rvStar.addItemDecoration(new SpaceItemDecoration(0,16));
        rvStar.setAdapter(mAdapter);
    }

    private void findViews(){
        rvStar = (RecyclerView) findViewById(R.id.rv_star);
        aBack = (ImageView) findViewById(R.id.a_back);
        aTitle = (TextView) findViewById(R.id.a_title);
    }

    // 跳转商家详情
    public void toIntent(int shopid){
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("url", Config.PREFIX+"/?weikepai/shopdetailAPP&shop_id="+shopid+"&city_id="+cityid+"&lon="+lon+"&lat="+lat);
        intent.putExtra("title", "商家详情");
        startActivity(intent);
    }
}
