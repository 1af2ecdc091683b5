/*
 * Shows the current user's submitted shop error reports, split into four tabs: all, processing,
 * adopted and not adopted. On create it starts four requests to the getUserSubmitShopError
 * endpoint, one per server status, and each response appends into its own list. A tab click sets
 * mFlag and copies that tab's list into mList, the one list the RecyclerView adapter shows, then
 * recolours the tabs. Tab flags and server statuses differ: flag 1 pairs with status 5, flag 2
 * with 1, flag 3 with 2 and flag 4 with 3.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.MyErrorAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyErrorBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的报错
 */
public class MyErrorActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * The list given to the adapter; getData() clears and refills it rather than assigning a new
     * list, then notifies that adapter.
     */
    private List<MyErrorBean.MyError> mList = new ArrayList<MyErrorBean.MyError>();
    /**
     * Filled from status 5; the next three lists are filled from statuses 1, 2 and 3 in the same
     * way.
     */
    private List<MyErrorBean.MyError> mAllList = new ArrayList<MyErrorBean.MyError>();
    private List<MyErrorBean.MyError> mProcessingList = new ArrayList<MyErrorBean.MyError>();
    private List<MyErrorBean.MyError> mAdoptedList = new ArrayList<MyErrorBean.MyError>();
    private List<MyErrorBean.MyError> mNoAdoptedList = new ArrayList<MyErrorBean.MyError>();
    private RelativeLayout rlAll;
    private TextView tvAll;
    private View vAll;
    private RelativeLayout rlProcessing;
    private TextView tvProcessing;
    private View vProcessing;
    private RelativeLayout rlAdopted;
    private TextView tvAdopted;
    private View vAdopted;
    private RelativeLayout rlNoAdopted;
    private TextView tvNoAdopted;
    private View vNoAdopted;
    private RecyclerView rvDetails;
    private MyErrorAdapter mAdapter;
    private int mid;
    /**
     * Selected tab, 1 to 4; it starts at 1, and the status-5 response reads it to decide whether
     * to refresh the shown list.
     */
    private int mFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_error);
        // The requests are started before the views and adapter exist; setRecyclerView() must come
        // before setSelected(), because getData() calls notifyDataSetChanged() on mAdapter.
        getDataFromHttp();
        findViews();
        setHeader();
        setRecyclerView();
        setSelected(mFlag);
        setEvent();
    }

    private void setEvent() {
        rlAll.setOnClickListener(this);
        rlProcessing.setOnClickListener(this);
        rlAdopted.setOnClickListener(this);
        rlNoAdopted.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Greys every tab and hides every underline first, then fills mList for the flag and marks
     * just that tab red with its underline shown; an unknown flag leaves every tab greyed and the
     * list empty.
     */
    private void setSelected(int flag) {
        setDefault();
        getData(flag);
        switch (flag) {
            case 1: //全部
                vAll.setVisibility(View.VISIBLE);
                tvAll.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2: // 处理中
                vProcessing.setVisibility(View.VISIBLE);
                tvProcessing.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3: // 已采纳
                vAdopted.setVisibility(View.VISIBLE);
                tvAdopted.setTextColor(getResources().getColor(R.color.red));
                break;
            case 4: // 没有采纳
                vNoAdopted.setVisibility(View.VISIBLE);
                tvNoAdopted.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the chosen tab's list element by element, so later appends to a source list only show
     * after the tab is selected again.
     */
    private void getData(int flag) {
        mList.clear();
        //全部为默认
        switch (flag) {
            case 1: //全部
                for (int i = 0; i < mAllList.size(); i++) {
                    mList.add(mAllList.get(i));
                }
                break;
            case 2: // 处理中
                for (int i = 0; i < mProcessingList.size(); i++) {
                    mList.add(mProcessingList.get(i));
                }
                break;
            case 3: // 已采纳
                for (int i = 0; i < mAdoptedList.size(); i++) {
                    mList.add(mAdoptedList.get(i));
                }
                break;
            case 4: // 没有采纳
                for (int i = 0; i < mNoAdoptedList.size(); i++) {
                    mList.add(mNoAdoptedList.get(i));
                }
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setDefault() {
        tvAll.setTextColor(getResources().getColor(R.color.grey));
        tvProcessing.setTextColor(getResources().getColor(R.color.grey));
        tvAdopted.setTextColor(getResources().getColor(R.color.grey));
        tvNoAdopted.setTextColor(getResources().getColor(R.color.grey));
        vAll.setVisibility(View.GONE);
        vProcessing.setVisibility(View.GONE);
        vAdopted.setVisibility(View.GONE);
        vNoAdopted.setVisibility(View.GONE);
    }

    private void setRecyclerView() {
        rvDetails.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MyErrorAdapter(context, mList);
        rvDetails.setAdapter(mAdapter);

    }

    private void setHeader() {
        tvTitle.setText("报错列表");
    }

    private void getDataFromHttp() {

        try {
            // If getCurrentUser() gives null, the exception is caught below and no request is started.
            mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
            // Each status request is started from its own thread; the four responses can arrive in
            // any order, each writing only its own list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getErrorList(5);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getErrorList(1);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getErrorList(2);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getErrorList(3);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void getErrorList(final int status) {
        // Asks for page 1 with a page size of 100 for the given status, and no further page is
        // ever requested.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getUserSubmitShopError/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("page", 1);
        params.addParameter("pageSize", 100);
        params.addParameter("status", status);
        x.http().post(params, new Callback.CommonCallback<MyErrorBean>() {
            @Override
            public void onSuccess(MyErrorBean result) {
                // A response whose ret is not 1 is ignored, and that status's list stays as it
                // was.
                if (result.getRet() == 1) {
                    Log.e("result", "onSuccess: " + result.getData().size());
                    // Only the all-status response refreshes the shown list, and only while the all
                    // tab is selected. The other lists are appended to without a refresh and appear
                    // when their tab is next selected.
                    if (status == 5) { //全部
                        for (int i = 0; i < result.getData().size(); i++) {
                            mAllList.add(result.getData().get(i));
                        }
                        if (mFlag == 1) getData(1);
                    } else if (status == 1) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mProcessingList.add(result.getData().get(i));
                        }
                        mProcessingList = result.getData();
                    } else if (status == 2) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mAdoptedList.add(result.getData().get(i));
                        }
                    } else if (status == 3) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mNoAdoptedList.add(result.getData().get(i));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the affected tab simply shows no entries.
                Log.e("error", "onError: " + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvTitle = (TextView) findViewById(R.id.a_title);
        rlAll = (RelativeLayout) findViewById(R.id.rl_all);
        tvAll = (TextView) findViewById(R.id.tv_all);
        vAll = findViewById(R.id.v_all);
        rlProcessing = (RelativeLayout) findViewById(R.id.rl_processing);
        tvProcessing = (TextView) findViewById(R.id.tv_processing);
        vProcessing = findViewById(R.id.v_processing);
        rlAdopted = (RelativeLayout) findViewById(R.id.rl_adopted);
        tvAdopted = (TextView) findViewById(R.id.tv_adopted);
        vAdopted = findViewById(R.id.v_adopted);
        rlNoAdopted = (RelativeLayout) findViewById(R.id.rl_no_adopted);
        tvNoAdopted = (TextView) findViewById(R.id.tv_no_adopted);
        vNoAdopted = findViewById(R.id.v_no_adopted);
        rvDetails = (RecyclerView) findViewById(R.id.rv_details);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_all: //全部
                // Each tab stores its flag in mFlag before refreshing, which is what lets a late
                // status-5 response refresh only while the all tab is selected.
                mFlag = 1;
                setSelected(mFlag);
                break;
            case R.id.a_back:  //返回
                finish();
                break;
            case R.id.rl_processing: //处理中
                mFlag = 2;
                setSelected(mFlag);
                break;
            case R.id.rl_adopted: //已采纳
                mFlag = 3;
                setSelected(mFlag);
                break;
            case R.id.rl_no_adopted: //没有采纳
                mFlag = 4;
                setSelected(mFlag);
                break;
            default:
                break;
        }
    }
}
