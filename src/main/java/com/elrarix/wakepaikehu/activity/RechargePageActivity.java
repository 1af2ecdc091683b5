/*
 * Lets a logged-in user pick a recharge package for a shop and a count, then passes the choice to
 * PayMethodActivity. onCreate reads the shop id from the intent and sets up the counter. Through
 * init it then asks the server for the user's avatar and nickname. If no user is logged in, that
 * step finishes the screen, and the isFinishing check then skips the package request.
 * getPaypalList binds rechargeList to the grid adapter and fills it from the server. The button
 * handler later scans that same list for selected entries, and the counter's value travels along
 * as "num".
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.RechargePageAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Recharge;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.RechargeRet;
import com.elrarix.wakepaikehu.bean.ret.UserDataRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.elrarix.wakepaikehu.widget.AddOrLessView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_recharge_page)
public class RechargePageActivity extends BaseActivity {
    /**
     * Static reference to the most recently created instance. It is set in onCreate and never
     * cleared in this class.
     */
    public static RechargePageActivity rechargePageActivity = null;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.Recharge_page_Surplus)
    private TextView Recharge_page_Surplus;
    @ViewInject(R.id.Recharge_page_face)
    private CircleImageView Recharge_page_face;
    @ViewInject(R.id.Recharge_page_name)
    private TextView Recharge_page_name;
    @ViewInject(R.id.Recharge_page_list)
    private GridView Recharge_page_list;
    @ViewInject(R.id.add_or_less)
    private AddOrLessView addOrLessView;

    private String mShopId;
    private int mid;
    private List<Recharge> rechargeList;
    private RechargePageAdapter rechargePageAdapter;
    /**
     * Starts at 1 to match the counter's initial text. A purchase made without touching the
     * counter still sends a count of 1.
     */
    private int mNum = 1;
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rechargePageActivity = this;
        getData();
        setAddOrLessView();
        init();
        // getUserInfo finishes the activity when no user is logged in. getPaypalList reads the
        // current user's mid without a null check, so this guard keeps it from running in that
        // case.
        if (!isFinishing()) {
            getPaypalList();
        }
    }

    private void setAddOrLessView()
    {
        // The minimum of 1 keeps the count sent to PayMethodActivity above zero. The listener
        // copies every change into mNum.
        addOrLessView.setMinimum(1);
        addOrLessView.setText("1");
        addOrLessView.setTextChangedListener(new AddOrLessView.TextChangedListener() {
            @Override
            public void onTextChanged(int num, boolean isDelete) {
                mNum = num;
                Log.e("num","onTextChanged: "+mNum);
            }
        });
    }

    private void getData()
    {
        mShopId = getIntent().getStringExtra("shopid");
        mPage = getIntent().getIntExtra("page", 1);
    }

    private void init() {
        a_title.setText("充值");
        // getData must run first, because this request sends mShopId.
        getUserInfo();

    }

    /***
     * 获取用户信息
     */
    private void getUserInfo() {
        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getCurrentUser();
        // Without a user this opens the login screen and closes this one.
        if (user == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/getSetMessageBymid/YOUR_API_SIGN/1/");
            params.addParameter("mid", user.getMid());
            params.addParameter("shopid", mShopId);

            x.http().post(params, new Callback.CommonCallback<UserDataRet>() {
                @Override
                public void onSuccess(UserDataRet result) {
                    if (result == null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", context);
                    } else {
                        if (result.getRet() == 0) {
                            ToastUtil.showToast(result.getMsg(), context);
                        } else if (result.getRet() == 1) {
                            // The avatar URL from the response is loaded into the round image view
                            // with Glide.
                            Glide.with(context).load(result.getFace()).into(Recharge_page_face);
                            Recharge_page_name.setText(result.getNickname());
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
    }

    private void getPaypalList() {
        mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        rechargeList = new ArrayList<>();
        // The adapter is built over the empty rechargeList before the request goes out. The grid
        // therefore shows nothing until a ret 1 response arrives.
        rechargePageAdapter = new RechargePageAdapter(this, R.layout.recharge_page_list, rechargeList);
        Recharge_page_list.setAdapter(rechargePageAdapter);
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getPaypalList/YOUR_API_SIGN/1/");
        params.addParameter("mid", mid);
        params.addParameter("shopid", mShopId);
        x.http().post(params, new Callback.CommonCallback<RechargeRet>() {
            @Override
            public void onSuccess(RechargeRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RechargePageActivity.this);
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), RechargePageActivity.this);
                    } else if (result.getRet() == 1) {
                        // Clearing before addAll makes a response replace the packages instead of
                        // appending to them. notifyDataSetChanged then redraws the grid.
                        rechargePageAdapter.clear();
                        rechargePageAdapter.addAll(result.getData());
                        rechargePageAdapter.notifyDataSetChanged();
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

    @Event({R.id.a_back,R.id.Recharge_page_button})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.Recharge_page_button:
                // num starts at the list size and drops by one for each unselected entry, so it
                // reaches 0 only when nothing is selected. Three packages with none selected give
                // 3 - 3 = 0, which shows the toast. With one selected, num ends at 1 and no toast
                // appears. An empty list starts at 0 and also shows the toast.
                int num = rechargeList.size();
                for (int i = 0; i < rechargeList.size(); i++) {
                    if (rechargeList.get(i).isMake()) {
                        // Each selected entry launches PayMethodActivity with its price, recharge
                        // id and score, plus mNum and the shop id. The loop has no break, so it
                        // keeps scanning after a match.
                        Intent intent = new Intent(this,PayMethodActivity.class);
                        intent.putExtra("price", rechargeList.get(i).getPrice());
                        intent.putExtra("num", mNum);
                        intent.putExtra("recharg_id", rechargeList.get(i).getRecharg_id());
                        intent.putExtra("score", rechargeList.get(i).getScore());
                        intent.putExtra("shopid", mShopId);
                        startActivity(intent);
                        finish();
                    } else {
                        num--;
                    }
                }
                if (num == 0) {
                    ToastUtil.toast("请选择要充值的微客币", context);
                }
                break;
        }
    }

}
