/*
 * Runs a checkout screen where the user types a bill amount and a part exempt from discount, gets
 * a shop coupon preselected or picked, and pays by deducting from a member score. onCreate starts
 * two requests: the member reply reaches mMember through the handler and check, which warns
 * non-members, while the coupon reply fills mList and only then calls initView to bind the list
 * and attach the two text watchers. Each keystroke recomputes mAllMoney, lets getMaxDiscount mark
 * the best coupon the score can cover, and rebuilds the adapter; the public setPay, setPay2,
 * setShow, setSelected and cancelSelected methods update the labels, money, mWkb and voucherId.
 * getSure then posts the bill with those values, confirms the returned order with a second request
 * and opens the receipt screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.CheckAdapter2;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Member;
import com.elrarix.wakepaikehu.bean.ret.CheckRet;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.bean.ret.OrdercodeRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.DateUtil;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_check)
public class CheckActivity extends BaseActivity {

    private static final String TAG = "CheckActivity";
    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.rv_coupon)
    private RecyclerView rv_coupon;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.tv_to_recharge)
    private TextView tv_to_recharge;
    @ViewInject(R.id.check_money)
    private EditText check_money;
    @ViewInject(R.id.check_money1)
    private EditText check_money1;
    @ViewInject(R.id.tv_less)
    private TextView tv_less;
    @ViewInject(R.id.tv_most_deductions)
    private TextView tv_most_deductions;
    @ViewInject(R.id.tv_weikebi)
    private TextView tv_weikebi;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    /**
     * Shop id from the starting intent's "shopid" extra; sent with the coupon and payment requests
     * and used as the recharge shop for non-members.
     */
    private String mShopid;
    /**
     * Current user's id, taken from the application object; every request in this screen
     * identifies the user by it.
     */
    private int mMid;
    /**
     * Coupons from the last coupon reply, new_coupon entries first and then coupon entries; the
     * indexes that getMaxDiscount returns and setSelected and cancelSelected receive point into
     * this list. Selection flags set on its entries survive adapter rebuilds, and only
     * cancelSelected clears one.
     */
    List<CheckRet.Coupon> mList = new ArrayList<>();
    /**
     * Last trimmed text of the price field, read by both text watchers.
     */
    private String mPrice;
    private String mUndiscount;
    /**
     * Amount exempt from discount, parsed from check_money1; set to 0 when that field is empty and
     * left unchanged when its text fails to parse.
     */
    private double mNomoney;
    private double lessNum;
    private CheckAdapter2 mAdapter;
    /**
     * Amount coupons apply to: price minus the exempt part, so price 100 with 20 exempt gives 80.
     * While the price field is empty it holds a negative value, so no coupon with a non-negative
     * equal_price passes the threshold checks.
     */
    private Double mAllMoney = -19865.8;
    /**
     * Amount to pay as last written to tv_pay; setPay2 and setShow add mNomoney back to the
     * discounted part, e.g. 80 − 10 + 20 = 90.
     */
    private Double money = 0d;
    private boolean isUsable = true;
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Coupon id sent as "id" in getSure.
     */
    private String voucherId = "0";
    /**
     * Member info from the getVIPinfo reply; null until it arrives and stays null if that request
     * fails.
     */
    private Member mMember;

    /**
     * Message code the handler uses to receive the member object.
     */
    private static final int VIP_SUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extra gives null here, which is then sent as shopid.
        mShopid = getIntent().getStringExtra("shopid");
        // Requires a logged-in user in the application object; getCurrentUser's result is
        // dereferenced directly.
        mMid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        // Both requests run at once. The text watchers (via getMaxDiscount), setShow and the
        // recharge button read mMember, which only getData's reply sets; until then the score
        // counts as 0.
        getData();
        // The coupon list and the text watchers only exist after this reply, because initView is
        // called from its success branch.
        getCoupon(mShopid, mMid);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read raw here only to decide whether anything was entered;
                // getSure reads them again and fills empty ones with "0".
                String price = check_money.getText().toString().trim();
                String undiscount = check_money1.getText().toString().trim();
                try {
                    // money stays 0 until setPay2 or setShow has run (no coupon rows bound).
                    if (money == 0 && "".equals(price) && "".equals(undiscount)) {
                        ToastUtil.showToast("请输入支付金额", context);
                    } else {
                        getSure();
                    }
                } catch (Exception e) {
                    // Any exception from getSure, such as a NumberFormatException on typed text or
                    // a null mMember when the score is read, is printed and the tap does nothing
                    // more.
                    e.printStackTrace();
                }
            }
        });

        tv_to_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargePageActivity.class);
                // A non-member recharges at this shop, a member at the shop stored on the
                // membership; before the member info is in, at this shop.
                if (mMember == null || "-1".equals(mMember.getVIPshopid())) {
                    intent.putExtra("shopid", mShopid);
                } else {
                    intent.putExtra("shopid", mMember.getVIPshopid());
                }
                startActivity(intent);
            }
        });

        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set after the listeners; the injected views are already bound once
        // super.onCreate returns.
        a_title.setText("使用优惠");

    }

    /**
     * Built while the activity is constructed, so handleMessage runs on the main thread; getData's
     * reply is passed through here to reach check.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIP_SUCCESS:
                    // msg.obj is cast without a check; only VIP_SUCCESS messages carry a Member.
                    mMember = (Member) msg.obj;
                    check();
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback as well.
            return false;
        }
    });

    private void check() {
        // getScore is shown as-is, so the label reads whatever text the server sent.
        tv_weikebi.setText(mMember.getScore());
        // A VIPshopid of "-1" marks a non-member. Back cannot dismiss the dialog: one button
        // closes this screen, the other opens recharge and leaves this one open. A screen already
        // being left shows no dialog.
        if ("-1".equals(mMember.getVIPshopid()) && !isFinishing()) {
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("您还没有成为会员，前去购买？")
                    .setNeutralButton("下次吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setPositiveButton("这就去", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, RechargePageActivity.class);
                            if ("-1".equals(mMember.getVIPshopid())) {
                                intent.putExtra("shopid", mShopid);
                            } else {
                                intent.putExtra("shopid", mMember.getVIPshopid());
                            }
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Posts the user id to the member-info endpoint; ret 0 shows the server's message, any other
     * ret passes the data object on as the member.
     */
    private void getData() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/YOUR_API_KEY/1/");
        params.addParameter("mid", mMid);
        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(MemberRet result) {
                if (result.getRet() == 0) {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // The member is posted to the handler instead of being stored directly, so
                    // check runs from the handler's queue on the main thread.
                    Message message = new Message();
                    message.what = VIP_SUCCESS;
                    message.obj = result.getData();
                    handler.sendMessage(message);
                }
            }

            // On failure nothing is shown; mMember stays null and the discount code keeps counting
            // the score as 0.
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

    //输入原始支付金额为 .验证不可打折部分 .得到经过第一次判断的结果 最终金额
    public void getSure() {
        // Empty fields become "0" so Double.valueOf can parse them; other non-numeric text throws
        // and is caught by the tv_ok click handler.
        String price = check_money.getText().toString().trim();
        String undiscount = check_money1.getText().toString().trim();
        if ("".equals(price)) {
            price = "0";
        }
        if ("".equals(undiscount)) {
            undiscount = "0";
        }
        // Rejects an exempt part larger than the bill, e.g. price 50 with 80 exempt.
        if (Double.valueOf(price) < Double.valueOf(undiscount)) {
            ToastUtil.showToast("输入金额有误", this);
        } else if ("".equals(money)) {
            ToastUtil.showToast("支付金额有误", this);
        } else if (price.equals(money)) {
            ToastUtil.showToast("请直接向商家支付", this);
        } else {
            // Sends the raw price and exempt part, not the discounted money; the server gets the
            // coupon id, the current score as yue and the deduction as dike.
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/payTheBillNew/YOUR_API_KEY/1/");
            params.addParameter("mid", mMid);
            params.addParameter("shop_id", mShopid);
            params.addParameter("price", price);
            params.addParameter("undiscount", undiscount);
            // voucherId stays "0" until a coupon has been shown through setShow, and is "0" again
            // once that coupon is cancelled.
            params.addParameter("id", voucherId);
            // Reads mMember without a null check, so this line needs the member reply to have
            // arrived.
            params.addParameter("yue", mMember.getScore());
            // mWkb is whatever setShow, cancelSelected or the initial 0 left; getSure never
            // recomputes it.
            params.addParameter("dike", mWkb);
            x.http().post(params, new Callback.CommonCallback<OrdercodeRet>() {
                @Override
                public void onSuccess(OrdercodeRet result) {
                    // A null result is treated as a network failure.
                    if (result == null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", CheckActivity.this);
                    } else if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), CheckActivity.this);
                    } else if (result.getRet() == 1) {
                        // ret 1 carries the created order; its fields feed both the confirmation
                        // request and the receipt screen.
                        String ordercode = result.getData().getOrdercode();
                        String dike = result.getData().getDike();
                        // Remaining score after this payment: returned yue minus dike, e.g. 300 −
                        // 20 = 280; both must be integer text or Integer.valueOf throws.
                        String yue = String.valueOf(Integer.valueOf(result.getData().getYue()) - Integer.valueOf(dike));
                        String title = result.getData().getTitle();
                        String time = result.getData().getTime();
                        String price = result.getData().getPayprice();
                        // Second call confirms the order by its code with paytype 3; the receipt
                        // only opens if this also returns ret 1.
                        RequestParams params = new RequestParams(Config.PREFIX + "/?api/paySuccessForConsume/YOUR_API_KEY/1/");
                        params.addParameter("ordercode", ordercode);
                        params.addParameter("paytype", 3);
                        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                            @Override
                            public void onSuccess(ResultRet result) {
                                // ret 0 here means the order exists but the deduction was not
                                // confirmed; the user stays on this screen to retry.
                                if (result.getRet() == 0) {
                                    ToastUtil.toast("抵扣失败请重试", context);
                                } else if (result.getRet() == 1) {
                                    // Passes the paid price, order code, deducted amount,
                                    // remaining score, shop title and time to the receipt screen.
                                    Intent intent = new Intent(CheckActivity.this, DeductionVoucherActivity.class);
                                    intent.putExtra("price", price);
                                    intent.putExtra("order_code", ordercode);
                                    intent.putExtra("pay_wkb", dike);
                                    intent.putExtra("last_wkb", yue);
                                    intent.putExtra("shop", title);
                                    intent.putExtra("time", time);
                                    intent.putExtra("page", "page");
                                    startActivity(intent);
                                    // Closing here keeps Back from returning to a bill that is
                                    // already paid.
                                    finish();
                                }
                            }

                            // Errors on the confirmation are not reported; the user sees no
                            // change.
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

                // Errors on the bill request are ignored as well, with no toast.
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

    //    设置适配器的方法
    private void initView() {
        // Called from getCoupon's success, so mList already holds the fetched coupons when the
        // adapter is first built.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_coupon.setLayoutManager(linearLayoutManager);
        Log.e(TAG, "initView: " + mList);
        // First adapter gets the current mAllMoney and index -1, so nothing is preselected before
        // the user types.
        mAdapter = new CheckAdapter2(context, mList, mAllMoney, -1);
        rv_coupon.setAdapter(mAdapter);

        // Each change to the price field recomputes mAllMoney and the preselected coupon, then
        // replaces the whole adapter.
        check_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are read from the views rather than from s, so this watcher and the
                // exempt-field watcher reach the same numbers.
                mPrice = check_money.getText().toString().trim();
                mUndiscount = check_money1.getText().toString().trim();
                if ("".equals(mUndiscount)) {
                    mNomoney = 0;
                }
                if (!"".equals(mPrice)) {
                    try {
                        // Text that fails to parse, e.g. ".", leaves mAllMoney at its previous
                        // value.
                        mAllMoney = Double.valueOf(mPrice);
                    } catch (Exception e) {

                    }
                    Log.e(TAG, "onTextChanged: " + String.valueOf(mAllMoney));
                    if (!"".equals(mUndiscount)) {

                        try {
                            mNomoney = Double.parseDouble(mUndiscount);
                        } catch (Exception e) {

                        }
                        // Discountable part = price − exempt, e.g. 100 − 20 = 80.
                        mAllMoney = mAllMoney - mNomoney;
                        // A negative result returns before getMaxDiscount and the adapter rebuild,
                        // so the list keeps its last state while mAllMoney stays negative.
                        if (mAllMoney < 0) {
                            ToastUtil.toast("请输入正确的金额", context);
                            return;
                        }
                    }
                } else {
                    // Empty price: a negative total so every coupon fails its threshold and
                    // getMaxDiscount returns -1.
                    mAllMoney = -19865.8;
                }

                // Best coupon the score can cover at the new total, or -1 if none qualifies.
                int maxIndex = getMaxDiscount();
                Log.e("maxIndex", "onTextChanged: " + maxIndex);
                if (maxIndex >= 0) {
                    // The flag is set on the list entry itself, so it carries into every later
                    // adapter built from mList.
                    mList.get(maxIndex).isSelected = true;
                }
                // A new adapter is built on each change instead of updating the old one, passing
                // the new total and the preselected index.
                mAdapter = new CheckAdapter2(context, mList, mAllMoney, maxIndex);
                rv_coupon.setAdapter(mAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Same recomputation as the price watcher, run when the exempt part changes.
        check_money1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("tag", "输入文本之前的状态");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPrice = check_money.getText().toString().trim();
                mUndiscount = check_money1.getText().toString().trim();
                if ("".equals(mUndiscount)) {
                    mNomoney = 0;
                }
                if (!"".equals(mPrice)) {
                    try {
                        mAllMoney = Double.valueOf(mPrice);
                    } catch (Exception e) {

                    }
                    if (!"".equals(mUndiscount)) {
                        try {
                            mNomoney = Double.parseDouble(mUndiscount);
                        } catch (Exception e) {

                        }
                        mAllMoney = mAllMoney - mNomoney;
                        if (mAllMoney < 0) {
                            ToastUtil.toast("请输入正确的金额", context);
                            return;
                        }
                    }
                } else {
                    // Also negative, so every threshold check fails while the price field is
                    // empty.
                    mAllMoney = -10000d;
                }
                int maxIndex = getMaxDiscount();
                if (maxIndex >= 0) {
                    mList.get(maxIndex).isSelected = true;
                }
                mAdapter = new CheckAdapter2(context, mList, mAllMoney, maxIndex);
                rv_coupon.setAdapter(mAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("tag", "输入文字后的状态");
            }
        });
    }

    /**
     * Amount of score to deduct, sent as "dike" by getSure; setShow sets it and cancelSelected
     * resets it to 0.
     */
    private Integer mWkb = 0;
    /**
     * Fetches the shop's coupons for this user; ret 1 appends them to mList and builds the list,
     * ret 0 or a null result only shows a toast.
     */
    private void getCoupon(String shopid, int mid) {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getshopcouponbymid/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("shopid", shopid);
        x.http().post(params, new Callback.CommonCallback<CheckRet>() {

            @Override
            public void onSuccess(CheckRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CheckActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), CheckActivity.this);
                } else if (result.getRet() == 1) {
                    // Both lists are read with size() directly, so the reply must contain both,
                    // even empty.
                    List<CheckRet.Coupon> listCoupon = result.getCoupon();
                    List<CheckRet.Coupon> listNewCoupon = result.getNew_coupon();
                    // New coupons go in first, so they come before regular ones in the list and
                    // win ties in getMaxDiscount, which keeps the earliest index on equal
                    // discounts.
                    if (listNewCoupon.size() > 0) {
                        for (int i = 0; i < listNewCoupon.size(); i++) {
                            mList.add(listNewCoupon.get(i));
                        }
                    }

                    if (listCoupon.size() > 0) {
                        for (int i = 0; i < listCoupon.size(); i++) {
                            mList.add(listCoupon.get(i));
                        }
                    }
                    Log.e(TAG, "onCreate: " + mList);
                    // Appends to mList rather than replacing it, then builds the adapter and
                    // attaches the watchers.
                    initView();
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

    //初始默认状态显示
    public void setPay(final double m) {
        try {
            // Score counts as 0 until the member reply arrives; non-integer score text throws and
            // is caught below.
            int weikebi = mMember == null ? 0 : Integer.valueOf(mMember.getScore());
            setPay2(m);
            Log.e(TAG, "setPay: " + getMaxDiscount2());
            if (getMaxDiscount2() != -1) {
                // maxDis was just refreshed by getMaxDiscount2, e.g. maxDis 30 and score 50 hides
                // the notice, score 20 keeps it.
                if (maxDis <= weikebi) {
                    tv_most_deductions.setVisibility(View.GONE);//余额足够抵扣，隐藏最多抵扣信息
                } else {
                    tv_most_deductions.setVisibility(View.VISIBLE);
                }
            } else {
                tv_most_deductions.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the undiscounted amount, e.g. m 80 with 20 exempt gives ￥100.0, and makes the notice
     * visible.
     */
    public void setPay2(final double m) {
        tv_less.setText("" + 0);
        money = mNomoney + m;
        tv_pay.setText("￥" + money);
        // The getMaxDiscount2 call in this log line is what refreshes maxDis before the notice
        // text below is built from it.
        Log.e(TAG, "setShow: " + getMaxDiscount2() + "--" + maxDis);
        tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
        tv_most_deductions.setVisibility(View.VISIBLE);
    }

    /**
     * Same totals as the other overload, but the notice is hidden and its text uses maxDis as last
     * computed, without refreshing it.
     */
    public void setPay2(Double m, int i) {
        tv_less.setText("" + 0);
        money = m + mNomoney;
        tv_pay.setText("￥" + money);
        tv_most_deductions.setVisibility(View.GONE);
        tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
    }

    //选中或者取消某一个条目对营业额产生的改变
    public void setShow(CheckRet.Coupon coupon) {
        int weikebi = mMember == null ? 0 : Integer.valueOf(mMember.getScore());
        // minus_price must be integer text here, though getMaxDiscount reads it as a double.
        int price = Integer.valueOf(coupon.getMinus_price()); //优惠金额
        String id = coupon.getId(); //给后台的id值
        // Threshold per unit for style 2; one unit of minus_price is granted for each full
        // equal_price in mAllMoney.
        double equal_price = Double.valueOf(coupon.getEqual_price()); //循环满减条件
        // mWkb is what getSure sends as dike: the deduction shown, one unit of minus_price for
        // style 1, n units for style 2 and 0 when the score is too low.
        mWkb=price;
        // Score below one unit: nothing is deducted, money is the full amount, yet voucherId is
        // still set to this coupon.
        if (weikebi < price) {
            tv_most_deductions.setText("本次最多可抵扣" + price + ",余额不足请充值");
            tv_most_deductions.setVisibility(View.VISIBLE);
            money = mAllMoney + mNomoney;
            mWkb = 0;

            tv_less.setText("" + 0); //没地方抵扣金额为 0
            tv_pay.setText("￥" + money);
            voucherId = id;
        } else {

            // Style 1 takes off minus_price once, e.g. 80 − 10 + 20 exempt = 90.
            if ("1".equals(coupon.getStyle())) {//type为1表示全战优惠，2为循环减免
                money = mAllMoney - price + mNomoney;
                tv_less.setText("" + price); //抵扣金额
                tv_pay.setText("￥" + money);
                voucherId = id;
                if (getMaxDiscount2() != -1) {
                    if (maxDis <= weikebi) {
                        tv_most_deductions.setVisibility(View.GONE);//余额足够抵扣，隐藏最多抵扣信息
                    } else {
                        tv_most_deductions.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_most_deductions.setVisibility(View.GONE);
                }
            } else if ("2".equals(coupon.getStyle())) {
                // Units the bill earns, floor(mAllMoney / equal_price), e.g. 80 / 30 gives 2.
                int num = (int) (mAllMoney / equal_price); //满使用金额的份数
                int n = 0;
                // Largest n up to num whose total n × price the score covers; with price 10 and
                // score 15, n stops at 1.
                for (int i = 1; i <= num && weikebi >= i * price; i++) {
                    n = i;
                }
                // Notice shows when the score could not cover every earned unit, e.g. num 2 and n
                // 1.
                if (num > n) {
                    tv_most_deductions.setVisibility(View.VISIBLE);
                } else {
                    tv_most_deductions.setVisibility(View.GONE);
                }
                // e.g. 80 − 10 + 20 = 90, with mWkb 10.
                money = mAllMoney - Double.valueOf(n * price) + mNomoney;
                mWkb = n * price;
                tv_less.setText("" + Double.valueOf(n * price)); //抵扣金额
                tv_pay.setText("￥" + money);
                voucherId = id;
            }
        }
        // Rewrites the notice text with the largest discount ignoring the score, whichever branch
        // ran above.
        if (getMaxDiscount2() != -1) {
            Log.e(TAG, "setShow: " + getMaxDiscount2() + "--" + maxDis);
            tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
        }
    }

    /**
     * Largest discount any available coupon gives at mAllMoney, ignoring the score; only set by
     * getMaxDiscount2 when it finds one above 0, otherwise it keeps its old value.
     */
    private double maxDis;

    //遍历所有条目获取最大条件
    public int getMaxDiscount() {
        // Score counts as 0 until the member reply arrives, so before that only coupons worth 0
        // could pass, and -1 results.
        double weikebi = mMember == null ? 0 : Double.valueOf(mMember.getScore()); //用户的微克币数量

        int maxIndex = 0; //其下标值
        double lastMaxDiscount = 0; //最大减免
        int maxIndexEvery = 0;
        double lastMaxDiscountEvery = 0;


        int weekDay = DateUtil.getWeek();
        int allSecond = DateUtil.getTime();

        // A coupon is available when today's DateUtil.getWeek value lies within begin_week to
        // end_week, DateUtil.getTime lies strictly between begin_hi and end_hi, and number is 0 or
        // usertotal is below it.
        for (int i = 0; i < mList.size(); i++) {

            // Each of these fields must be integer text, or Integer.valueOf throws.
            int startWeek = Integer.valueOf(mList.get(i).getBegin_week());
            int endWeek = Integer.valueOf(mList.get(i).getEnd_week());
            int userTotal = Integer.valueOf(mList.get(i).getUsertotal());
            int allNumber = Integer.valueOf(mList.get(i).getNumber()); //总数量
            int startTime = Integer.valueOf(mList.get(i).getBegin_hi());
            int endTime = Integer.valueOf(mList.get(i).getEnd_hi());

            //判断该条目今日是否可用
            if (startWeek <= weekDay && weekDay <= endWeek && allSecond < endTime && allSecond > startTime && (allNumber == 0 || userTotal < allNumber))
            {
                if ("1".equals(mList.get(i).getStyle())) { //判断其满减类型

                    double allPrice = Double.valueOf(mList.get(i).getEqual_price());
                    // Threshold is inclusive: equal_price 50 qualifies at a total of exactly 50.
                    if (allPrice < mAllMoney || allPrice == mAllMoney) {
                        double discount = Double.valueOf(mList.get(i).getMinus_price());
                        //自身的优惠就比微克币还多.不可用
                        if (weikebi < discount) {
                            // Style 1 is all or nothing; a discount above the score skips the
                            // coupon entirely.
                            continue;
                        }

                        double maxDiscount = discount;
                        // Strict comparison keeps the earliest index when two coupons give the
                        // same discount.
                        if (lastMaxDiscount < maxDiscount) {
                            lastMaxDiscount = maxDiscount;
                            maxIndex = i;
                        }

                    }

                } else if ("2".equals(mList.get(i).getStyle())) {

                    double allPrice = Double.valueOf(mList.get(i).getEqual_price());

                    Log.e("-----", "getMaxDiscount: " + allPrice+"---"+mAllMoney);
                    if (allPrice < mAllMoney || allPrice == mAllMoney) {
                        // Units earned, e.g. total 100 with equal_price 30 gives 3.
                        int num = (int) (mAllMoney / allPrice);
                        double discount = Double.valueOf(mList.get(i).getMinus_price());
                        //自身的优惠就比微克币还多.不可用
                        for (int j = 1; j <= num; j++) {
                            // Skips any multiple the score cannot pay; with minus 10 and score 25,
                            // j = 3 (30) is skipped and 20 is the best.
                            if (weikebi < discount*j) {
                                continue;
                            }
                            double maxDiscountEvery = discount*j;
                            if (lastMaxDiscountEvery < maxDiscountEvery) {
                                lastMaxDiscountEvery = maxDiscountEvery;
                                maxIndexEvery = i;
                            }
                        }
                    }

                }

            }

        }


        Log.e("----", "getMaxDiscount: " + lastMaxDiscount + "---" + lastMaxDiscountEvery);
        // Style 1 wins ties: 20 from style 1 against 20 from style 2 returns the style 1 index.
        if (lastMaxDiscount > 0 || lastMaxDiscountEvery > 0) {
            if (lastMaxDiscount >= lastMaxDiscountEvery) {

                return maxIndex;
            } else return maxIndexEvery;
        } else return -1;
    }

    /**
     * Same search as getMaxDiscount but without the score limit, and it also stores the winning
     * amount in maxDis.
     */
    public int getMaxDiscount2() {
        double weikebi = mMember == null ? 0 : Double.valueOf(mMember.getScore()); //用户的微克币数量

        int maxIndex = 0; //其下标值
        double lastMaxDiscount = 0;
        int maxIndexEvery = 0;
        double lastMaxDiscountEvery = 0;

        int weekDay = DateUtil.getWeek();
        int allSecond = DateUtil.getTime();

        for (int i = 0; i < mList.size(); i++) {
            int startWeek = Integer.valueOf(mList.get(i).getBegin_week());
            int endWeek = Integer.valueOf(mList.get(i).getEnd_week());
            int userTotal = Integer.valueOf(mList.get(i).getUsertotal());
            int allNumber = Integer.valueOf(mList.get(i).getNumber()); //总数量
            int startTime = Integer.valueOf(mList.get(i).getBegin_hi());
            int endTime = Integer.valueOf(mList.get(i).getEnd_hi());

            //判断该条目今日是否可用
            if (startWeek <= weekDay && weekDay <= endWeek && allSecond < endTime && allSecond > startTime && (allNumber == 0 || userTotal < allNumber))
            {
                if ("1".equals(mList.get(i).getStyle())) { //判断其满减类型
                    double allPrice = Double.valueOf(mList.get(i).getEqual_price());
                    if (allPrice < mAllMoney || allPrice == mAllMoney) {
                        double discount = Double.valueOf(mList.get(i).getMinus_price());
                        double maxDiscount = discount;
                        if (lastMaxDiscount < maxDiscount) {
                            maxIndex = i;
                            lastMaxDiscount = maxDiscount;
                        }
                    }
                } else if ("2".equals(mList.get(i).getStyle())) {
                    double allPrice = Double.valueOf(mList.get(i).getEqual_price());
                    if (allPrice < mAllMoney || allPrice == mAllMoney) {
                        // Every earned unit counts here, e.g. total 100 with equal_price 30 and
                        // minus 10 gives 30.
                        int num = (int) (mAllMoney / allPrice);
                        double discount = Double.valueOf(mList.get(i).getMinus_price());
                        if (num == 1) {
                            double maxDiscountEvery = discount;
                            if (lastMaxDiscountEvery < maxDiscountEvery) {
                                maxIndexEvery = i;
                                lastMaxDiscountEvery = maxDiscountEvery;
                            }
                        }
                        for (int j = 1; j <= num; j++) {
                            double maxDiscountEvery = discount * j;
                            if (lastMaxDiscountEvery < maxDiscountEvery) {
                                maxIndexEvery = i;
                                lastMaxDiscountEvery = maxDiscountEvery;
                            }
                        }
                    }
                }
            }
        }
        // Style 1 again wins ties; with no coupon above 0, -1 is returned and maxDis is left as it
        // was.
        if (lastMaxDiscount > 0 || lastMaxDiscountEvery > 0) {
            if (lastMaxDiscount >= lastMaxDiscountEvery) {
                maxDis = lastMaxDiscount;

                return maxIndex;
            } else {//下标和最大值都选择循环减免的最大值
                maxDis = lastMaxDiscountEvery;
                return maxIndexEvery;
            }
        } else return -1;
    }

    //当选择当前条目以后做的事情
    public void setSelected(int position, CheckRet.Coupon coupon) {
        double price = Double.valueOf(coupon.getMinus_price()); //全条满减每单次减免
        int weikebi = mMember == null ? 0 : Integer.valueOf(mMember.getScore());
        if (weikebi < price) {
            ToastUtil.toast("余额不足，请充值", context);
            // With too little score the row's flag is left unchanged and the adapter gets 100000
            // instead of the row's index.
            position = 100000;
        } else {
            mList.get(position).isSelected = true;
        }
        // Rebuilt from mList, so flags set earlier by the watchers or other taps stay set.
        mAdapter = new CheckAdapter2(context, mList, mAllMoney, position);
        rv_coupon.setAdapter(mAdapter);
        // The notice becomes visible here but its text is not updated.
        if (weikebi < price) {
            tv_most_deductions.setVisibility(View.VISIBLE);
        }
    }

    //当取消选择当前条目以后做的事情
    public void cancelSelected(int position) {
        // Clears only this row's flag and the coupon getSure would send, then rebuilds the
        // adapter with no preselected index.
        mList.get(position).isSelected = false;
        voucherId = "0";
        mWkb = 0;
        mAdapter = new CheckAdapter2(context, mList, mAllMoney, -1);
        rv_coupon.setAdapter(mAdapter);
    }
}
