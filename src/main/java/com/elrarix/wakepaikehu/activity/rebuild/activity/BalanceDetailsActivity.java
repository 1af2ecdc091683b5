/*
 * Shows a member's balance records in three tabs (rl_all, rl_income_details, rl_withdraw_details)
 * over one RecyclerView. Each tab has its own cache and page counter. getDetail fetches one page
 * of one record type (0 to 2) and appends it to that type's cache. getData then copies the shown
 * tab's cache into mList, the list the adapter draws. At start all three types are fetched at
 * once; later, pull-to-refresh reloads page 1 and load-more fetches the next page, each only for
 * the shown tab.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.BalanceDetailsAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Income;
import com.elrarix.wakepaikehu.bean.ret.IncomeRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
* 余额明细
* */
public class BalanceDetailsActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlAll;
    private TextView tvAll;
    private View vAll;
    private RelativeLayout rlIncomeDetails;
    private TextView tvIncomeDetails;
    private View vIncomeDetails;
    private RelativeLayout rlWithdrawDetails;
    private TextView tvWithdrawDetails;
    private View vWithdrawDetails;
    private RecyclerView rvDetails;
    private ImageView ivBack;
    private TextView tvTitle;
    private SmartRefreshLayout smartRefreshLayout;

    private BalanceDetailsAdapter mAdapter;
    /**
     * Selected tab, 1 to 3; the record type it shows is mFlag - 1, so tab 1 pairs with type 0 and
     * mAllList. Starting at 1 makes the first tab the one shown on open.
     */
    private int mFlag = 1;
    private Context context = this;

    /**
     * The only list given to the adapter. getData clears and refills it from one cache, so the
     * adapter never holds a cache directly.
     */
    private List<Income> mList=new ArrayList<>();
    /**
     * Per-type caches filled by getDetail: type 0 into mAllList, 1 into mIncomeList, 2 into
     * mwithdrawList. Each keeps its rows while another tab is shown.
     */
    private List<Income> mAllList=new ArrayList<>();
    private List<Income> mIncomeList=new ArrayList<>();
    private List<Income> mwithdrawList=new ArrayList<>();

    /**
     * Re-read from the application's current user at the start of each getDetail call and sent
     * with the request.
     */
    private int mid;
    /**
     * Page number actually sent with a request: 1 on INIT or REFRESH, else the per-type counter.
     */
    private int newsQueryPage = 1;
    /**
     * Next page to request for types 0, 1 and 2 in that order. Each is reset to 1 on INIT or
     * REFRESH and raised by one only when a page comes back with ret 1, so a failed load-more asks
     * for the same page again.
     */
    private int newsQueryPage1 = 1;
    private int newsQueryPage2 = 1;
    private int newsQueryPage3 = 1;

    /**
     * Request kinds passed to getDetail as its page argument. They decide whether the counter and
     * cache are reset first and which animation onFinished ends.
     */
    private static final int INIT = 1;
    private static final int LOAD_MORE = 3;
    private static final int REFRESH = 2;

    /**
     * The requests start before the views are bound. A response for the shown tab calls getData, which needs
     * mAdapter, so setRecyclerView has to have run by the time a response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_details);
        getDataFromHttp();
        findViews();
        setRecyclerView();
        setSelected(mFlag);
        setEvent();
        setHeader();
        setRefresh();
    }

    /**
     * Refresh and load-more act only on the shown tab; the other caches keep their rows.
     */
    private void setRefresh() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh request starts 1.5 seconds after the pull, and the header keeps
                // spinning until onFinished calls finishRefresh. The Handler is created on the
                // main thread here, so the delayed run happens there too.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFlag==1) {
                            getDetail(0,REFRESH);
                        }else if (mFlag==2){
                            getDetail(1,REFRESH);
                        }else if (mFlag==3){
                            getDetail(2,REFRESH);
                        }
                    }
                }, 1500);
            }
        });
        // The footer does not push the content, the content ignores touches while a load or
        // refresh runs, and reaching the end of the list fires load-more on its own.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (mFlag==1) {
                    getDetail(0,LOAD_MORE);
                }else if (mFlag == 2) {
                    getDetail(1,LOAD_MORE);
                }else if(mFlag == 3){
                    getDetail(2,LOAD_MORE);
                }
            }
        });
    }

    private void setHeader() {
        tvTitle.setText("余额明细");
    }

    /**
     * Starts page 1 of all three types at once, so every tab has rows when it is first selected.
     * Each thread only starts the request; the rows arrive through the xUtils callback. The try
     * covers only creating and starting the threads.
     */
    private void getDataFromHttp() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDetail(0,INIT);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDetail(1,INIT);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDetail(2,INIT);
                }
            }).start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is the record type, 0 to 2, and page is INIT, REFRESH or LOAD_MORE rather than a page
     * number. Example: once the INIT response for type 1 arrives, newsQueryPage2 is 2. The first
     * LOAD_MORE on that tab then sends page 2, and its success raises the counter to 3.
     */
    private void getDetail(final int type,final int page) {
        mid = ((Myapplication)getApplication()).getCurrentUser().getMid();
        //重新计数
        if (page==INIT||page==REFRESH){
            newsQueryPage = 1;
            if (type==0){
                newsQueryPage1 = 1;
                // The cache is emptied before the request is sent, so a refreshed tab is rebuilt
                // starting from page 1.
                mAllList.clear();
            }
            if (type==1){
                newsQueryPage2 = 1;
                mIncomeList.clear();
            }
            if (type==2){
                newsQueryPage3 = 1;
                mwithdrawList.clear();
            }
        }else {
            //分页加载
            if (type==0){
                // newsQueryPage is shared by all three types, so it is set again from the per-type
                // counter before each request.
                newsQueryPage = newsQueryPage1;
            }
            if (type==1){
                newsQueryPage = newsQueryPage2;
            }if (type==2){
                newsQueryPage = newsQueryPage3;
            }
        }
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getusermoneyrecord/YOUR_API_KEY/1/");
        params.addParameter("mid",mid);
        // Sends the page picked above, ten records per page, and the type that selects which
        // records come back.
        params.addParameter("page",newsQueryPage);
        params.addParameter("pagesize",10);
        params.addParameter("type",type);
        params.addParameter("style",0);
        x.http().post(params, new Callback.CommonCallback<IncomeRet>() {
            @Override
            public void onSuccess(IncomeRet result) {
                // Records are appended, so each new page extends the cached list for its type.
                // The list is redrawn when the page is of the type whose tab is shown.
                if (result.getRet() == 1) {
                    Log.e("result", "onSuccess: "+result.getData().size()+"---"+newsQueryPage);
                    if (type==0) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mAllList.add(result.getData().get(i));
                        }
                        newsQueryPage1+=1;
                    }else if (type==2) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mwithdrawList.add(result.getData().get(i));
                        }
                        newsQueryPage3+=1;
                    }else if (type==1) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            mIncomeList.add(result.getData().get(i));
                        }
                        newsQueryPage2+=1;
                    }
                    // A response for a hidden tab only fills its cache; setSelected shows it when
                    // that tab is next chosen.
                    if (type + 1 == mFlag) getData(mFlag);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Nothing is appended and the counter is not raised, so the next load-more repeats
                // this page.
                ToastUtil.showToast("服务器异常，请稍后再试",context);
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // onFinished follows both success and failure. INIT requests start no animation,
                // so only load-more and refresh are ended, and finishLoadmore(1000) keeps the
                // footer visible one more second.
                if (page != INIT) {
                    if (page == LOAD_MORE) {
                        smartRefreshLayout.finishLoadmore(1000);
                    } else if (page == REFRESH) {
                        smartRefreshLayout.finishRefresh();
                    }
                }
            }
        });
    }

    private void setEvent() {
        rlAll.setOnClickListener(this);
        rlIncomeDetails.setOnClickListener(this);
        rlWithdrawDetails.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void setRecyclerView() {
        rvDetails.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new BalanceDetailsAdapter(context,mList);
        rvDetails.setAdapter(mAdapter);
    }

    /**
     * All three tabs are reset to grey with hidden underlines, the list is refilled for flag, and
     * then only the chosen tab is highlighted. An unknown flag leaves every tab grey and the list
     * empty.
     */
    private void setSelected(int flag) {
        setDefault();
        getData(flag);
        switch (flag) {
            case 1:
                vAll.setVisibility(View.VISIBLE);
                tvAll.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                vIncomeDetails.setVisibility(View.VISIBLE);
                tvIncomeDetails.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                vWithdrawDetails.setVisibility(View.VISIBLE);
                tvWithdrawDetails.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the chosen cache into mList row by row, so later appends to a cache reach the screen
     * only when getData runs again. An unknown flag leaves mList empty.
     */
    private void getData(int flag) {
        mList.clear();
        switch (flag) {
            case 1:
                for (int i = 0; i < mAllList.size(); i++) {
                    mList.add(mAllList.get(i));
                }
                break;
            case 2:
                for (int i = 0; i < mIncomeList.size(); i++) {
                    mList.add(mIncomeList.get(i));
                }
                break;
            case 3:
                for (int i = 0; i < mwithdrawList.size(); i++) {
                    mList.add(mwithdrawList.get(i));
                }
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setDefault() {
        vAll.setVisibility(View.GONE);
        vIncomeDetails.setVisibility(View.GONE);
        vWithdrawDetails.setVisibility(View.GONE);
        tvAll.setTextColor(getResources().getColor(R.color.grey));
        tvIncomeDetails.setTextColor(getResources().getColor(R.color.grey));
        tvWithdrawDetails.setTextColor(getResources().getColor(R.color.grey));
    }

    private void findViews() {
        rlAll = (RelativeLayout) findViewById(R.id.rl_all);
        tvAll = (TextView) findViewById(R.id.tv_all);
        vAll = findViewById(R.id.v_all);
        rlIncomeDetails = (RelativeLayout) findViewById(R.id.rl_income_details);
        tvIncomeDetails = (TextView) findViewById(R.id.tv_income_details);
        vIncomeDetails = findViewById(R.id.v_income_details);
        rlWithdrawDetails = (RelativeLayout) findViewById(R.id.rl_withdraw_details);
        tvWithdrawDetails = (TextView) findViewById(R.id.tv_withdraw_details);
        vWithdrawDetails = findViewById(R.id.v_withdraw_details);
        rvDetails = (RecyclerView) findViewById(R.id.rv_details);
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvTitle = (TextView) findViewById(R.id.a_title);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
    }

    @Override
    public void onClick(View view) {
        // Tapping a tab only redraws from its cache and sends no request, so an empty cache stays
        // empty until a refresh on that tab.
        switch (view.getId()) {
            case R.id.rl_all:
                mFlag = 1;
                setSelected(mFlag);
                break;
            case R.id.rl_income_details:
                mFlag = 2;
                setSelected(mFlag);
                break;
            case R.id.rl_withdraw_details:
                mFlag = 3;
                setSelected(mFlag);
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }

}
