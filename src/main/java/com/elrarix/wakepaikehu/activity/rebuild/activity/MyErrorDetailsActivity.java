/*
 * Shows the details of one shop error report. onCreate reads reportID from the launching Intent
 * and posts it to the report-detail API. A reply with ret 1 goes through mHandler to showView.
 * showView fills the shop header, a two-step progress timeline chosen by the report's is_deal code
 * and the list of repeat shops, and it reveals one row for each error code in the report. Those
 * rows sit in llContent, which the iv_show arrow collapses and expands, while iv_more opens the
 * shop's detail page in WebViewActivity using the mShopId that showView stored.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.ShopErrorRepeatAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.WithdrawSuccessAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyErrorDetailsBean;
import com.elrarix.wakepaikehu.activity.rebuild.bean.ShopResultBean;
import com.elrarix.wakepaikehu.activity.rebuild.bean.Trace;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyErrorDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code by which getDataFromServer hands a successful reply to mHandler.
     */
    private static final int GET_RESULT_SUCCESS = 1;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvStatus;
    private ImageView ivLogo;
    private TextView tvName;
    private TextView tvAddress;
    private ImageView ivMore;
    private TextView tvDowned;
    private RecyclerView rvTrace;

    /**
     * Timeline entries for rvTrace; showView appends to this list rather than replacing it.
     */
    private List<Trace> traceList = new ArrayList<>();
    private WithdrawSuccessAdapter adapter;

    private ImageView ivShow;
    private LinearLayout llContent;
    private RecyclerView rvRepeatShop;
    private ShopErrorRepeatAdapter shopRepeatAdapter;
    /**
     * Shop id of the report, set only by showView; until the reply arrives it is null, and the
     * iv_more URL then carries the text "null".
     */
    private String mShopId;
    /**
     * Whether llContent is expanded; it starts false so the report rows open collapsed, and each
     * iv_show tap flips it.
     */
    private boolean mFlag =false;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private LinearLayout ll4;
    private LinearLayout ll5;
    private LinearLayout ll6;

    private TextView tv21;
    private TextView tv31;
    private TextView tv61;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;
    private TextView tv41;
    private TextView tv42;
    private TextView tv43;
    /**
     * Submit and deal times from the reply, used as subtitles of the timeline entries.
     */
    private String playTimeStr;
    private String dealTimeStr;
    private String reportID;

    /**
     * Handles messages on the thread that built the activity, the main thread, so showView may
     * touch views; returning false lets the Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_RESULT_SUCCESS:
                    // msg.obj holds the data part of the reply, as set in getDataFromServer.
                    MyErrorDetailsBean.MyError myError = (MyErrorDetailsBean.MyError) msg.obj;
                    showView(myError);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvTitle = (TextView) findViewById(R.id.a_title);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        tvDowned = (TextView) findViewById(R.id.tv_downed);
        rvTrace = (RecyclerView) findViewById(R.id.rvTrace);
        ivShow = (ImageView) findViewById(R.id.iv_show);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        rvRepeatShop = (RecyclerView) findViewById(R.id.rv_repeat_shop);
        ll1 = (LinearLayout) findViewById(R.id.ll_1);
        ll2 = (LinearLayout) findViewById(R.id.ll_2);
        ll3 = (LinearLayout) findViewById(R.id.ll_3);
        ll4 = (LinearLayout) findViewById(R.id.ll_4);
        ll5 = (LinearLayout) findViewById(R.id.ll_5);
        ll6 = (LinearLayout) findViewById(R.id.ll_6);

        tv11 = (TextView) findViewById(R.id.tv_1_1);
        tv12 = (TextView) findViewById(R.id.tv_1_2);
        tv13 = (TextView) findViewById(R.id.tv_1_3);
        tv21 = (TextView) findViewById(R.id.tv_2_1);
        tv31 = (TextView) findViewById(R.id.tv_3_1);
        tv41 = (TextView) findViewById(R.id.tv_4_1);
        tv42 = (TextView) findViewById(R.id.tv_4_2);
        tv43 = (TextView) findViewById(R.id.tv_4_3);
        tv61 = (TextView) findViewById(R.id.tv_6_1);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_error_details);
        // reportID must be read before getDataFromServer posts it. findViews runs after the
        // request is started, yet the reply still finds the views ready, because its message is
        // queued to the main thread and handled only after onCreate returns.
        getDataFromIntent();
        getDataFromServer();
        findViews();
        setHeader();
        setEvent();
        // mFlag is false here, so the content starts hidden with the down arrow.
        showContent(mFlag);
    }

    /**
     * Fills the screen from one report; a null report leaves every view as laid out.
     */
    private void showView(MyErrorDetailsBean.MyError myError) {

        if (myError!=null){
            String logoStr = myError.getLogo();
            String shopName = myError.getShopname();
            mShopId = myError.getShopid();
            String shopAddress = myError.getShopaddress();
            // Prefixing "" turns a null value into the text "null" for setText.
            tvAddress.setText(""+shopAddress);
            tvName.setText(""+shopName);
            x.image().bind(ivLogo,logoStr);
            playTimeStr = myError.getSubmittime();
            dealTimeStr = myError.getDealtime();
            // is_deal picks the status text and timeline. "1" means pending, with a second entry
            // saying it is handled within 5 working days. "2" means accepted and "3" means
            // rejected, each with the deal time as the second entry. Any other value sets no
            // status and attaches no timeline adapter.
            if ("1".equals(myError.getIs_deal())){
                tvStatus.setText("感谢您的反馈！我们将尽快审核");
                traceList.add(new Trace("报错信息已提交",playTimeStr+" 提交"));
                traceList.add(new Trace("等待处理结果","报错信息会在5个工作日内处理完成"));
                adapter = new WithdrawSuccessAdapter(this,traceList,0);
                rvTrace.setLayoutManager(new LinearLayoutManager(this));
                rvTrace.setAdapter(adapter);
            }else if("2".equals(myError.getIs_deal())){
                tvStatus.setText("报错已被采纳，感谢您的支持！");
                traceList.add(new Trace("报错信息已提交",playTimeStr+" 提交"));
                traceList.add(new Trace("已采纳",dealTimeStr));
                adapter = new WithdrawSuccessAdapter(this,traceList,0);
                rvTrace.setLayoutManager(new LinearLayoutManager(this));
                rvTrace.setAdapter(adapter);
            }else if("3".equals(myError.getIs_deal())){
                tvStatus.setText("报错未被采纳，如有异议请联系");
                traceList.add(new Trace("报错信息已提交",playTimeStr+" 提交"));
                traceList.add(new Trace("未采纳",dealTimeStr));
                adapter = new WithdrawSuccessAdapter(this,traceList,0);
                rvTrace.setLayoutManager(new LinearLayoutManager(this));
                rvTrace.setAdapter(adapter);
            }
            // Repeat shops are shown whatever the is_deal value is.
            setRecyclerView(myError.getRepeat_shop_list());
            List<String> errorList = myError.getError_arr();
            Log.e("---", "showView: "+errorList.size());
            // Each code reveals a hidden row, then continue moves to the next code; codes outside
            // "1" to "12" match no case and are ignored. Codes 2 to 4 show tv11 to tv13 and codes
            // 8 to 10 show tv41 to tv43, separately from ll1 and ll4, which codes 1 and 7 show.
            // Example: ["1","3","12"] shows ll1, tv12 and ll6, plus tv61 if other_error is
            // non-empty.
            for (String errorID : errorList) {
                switch (errorID){
                    case "1":
                        ll1.setVisibility(View.VISIBLE);
                        continue;
                    case "2":
                        tv11.setVisibility(View.VISIBLE);
                        continue;
                    case "3":
                        tv12.setVisibility(View.VISIBLE);
                        continue;
                    case "4":
                        tv13.setVisibility(View.VISIBLE);
                        continue;
                    case "5":
                        ll2.setVisibility(View.VISIBLE);
                        // The phone line appears only when the report carries a non-empty number;
                        // otherwise only the ll2 row shows.
                        if(myError.getError_tel()!=null && !"".equals(myError.getError_tel())){
                            tv21.setVisibility(View.VISIBLE);
                            tv21.setText(""+myError.getError_tel());
                        }
                        continue;
                    case "6":
                        ll3.setVisibility(View.VISIBLE);
                        if(myError.getError_time()!=null && !"".equals(myError.getError_time())){
                            tv31.setVisibility(View.VISIBLE);
                            tv31.setText(""+myError.getError_time());
                        }
                        continue;
                    case "7":
                        ll4.setVisibility(View.VISIBLE);
                        continue;
                    case "8":
                        tv41.setVisibility(View.VISIBLE);
                        continue;
                    case "9":
                        tv42.setVisibility(View.VISIBLE);
                        continue;
                    case "10":
                        tv43.setVisibility(View.VISIBLE);
                        continue;
                    case "11":
                        ll5.setVisibility(View.VISIBLE);
                        continue;
                    case "12":
                        ll6.setVisibility(View.VISIBLE);
                        if(myError.getOther_error()!=null && !"".equals(myError.getOther_error())){
                            tv61.setVisibility(View.VISIBLE);
                            tv61.setText(""+myError.getOther_error());
                        }
                        continue;
                }
            }


        }
    }

    /**
     * Posts reportID to the detail API through xUtils, which parses the reply into
     * MyErrorDetailsBean.
     */
    private void getDataFromServer() {

        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getSubmitShopErrorDetail/API_KEY_PLACEHOLDER/1/");
        params.addParameter("reportID",reportID);
        x.http().post(params, new Callback.CommonCallback<MyErrorDetailsBean>() {
            @Override
            public void onSuccess(MyErrorDetailsBean result) {
                // Only ret 1 reaches showView; any other ret, like a network error below, leaves
                // the screen unfilled, and an error is only written to the log.
                if (result.getRet()==1){
                    Message message = new Message();
                    message.what = GET_RESULT_SUCCESS;
                    message.obj = result.getData();
                    mHandler.sendMessage(message);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("---", "onError: "+ex.toString() );
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Copies each repeat shop's logo, address, name and id into a ShopResultBean for
     * ShopErrorRepeatAdapter. A null list leaves rvRepeatShop with no adapter, while an empty list
     * attaches an empty one.
     */
    private void setRecyclerView(List<MyErrorDetailsBean.MyError.ShopList> shopLists) {
        if (shopLists != null) {
            List<ShopResultBean> mShopList = new ArrayList<>();
            for (int i = 0; i < shopLists.size(); i++) {
                ShopResultBean shopResultBean = new ShopResultBean();
                shopResultBean.setLogo(shopLists.get(i).getLogo());
                shopResultBean.setAddress(shopLists.get(i).getShopaddress());
                shopResultBean.setTitle(shopLists.get(i).getShopname());
                shopResultBean.setId(shopLists.get(i).getShopid());
                mShopList.add(shopResultBean);
            }
            rvRepeatShop.setLayoutManager(new LinearLayoutManager(context));
            shopRepeatAdapter = new ShopErrorRepeatAdapter(context,mShopList);
            rvRepeatShop.setAdapter(shopRepeatAdapter);
        }
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // Null when the launching Intent has no reportID extra.
        reportID = intent.getStringExtra("reportID");
    }

    private void setEvent() {
        ivBack.setOnClickListener(this);
        ivShow.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    private void setHeader() {
        tvTitle.setText("店铺报错");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.iv_show:
                mFlag = !mFlag;
                showContent(mFlag);
                break;
            case R.id.iv_more:
                // Location and city come from the application object and are sent with the shop id
                // as query parameters. For example, shop 12 in city 3 gives
                // ...shopdetailAPP&shop_id=12&city_id=3&lon=...&lat=...
                Myapplication myapplication = (Myapplication) getApplication();
                String lat = myapplication.getLatitude();
                String lon = myapplication.getLontitude();
                int cityid = myapplication.getCityid();
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + mShopId
                        + "&city_id=" + cityid + "&lon=" + lon + "&lat=" + lat);
                intent.putExtra("title", "商家详情");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * true shows llContent with the up arrow; false hides it with the down arrow, and because it
     * is GONE it takes no space.
     */
    private void showContent(boolean flag) {
        if (flag) {
            llContent.setVisibility(View.VISIBLE);
            ivShow.setImageResource(R.mipmap.up);
        } else {
            llContent.setVisibility(View.GONE);
            ivShow.setImageResource(R.mipmap.down);
        }
    }
}
