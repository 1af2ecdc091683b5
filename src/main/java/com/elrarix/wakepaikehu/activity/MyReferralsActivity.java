/*
 * Shows the current member's team as two tabs, level-one and level-two subordinates, in one list
 * backed by one shared adapter. onCreate marks the level-one tab as selected and wires the share
 * button, pull-to-refresh and auto load-more. It then fetches per-level totals for the tab labels
 * and loads the first level-one page. getOne and getTwo differ only in the level they request and
 * the isOne value they need before they apply a reply. Both share one page counter, and each tab
 * click restarts that tab with INIT. Rows open a screen for that member's own team, but only while
 * the level-one tab is active.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.SecondTeamActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyTeamAndNum;
import com.elrarix.wakepaikehu.adapter.MyReferralsAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.Result;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_referrals)
public class MyReferralsActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.handle)
    private TextView handle;

    @ViewInject(R.id.my_referrals_one)
    private TextView my_referrals_one;

    @ViewInject(R.id.my_referrals_one_view1)
    private View my_referrals_one_view1;

    @ViewInject(R.id.my_referrals_two)
    private TextView my_referrals_two;

    @ViewInject(R.id.my_referrals_two_view2)
    private View my_referrals_two_view2;

    @ViewInject(R.id.my_referrals_list)
    private ListView my_referrals_list;

    @ViewInject(R.id.my_referrals_wu)
    private LinearLayout my_referrals_wu;

    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * A single adapter serves both tabs. Switching tabs or refreshing clears it before new rows
     * are appended.
     */
    private MyReferralsAdapter myReferralsAdapter;

    /**
     * Read by showOne and showTwo. These lists are replaced only when mHandler receives a ONE or
     * TWO message.
     */
    List<MyTeamAndNum.TeamAndNum> oneList = new ArrayList<>();
    List<MyTeamAndNum.TeamAndNum> twoList = new ArrayList<>();


    /**
     * The next page to request, shared by both tabs. INIT and REFRESH reset it to 1, and every ret
     * 1 reply for the tab shown advances it, even an empty one.
     */
    private int newsQueryPage = 1;

    /**
     * Request modes for getOne and getTwo. INIT and REFRESH restart at page 1 and empty the
     * adapter, while LOAD_MORE appends the next page. REFRESH and LOAD_MORE also end the matching
     * SmartRefreshLayout animation.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    /**
     * Message codes that tell mHandler which tab's list it is storing.
     */
    private static final int ONE = 1;
    private static final int TWO = 2;

    private int mid;

    /**
     * True while the level-one tab is selected. It decides which loader refresh and load-more
     * call, and which replies get applied.
     */
    private boolean isOne = true;

    /**
     * The list handed to the adapter. Item clicks read rows from it by position.
     */
    private List<MyTeamAndNum.TeamAndNum> referralsList;

    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("我的团队");
        my_referrals_wu.setVisibility(View.GONE);

        mid = ((Myapplication) this.getApplication()).getCurrentUser().getMid();

        // Starts with the level-one tab highlighted and its underline shown, matching the initial
        // true value of isOne.
        my_referrals_one.setTextColor(getResources().getColor(R.color.order));
        my_referrals_one_view1.setVisibility(View.VISIBLE);
        my_referrals_two.setTextColor(getResources().getColor(R.color.order1));
        my_referrals_two_view2.setVisibility(View.GONE);

        referralsList = new ArrayList<>();
        myReferralsAdapter = new MyReferralsAdapter(this, R.layout.my_referrals_list, referralsList);
        my_referrals_list.setAdapter(myReferralsAdapter);

        handle.setText("分享");
        handle.setTextSize(16);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context, ShareActivity.class);
                startActivity(intent);
            }
        });

        // Refresh waits 1500 ms, then reloads page 1 of whichever tab is active when the delay
        // ends.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isOne) {
                            getOne(REFRESH);
                        } else {
                            getTwo(REFRESH);
                        }
                    }
                }, 1500);
            }
        });
        // The footer does not shift the content, and the content cannot be touched while a refresh
        // or load is running. Auto load-more lets the layout trigger the listener below on its
        // own.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);
        // Load-more fetches the active tab's next page, using newsQueryPage as the last accepted
        // reply left it.
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (isOne) {
                    getOne(LOAD_MORE);
                } else {
                    getTwo(LOAD_MORE);
                }
            }
        });

        // The totals request runs apart from the list load, so the tab labels may update before or
        // after the first page arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                countsubordinate();
            }
        }).start();

        // Loads the first level-one page. isOne is already true, so that reply is applied.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOne(INIT);
            }
        });

        // Level-one rows start out clickable.
        setClickable(true);
    }

    /**
     * Asks the server for this member's subordinate counts. On ret 1 it writes the level-one and
     * level-two totals into the tab labels, for example 一级会员(5). Any other reply, or an error,
     * leaves the labels as the layout set them.
     */
    private void countsubordinate() {
        String url = Config.PREFIX + "/?api/countsubordinate/0d5af69794d4646e15b6676777f997/1/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);

        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result.getRet() == 1) {
                    my_referrals_one.setText("一级会员(" + result.getData().getTotal1() + ")");
                    my_referrals_two.setText("二级会员(" + result.getData().getTotal2() + ")");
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

    /**
     * Replaces the shared adapter's rows with oneList, or shows the no-data panel in place of the
     * list when oneList is empty. showTwo does the same for twoList.
     */
    private void showOne() {
        if (oneList.size() > 0) {
            myReferralsAdapter.clear();
            myReferralsAdapter.addAll(oneList);
            myReferralsAdapter.notifyDataSetChanged();
            my_referrals_list.setVisibility(View.VISIBLE);
            my_referrals_wu.setVisibility(View.GONE);
        } else {
            my_referrals_list.setVisibility(View.GONE);
            my_referrals_wu.setVisibility(View.VISIBLE);
        }
    }

    private void showTwo() {
        if (twoList.size() > 0) {
            myReferralsAdapter.clear();
            myReferralsAdapter.addAll(twoList);
            myReferralsAdapter.notifyDataSetChanged();
            my_referrals_list.setVisibility(View.VISIBLE);
            my_referrals_wu.setVisibility(View.GONE);
        } else {
            my_referrals_list.setVisibility(View.GONE);
            my_referrals_wu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tab click restyles both titles so that only the chosen tab uses the order colour and shows
     * its underline.
     */
    @Event({R.id.a_back, R.id.my_referrals_one_title, R.id.my_referrals_two_title})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;

            case R.id.my_referrals_one_title:
                my_referrals_one.setTextColor(getResources().getColor(R.color.order));
                my_referrals_one_view1.setVisibility(View.VISIBLE);
                my_referrals_two.setTextColor(getResources().getColor(R.color.order1));
                my_referrals_two_view2.setVisibility(View.GONE);
                // INIT makes switching tabs reset the page to 1 and clear the shared adapter
                // before loading.
                getOne(INIT);
                setClickable(true);
                isOne = true;
                break;

            case R.id.my_referrals_two_title:
                my_referrals_one.setTextColor(getResources().getColor(R.color.order1));
                my_referrals_one_view1.setVisibility(View.GONE);
                my_referrals_two.setTextColor(getResources().getColor(R.color.order));
                my_referrals_two_view2.setVisibility(View.VISIBLE);
                getTwo(INIT);
                // Level-two rows are disabled, so tapping them opens nothing.
                setClickable(false);
                isOne = false;
                break;
        }
    }

    /**
     * With true, enables the list and installs an item listener. That listener opens
     * SecondTeamActivity for the tapped member and passes its id, nickname and next-level count as
     * the id, name and num extras. With false, the list is disabled but the listener is not
     * removed.
     */
    private void setClickable(boolean flag) {
        if (flag) {
            my_referrals_list.setClickable(true);
            my_referrals_list.setEnabled(true);
            my_referrals_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyTeamAndNum.TeamAndNum referrals = referralsList.get(position);
                    Intent intent = new Intent(MyReferralsActivity.this, SecondTeamActivity.class);
                    intent.putExtra("id", referrals.getId());
                    intent.putExtra("name",referrals.getNickname());
                    intent.putExtra("num",referrals.getNextnum());
                    startActivity(intent);
                }
            });

        } else {
            my_referrals_list.setEnabled(false);
            my_referrals_list.setClickable(false);
        }
    }

    /**
     * A ONE message stores its list as oneList, shows it and re-enables row clicks. A TWO message
     * stores twoList and shows it. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ONE:
                    oneList = (List<MyTeamAndNum.TeamAndNum>) msg.obj;
                    showOne();
                    setClickable(true);
                    break;

                case TWO:
                    twoList = (List<MyTeamAndNum.TeamAndNum>) msg.obj;
                    showTwo();
                    break;
            }
            return false;
        }
    });

    /**
     * Requests one page of level-one subordinates, ten per page, at newsQueryPage. Example: INIT
     * sends page 1, and an accepted ret 1 reply moves the counter to 2, so the next LOAD_MORE
     * sends page 2.
     */
    public void getOne(final int mode) {
        if (mode == INIT || mode == REFRESH) {
            newsQueryPage = 1;
            // Emptying before the request keeps rows from the other tab, or from older pages, off
            // screen while page 1 loads.
            myReferralsAdapter.clear();
            myReferralsAdapter.notifyDataSetChanged();
        }

        String url = Config.PREFIX + "/?api/getsubordinatelist/0d5af69794d4646e15b6676777f997/1/";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addParameter("mid", mid);
        requestParams.addParameter("level", 1);
        // countnext 0 and pagesize 10 are fixed. Only page changes between calls.
        requestParams.addParameter("countnext", 0);
        requestParams.addParameter("pagesize", 10);
        requestParams.addParameter("page", newsQueryPage);
        x.http().post(requestParams, new Callback.CommonCallback<MyTeamAndNum>() {
            @Override
            public void onSuccess(MyTeamAndNum result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyReferralsActivity.this);
                    return;
                }

                // A reply that lands after a switch to the level-two tab is dropped.
                if (result.getRet() == 1 && isOne) {
                    // An empty page shows the no-data panel but leaves the list's visibility and
                    // its earlier rows as they were.
                    if (result.getData().size() == 0) {
                        my_referrals_wu.setVisibility(View.VISIBLE);
                    } else {
                        my_referrals_list.setVisibility(View.VISIBLE);
                        my_referrals_wu.setVisibility(View.GONE);
                        myReferralsAdapter.addAll(result.getData());
                        myReferralsAdapter.notifyDataSetChanged();
                    }
                    // The page advances even on an empty reply, so the next load-more asks for the
                    // page after it.
                    newsQueryPage ++;
                }
            }

            // Errors pass silently here, and onFinished still stops the animation.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and failure, so the refresh or load-more animation ends
                // either way. Load-more closes after a 1000 ms delay, and INIT has no animation to
                // end.
                if (mode == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (mode == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Sends the same request as getOne but with level 2. Replies are applied only while the
     * level-two tab is active.
     */
    public void getTwo(final int mode) {
        if (mode == INIT || mode == REFRESH) {
            newsQueryPage = 1;
            myReferralsAdapter.clear();
            myReferralsAdapter.notifyDataSetChanged();
        }

        String url = Config.PREFIX + "/?api/getsubordinatelist/0d5af69794d4646e15b6676777f997/1/";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addParameter("mid", mid);
        requestParams.addParameter("level", 2);
        requestParams.addParameter("countnext", 0);
        requestParams.addParameter("pagesize", 10);
        requestParams.addParameter("page", newsQueryPage);
        x.http().post(requestParams, new Callback.CommonCallback<MyTeamAndNum>() {
            @Override
            public void onSuccess(MyTeamAndNum result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyReferralsActivity.this);
                    return;
                }

                // Drops any reply that arrives after the user switches back to level one.
                if (result.getRet() == 1 && !isOne) {
                    if (result.getData().size() == 0) {
                        my_referrals_wu.setVisibility(View.VISIBLE);
                    } else {
                        my_referrals_wu.setVisibility(View.GONE);
                        my_referrals_list.setVisibility(View.VISIBLE);
                        myReferralsAdapter.addAll(result.getData());
                        myReferralsAdapter.notifyDataSetChanged();
                    }
                    newsQueryPage ++;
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
                if (mode == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (mode == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
