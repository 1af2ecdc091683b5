/*
 * Runs the bill-payment screen at one shop: the user enters a bill total and an amount kept out of
 * discounts, a coupon is chosen, and the deduction comes from the member's score balance. onCreate
 * starts two requests that finish in no fixed order. The member-info reply goes through the
 * handler into mMember, and the coupon reply fills mList and then calls initView. initView's text
 * watchers do nothing until mMember is set; after that, each edit recomputes the discountable
 * total in mAllMoney, marks the best affordable coupon from getMaxDiscount and rebuilds the
 * adapter. setShow, setPay and the other public callbacks write the deduction into tv_less and the
 * payable amount into money and tv_pay, and record the coupon in voucherId. getSure then chains
 * three requests: place the order, confirm payment, use up the coupon, and it ends on
 * DeductionVoucherActivity.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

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
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.DeductionVoucherActivity;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.RebuildCheckAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.CheckBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Member;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.bean.ret.OrdercodeRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_check)
public class RebuildCheckActivity extends BaseActivity {

    private static final String TAG = "CheckActivity";
    /**
     * Message code the handler uses to tell the member-info result apart.
     */
    private static final int VIP_SUCCESS = 0;
    /**
     * Null until getVIPinfo answers with a non-zero ret. Most methods below dereference it, and
     * their exceptions are caught only in the OK click handler and in setPay.
     */
    private Member mMember;
    @ViewInject(R.id.rv_coupon)
    private RecyclerView rv_coupon;
    @ViewInject(R.id.tv_most_deductions)
    private TextView tv_most_deductions;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.tv_to_recharge)
    private TextView tv_to_recharge;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    /**
     * Coupons in server order, with the new_coupon entries first and the coupon entries after
     * them. Positions in this list are the indexes passed to the adapter and returned by
     * getMaxDiscount.
     */
    List<CheckBean.CouponBean> mList = new ArrayList<>();
    @ViewInject(R.id.check_money)
    private EditText check_money;
    @ViewInject(R.id.check_money1)
    private EditText check_money1;
    private RebuildCheckAdapter mAdapter;
    //未输入消费金额时的占位值
    private Double mAllMoney = -19865.8;
    private String mPrice;
    private boolean isUsable = true;
    private String mUndiscount;
    /**
     * Last payable amount that was shown. The OK button treats 0 together with two empty fields as
     * nothing entered.
     */
    private Double money = 0d;
    @ViewInject(R.id.tv_less)
    private TextView tv_less;
    private int mMid;
    private String mShopid;
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Amount kept out of discounts. It is reset to 0 when its field is emptied, and it is added
     * back to the payable total after a coupon is applied.
     */
    private double mNomoney;
    @ViewInject(R.id.tv_weikebi)
    private TextView tv_weikebi;
    @ViewInject(R.id.tv_no_coupon)
    private TextView tv_no_coupon;
    /**
     * Largest deduction any coupon could give for the current total, ignoring the balance. Only
     * getMaxDiscount2 writes it, and it keeps its old value when no coupon qualifies.
     */
    private double maxDis;
    /**
     * Coupon id sent with the order. It stays "0" until a coupon is shown, becomes the shown
     * coupon's id in setShow, and becomes "-1" in setPay when no coupon qualifies.
     */
    private String voucherId = "0";
    /**
     * Face value of the coupon last shown by setShow. The OK button refuses to pay when it is more
     * than the score balance.
     */
    private Integer mWkb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two requests below run at the same time. Whichever answers first, the watchers stay
        // idle until the member info has arrived.
        mShopid = getIntent().getStringExtra("shopid");
        mMid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        getData();
        getCoupon(mShopid, mMid);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These locals hide the fields of the same names, and getSure reads the fields
                // again on its own.
                String mPrice = check_money.getText().toString().trim();
                String mUndiscount = check_money1.getText().toString().trim();
                try {
                    if(money==0 && mPrice.equals("") && mUndiscount.equals("")){
                        ToastUtil.showToast("请输入支付金额",context);

                    }else if(mWkb > Integer.valueOf(mMember.getScore())){
                        ToastUtil.toast("请直接向商家支付或充值微客币",context);
                    }else{
                        // tv_less holds the deduction text. It is "0" when none applies, or "0.0"
                        // when a per-multiple coupon affords no multiple, and in both cases the
                        // user is told to pay the shop directly or recharge.
                        String str = tv_less.getText().toString().trim();
                        if(!"0".equals(str) && !"0.0".equals(str)){
                            getSure();
                        }else{
                            ToastUtil.toast("请直接向商家支付或充值微客币",context);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        tv_to_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RechargePageActivity.class);
                // Non-members, and users whose member info is not in yet, recharge at the current shop,
                // members at their VIP shop.
                if(mMember == null || "-1".equals(mMember.getVIPshopid())){
                    intent.putExtra("shopid",mShopid);
                }else{
                    intent.putExtra("shopid",mMember.getVIPshopid());
                }
                intent.putExtra("page",1);
                startActivity(intent);
            }
        });

        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        a_title.setText("使用优惠");
    }

    /**
     * Runs once, from the handler, when member info arrives. It shows the balance, and for a
     * VIPshopid of "-1" it opens a dialog that cannot be dismissed: one button closes this screen
     * and the other opens recharging.
     */
    private void check(){
        //充值微客币弹窗
        tv_weikebi.setText(mMember.getScore());
        if("-1".equals(mMember.getVIPshopid())){
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("您还没有成为会员，前去购买？")
                    .setNeutralButton("下次吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton("这就去", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, RechargePageActivity.class);
                            if("-1".equals(mMember.getVIPshopid())){
                                intent.putExtra("shopid",mShopid);
                            }else{
                                intent.putExtra("shopid",mMember.getVIPshopid());
                            }
                            intent.putExtra("page",1);
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

    }

    /**
     * Posts the member id. A ret of 0 shows the server message, and any other ret passes the data
     * to the handler. Errors are ignored, so mMember then stays null and the watchers never
     * compute anything.
     */
    private void getData() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/YOUR_API_KEY/1/");
        params.addParameter("mid",mMid);
        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(final MemberRet result) {
                // Only ret 0 counts as failure here, so every other value is treated as success.
                if (result.getRet() == 0) {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.what = VIP_SUCCESS;
                    message.obj = result.getData();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Built during construction on the main thread, so messages are handled on the main looper.
     * Returning false lets Handler's own empty handleMessage run after this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case VIP_SUCCESS:
                    mMember = (Member) msg.obj;
                    check();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reached only from the OK button, inside its try, so a NumberFormatException from non-numeric
     * input such as "." is caught there. Empty fields count as 0, and a total below the
     * undiscounted amount is rejected before any request is sent.
     */
    public void getSure(){

        String mPrice = check_money.getText().toString().trim();
        String mUndiscount = check_money1.getText().toString().trim();
        String dike = tv_less.getText().toString().trim();
        if("".equals(mPrice)){
            mPrice = "0";
        }
        if("".equals(mUndiscount)){
            mUndiscount = "0";
        }
        if(Double.valueOf(mPrice)<Double.valueOf(mUndiscount)){
            ToastUtil.showToast("输入金额有误",RebuildCheckActivity.this);
            return;
        }
        if("".equals(money)){
            ToastUtil.showToast("支付金额有误",RebuildCheckActivity.this);
        }else{
            // Sends the raw field texts, the chosen coupon id, the current balance as yue and the
            // shown deduction as dike, so the server receives exactly what the screen displays.
            RequestParams params = new RequestParams(Config.PREFIX + "/?api/payTheBillNew/YOUR_API_KEY/1/");
            params.addParameter("mid",mMid);
            params.addParameter("shop_id",mShopid);
            params.addParameter("price",mPrice);
            params.addParameter("undiscount",mUndiscount);
            params.addParameter("id",voucherId);
            params.addParameter("yue",mMember.getScore());
            params.addParameter("dike",dike);
            x.http().post(params, new Callback.CommonCallback<OrdercodeRet>() {
                @Override
                public void onSuccess(final OrdercodeRet result) {
                    if (result==null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试",RebuildCheckActivity.this);
                    }else if(result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(),RebuildCheckActivity.this);
                    } else if(result.getRet() == 1){
                        String ordercode = result.getData().getOrdercode();
                        String dike = result.getData().getDike();
                        // Remaining balance = returned yue minus returned dike, for example "50"
                        // and "20" give "30". Both must parse as integers, or a
                        // NumberFormatException is thrown.
                        String yue = String.valueOf((Integer.valueOf(result.getData().getYue()) - Integer.valueOf(dike)));
                        String title = result.getData().getTitle();
                        String time = result.getData().getTime();
                        String price = result.getData().getPayprice();
                        String activity_id = result.getData().getActivity_id();
                        // Payment is confirmed with the order code from the response. Only ret 1
                        // uses up the coupon and leads on to the result screen.
                        RequestParams params = new RequestParams(Config.PREFIX + "/?api/paySuccessForConsume/YOUR_API_KEY/1/");
                        params.addParameter("ordercode",ordercode);
                        params.addParameter("paytype",3);
                        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                            @Override
                            public void onSuccess(final ResultRet result) {
                                // Only ret 1 moves on. A ret of 0 or a network error asks the user
                                // to retry, and the order already placed is left as it is.
                                if (result.getRet() == 0) {
                                    ToastUtil.toast("抵扣失败请重试",RebuildCheckActivity.this.context);
                                } else if(result.getRet() == 1) {
                                    try {
                                        // The coupon counts as used only once the payment is confirmed.
                                        // Its result is not checked.
                                        RequestParams params = new RequestParams(Config.PREFIX + "/?api/minuscoupon/YOUR_API_KEY/1/");
                                        params.addParameter("couponid",voucherId);
                                        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                                            @Override
                                            public void onSuccess(final ResultRet result) {
                                            }

                                            @Override
                                            public void onError(Throwable throwable, boolean b) {
                                            }

                                            @Override
                                            public void onCancelled(CancelledException e) {

                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The result screen is started without waiting for the coupon
                                    // request. Every extra comes from the order response except
                                    // the shop id and member id, and the member id is sent as a
                                    // string.
                                    Intent intent = new Intent(RebuildCheckActivity.this, DeductionVoucherActivity.class);
                                    intent.putExtra("price", price);
                                    intent.putExtra("order_code", ordercode);
                                    intent.putExtra("pay_wkb", dike);
                                    intent.putExtra("last_wkb", yue);
                                    intent.putExtra("shop", title);
                                    intent.putExtra("shopId", mShopid);
                                    intent.putExtra("mid",mMid + "");
                                    intent.putExtra("time",time);
                                    intent.putExtra("activityId",activity_id);
                                    startActivity(intent);
                                    // Closes this screen so that going back from the result does
                                    // not return to a paid bill.
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                ToastUtil.toast("抵扣失败请重试",RebuildCheckActivity.this.context);
                            }

                            @Override
                            public void onCancelled(CancelledException e) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",RebuildCheckActivity.this);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }


    }

    /**
     * Called only after the coupon list loads, so both watchers exist only from then on. The first
     * adapter gets the placeholder total and index -1, which means nothing is preselected.
     */
    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_coupon.setLayoutManager(linearLayoutManager);

        Log.e(TAG, "initView: " + mList);
        mAdapter = new RebuildCheckAdapter(context, mList, mAllMoney,-1);
        rv_coupon.setAdapter(mAdapter);

        //输入真实消费金额，做出显示
        check_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The coupon search needs the balance, so nothing is worked out until it is in.
                if(mMember == null){
                    return;
                }
                mPrice = check_money.getText().toString().trim();
                mUndiscount = check_money1.getText().toString().trim();
                // Emptying the undiscounted field sets its amount back to 0, so it no longer
                // reduces the total.
                if("".equals(mUndiscount)){
                    mNomoney = 0;
                }
                if(!"".equals(mPrice)){
                    try {
                        // Text that cannot be parsed keeps the previous mAllMoney.
                        mAllMoney = Double.valueOf(mPrice);
                    }catch (Exception e){
                    }
                    Log.e(TAG, "onTextChanged: " + String.valueOf(mAllMoney));
                    if(!"".equals(mUndiscount)){
                        try {
                            mNomoney = Double.parseDouble(mUndiscount);
                        }catch (Exception e){
                        }
                        // Discountable total = bill minus undiscounted part, for example 100 and
                        // 30 give 70. A negative result shows a toast and stops here, so the
                        // coupon list and the payable amount keep their old values.
                        mAllMoney = mAllMoney-mNomoney;
                        if(mAllMoney<0){
                            ToastUtil.toast("请输入正确的金额",RebuildCheckActivity.this.context);
                            return;
                        }
                    }


                } else{
                    // An empty bill field puts the placeholder back, which is negative, so no
                    // coupon threshold is met.
                    mAllMoney = -19865.8;
                }
                if(mList.size()>0){

                    // The best affordable coupon is flagged and the adapter is rebuilt with the
                    // new total. Flags set earlier are not cleared here.
                    int maxIndex = getMaxDiscount();
                    Log.e("maxIndex", "onTextChanged: " + maxIndex);
                    if(maxIndex >= 0) {
                        mList.get(maxIndex).isSelected = true;
                    }
                    mAdapter = new RebuildCheckAdapter(context, mList, mAllMoney,maxIndex);
                    rv_coupon.setAdapter(mAdapter);
                }else{
                    // With no coupons there is no deduction, and the payable amount shown is the
                    // discountable total. The placeholder becomes 0.0, so an empty bill shows
                    // "￥0.0".
                    tv_less.setText("0");
                    if(mAllMoney == -19865.8){
                        mAllMoney = 0.0;
                    }
                    money = mAllMoney;
                    tv_pay.setText("￥"+String.valueOf(money));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //输入不参加优惠金额，做出显示
        check_money1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("tag", "输入文本之前的状态");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mMember == null){
                    return;
                }

                mPrice = check_money.getText().toString().trim();
                mUndiscount = check_money1.getText().toString().trim();
                if("".equals(mUndiscount)){
                    mNomoney = 0;
                }
                if(!"".equals(mPrice)){
                    try {
                        mAllMoney = Double.valueOf(mPrice);
                    }catch (Exception e){
                    }
                    if(!"".equals(mUndiscount)){
                        try {
                            mNomoney = Double.parseDouble(mUndiscount);
                        }catch (Exception e){
                        }
                        mAllMoney = mAllMoney-mNomoney;
                        if(mAllMoney<0){
                            ToastUtil.toast("请输入正确的金额",RebuildCheckActivity.this.context);
                            return;
                        }
                    }


                } else{
                    mAllMoney = -19865.8;
                }
                if(mList.size()>0){
                    int maxIndex = getMaxDiscount();
                    if(maxIndex >= 0) {
                        mList.get(maxIndex).isSelected = true;
                    }
                    mAdapter = new RebuildCheckAdapter(context, mList, mAllMoney,maxIndex);
                    rv_coupon.setAdapter(mAdapter);
                }else{
                    tv_less.setText("0");
                    if(mAllMoney == -19865.8){
                        mAllMoney = 0.0;
                    }
                    money = mAllMoney;
                    tv_pay.setText("￥"+String.valueOf(money));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("tag", "输入文字后的状态");
            }
        });
    }

    /**
     * Only a ret of 1 reaches initView. On a null reply, a ret of 0 or an error the inputs never
     * get watchers. Both lists from the reply are assumed non-null, since size() is called on
     * them.
     */
    private void getCoupon(String shopid,int mid) {
        Log.e(TAG, "getCoupon: " + shopid);


        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getshopcouponbymidnew/YOUR_API_KEY/1/");
        params.addParameter("mid",mid);
        params.addParameter("shopid",shopid);
        x.http().post(params, new Callback.CommonCallback<CheckBean>() {

            @Override
            public void onSuccess(CheckBean result) {

                if (result==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",RebuildCheckActivity.this);
                }else if(result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(),RebuildCheckActivity.this);
                } else if(result.getRet() == 1) {
                    // New coupons are appended before the regular ones, which fixes the indexes
                    // the rest of the screen uses.
                    List<CheckBean.CouponBean> listCoupon = result.getCoupon();
                    List<CheckBean.CouponBean> listNewCoupon = result.getNew_coupon();
                    if(listNewCoupon.size()>0){
                        for (int i = 0; i < listNewCoupon.size(); i++) {
                                mList.add(listNewCoupon.get(i));
                        }
                    }
                    if(listCoupon.size()>0){
                        for (int i = 0; i < listCoupon.size(); i++) {
                            mList.add(listCoupon.get(i));
                        }
                    }
                    if(mList.size()==0){
                        tv_no_coupon.setVisibility(View.VISIBLE);
                    }else{
                        tv_no_coupon.setVisibility(View.GONE);
                    }
                    Log.e(TAG, "onCreate: " + mList);
                    initView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toast("服务器已离家出走！",RebuildCheckActivity.this.context);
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
     * If getMaxDiscount2 finds a qualifying coupon, it only decides whether the "at most" hint
     * stays visible. Otherwise it clears the deduction, shows m plus the undiscounted part as
     * payable and sets voucherId to "-1". A null member or a non-integer score is caught and
     * printed.
     */
    public void setPay(double m) {
        try {
            int weikebi = Integer.valueOf(mMember.getScore());
            setPay2(m);
            Log.e(TAG, "setPay: "+ getMaxDiscount2() );
            if(getMaxDiscount2() != -1){
                if(maxDis <= weikebi){
                    tv_most_deductions.setVisibility(View.GONE);
                }else  {
                    tv_most_deductions.setVisibility(View.VISIBLE);
                }
            }else {
                tv_most_deductions.setVisibility(View.GONE);
                tv_less.setText("0");
                money = mNomoney+m;
                tv_pay.setText("￥"+String.valueOf(money));
                voucherId = "-1";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only ever shows the hint and never hides it. It compares the stored maxDis with the balance
     * and does not recompute it.
     */
    public void setPay2(double m) {
        int weikebi = Integer.valueOf(mMember.getScore());
            if(maxDis > weikebi){
                tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
                tv_most_deductions.setVisibility(View.VISIBLE);
            }
    }
    /**
     * Shows no deduction and a payable amount of m plus the undiscounted part, then the same hint
     * check as above.
     */
    public void setPay2(Double m,int i) {
        tv_less.setText("0");
        money = m+mNomoney;
        tv_pay.setText("￥"+String.valueOf(money));
        int weikebi = Integer.valueOf(mMember.getScore());
        if(maxDis > weikebi){
            tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
            tv_most_deductions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one coupon to the current total. Every branch sets voucherId to this coupon, and
     * mWkb is set first so the OK button can compare it with the balance.
     */
    public void setShow(CheckBean.CouponBean coupon) {
        int weikebi = Integer.valueOf(mMember.getScore()); //微客币
        int price = Integer.valueOf(coupon.getMinus_price()); //券面值
        String id = coupon.getId();
        double equal_price = Double.valueOf(coupon.getEqual_price());
        mWkb = price;
        // Balance below face value: nothing is deducted and the whole total, undiscounted part
        // included, is shown as payable.
        // voucherId is still set to this coupon.
        if(weikebi<price ){
            tv_most_deductions.setText("本次最多可抵扣" + price + ",余额不足请充值");
            tv_most_deductions.setVisibility(View.VISIBLE);
            money = mAllMoney+mNomoney;
            tv_less.setText("0");
            tv_pay.setText("￥"+String.valueOf(money));
            Log.e(TAG, "setShow: 位置2");
            voucherId = id;
        }else if("1".equals(coupon.getStyle())){
            money = mAllMoney-price+mNomoney;
            tv_less.setText(""+price);
            tv_pay.setText("￥"+String.valueOf(money));
            Log.e(TAG, "setShow: 位置1");
            voucherId = id;
            if(getMaxDiscount2() != -1){
                if(maxDis <= weikebi){
                    tv_most_deductions.setVisibility(View.GONE);
                }else  {
                    tv_most_deductions.setVisibility(View.VISIBLE);
                }
            }else {
                tv_most_deductions.setVisibility(View.GONE);
            }

        }else if("2".equals(coupon.getStyle())){
            // num is how many whole multiples of the threshold the total reaches. The loop keeps
            // the largest n up to num whose n times face value fits the balance. With a total of
            // 250, a threshold of 100, 10 off and a balance of 15: num = 2, n = 1, the deduction
            // is 10.0, and the hint shows because num > n.
            int num = (int) (mAllMoney/equal_price);
            //余额足够抵扣的最大倍数
            int n = 0;
            for (int i = 1; i <= num && weikebi>=i*price; i++) {
                n = i;
            }
            if(num>n){
                tv_most_deductions.setVisibility(View.VISIBLE);
            }else{
                tv_most_deductions.setVisibility(View.GONE);
            }
            money = mAllMoney-(Double.valueOf(n*price))+mNomoney;
            tv_less.setText(""+Double.valueOf(n*price));
            tv_pay.setText("￥"+String.valueOf(money));
            Log.e(TAG, "setShow: 位置3");
            voucherId = id;
        }


        // Whenever some coupon qualifies, the hint text is replaced with maxDis, which overrides
        // the face value written in the first branch. Each getMaxDiscount2 call recomputes maxDis.
        if(getMaxDiscount2() != -1) {
            Log.e(TAG, "setShow: " + getMaxDiscount2() + "--"+maxDis);
            tv_most_deductions.setText("本次最多可抵扣" + maxDis + ",余额不足请充值");
        }
    }

    /**
     * A balance below face value shows a toast and replaces position, so the tapped row is not
     * flagged. Either way the adapter is rebuilt with the current total.
     */
    public void setSelected(int position, CheckBean.CouponBean coupon) {

        double price = Double.valueOf(coupon.getMinus_price());
        int weikebi = Integer.valueOf(mMember.getScore());//微客币

        if(weikebi < price){
            ToastUtil.toast("余额不足，请充值",this.context);
            position = 100000;
        }else{
            mList.get(position).isSelected = true;
        }
        mAdapter = new RebuildCheckAdapter(context, mList, mAllMoney,position);
        rv_coupon.setAdapter(mAdapter);
        if(weikebi < price){
            tv_most_deductions.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unflags the row and rebuilds the adapter with index -1, so no row is shown as chosen.
     */
    public void cancelSelected(int position) {
        mList.get(position).isSelected = false;
        mAdapter = new RebuildCheckAdapter(context, mList, mAllMoney,-1);
        rv_coupon.setAdapter(mAdapter);

    }
    private double lessNum;
    /**
     * Finds the coupon giving the biggest deduction that both the total and the balance allow. A
     * fixed coupon counts when its threshold is at most the total and its face value is at most
     * the balance. A per-multiple coupon counts with its largest affordable multiple. With a
     * balance of 25 and a total of 300, a 200-off-30 coupon is too dear, while 10 off per 100
     * allows 3 multiples of which 20 is affordable, so that coupon's index is returned.
     */
    public  int getMaxDiscount() {
        double weikebi = Double.valueOf(mMember.getScore());//微客币
        double lastMaxDiscount = 0;//最大的抵扣金额
        double lastMaxDiscountEvery = 0;//最大的抵扣金额

        // Starts at 0, so this index is used only when some deduction above 0 was found. Otherwise
        // -1 is returned.
        int maxIndex = 0;//可以到折扣钱最大的下标
        int maxIndexEvery = 0;//可以到折扣钱最大的下标
        for (int i = 0; i < mList.size(); i++) {//遍历所有优惠券
            if ("1".equals(mList.get(i).getStyle())) {//满减的优惠券
                double allPrice = Double.valueOf(mList.get(i).getEqual_price());//满多少
                if (allPrice <= mAllMoney) {//达到满减需要的金额
                    double discount = Double.valueOf(mList.get(i).getMinus_price());//减多少
                    if(weikebi>=discount){
                        double maxDiscount = discount;//折扣金额
                        // The strict comparison keeps the earliest coupon in list order when two
                        // give the same deduction.
                        if (lastMaxDiscount < maxDiscount) {
                            maxIndex = i;//最大抵扣金额的下标
                            lastMaxDiscount = maxDiscount;
                        }
                    }
                }
            } else if ("2".equals(mList.get(i).getStyle())) {
                double allPrice = Double.valueOf(mList.get(i).getEqual_price());//满多少
                Log.e("-----", "getMaxDiscount: " + allPrice + "---" + mAllMoney);
                if (allPrice <= mAllMoney) {
                    int num = (int) (mAllMoney / allPrice);//满减满足满多少条件的次数
                    double discount = Double.valueOf(mList.get(i).getMinus_price());//减多少
                    for (int j = 1; j <= num; j++) {
                        if(weikebi>=j*discount) {
                              double maxDiscountEvery = discount * j;//折扣金额
                                if (lastMaxDiscountEvery < maxDiscountEvery) {
                                    maxIndexEvery = i;//最大抵扣金额的下标
                                    lastMaxDiscountEvery = maxDiscountEvery;
                                }
                            }
                    }
                }
            }
        }
        Log.e("----", "getMaxDiscount: " + lastMaxDiscount + "---" + lastMaxDiscountEvery);
        if ((lastMaxDiscount > 0) || (lastMaxDiscountEvery > 0)) {
            // Ties between the best fixed and the best per-multiple deduction go to the fixed
            // coupon.
            if(!(lastMaxDiscount >= lastMaxDiscountEvery)){
                maxIndex = maxIndexEvery;
            }
            return maxIndex;
        } else {
            return -1;
        }
    }

    /**
     * Same search as getMaxDiscount but without the balance limit, so a per-multiple coupon always
     * counts its full num multiples. The winning deduction is stored in maxDis, which drives the
     * "at most" hint.
     */
    public  int getMaxDiscount2() {
        double weikebi = Double.valueOf(mMember.getScore());//微客币
        double lastMaxDiscount = 0;//最大的抵扣金额
        int maxIndex = 0;//可以到折扣钱最大的下标
        double lastMaxDiscountEvery = 0;//最大的抵扣金额
        int maxIndexEvery = 0;//可以到折扣钱最大的下标
        for (int i = 0; i < mList.size(); i++) {//遍历所有优惠券
            if ("1".equals(mList.get(i).getStyle())) {//满减的优惠券
                double allPrice = Double.valueOf(mList.get(i).getEqual_price());//满多少
                if (allPrice <= mAllMoney) {//达到满减需要的金额
                    double discount = Double.valueOf(mList.get(i).getMinus_price());//减多少
                        double maxDiscount = discount;//折扣金额
                        if (lastMaxDiscount < maxDiscount) {
                            maxIndex = i;//最大抵扣金额的下标
                            lastMaxDiscount = maxDiscount;
                        }
                }
            } else if ("2".equals(mList.get(i).getStyle())) {
                double allPrice = Double.valueOf(mList.get(i).getEqual_price());//满多少
                if (allPrice <= mAllMoney) {
                    int num = (int) (mAllMoney / allPrice);//满减满足满多少条件的次数
                    double discount = Double.valueOf(mList.get(i).getMinus_price());//减多少
                    if(num == 1){
                        double maxDiscountEvery = discount;//折扣金额
                        if (lastMaxDiscountEvery < maxDiscountEvery) {
                            maxIndexEvery = i;//最大抵扣金额的下标
                            lastMaxDiscountEvery = maxDiscountEvery;
                        }
                    }

                    // With no balance check the last multiple, num times the discount, is always
                    // the largest, for example 3 × 10 = 30 for a total of 300 and a threshold of
                    // 100.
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
        // maxDis is written only when something qualifies. On -1 it keeps the value from the
        // previous call.
        if ((lastMaxDiscount > 0) || (lastMaxDiscountEvery > 0)) {
            if(lastMaxDiscount >= lastMaxDiscountEvery){
                maxDis = lastMaxDiscount;
            }else{
                maxDis = lastMaxDiscountEvery;
                maxIndex = maxIndexEvery;
            }
            return maxIndex;
        } else {
            return -1;
        }
    }
}
