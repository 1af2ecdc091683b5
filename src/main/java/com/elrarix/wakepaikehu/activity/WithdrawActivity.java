/*
 * Runs the withdrawal screen: it reads the balance and a first-withdrawal flag from the launching
 * intent, lets the user pick Alipay ("1"), WeChat ("2") or bank card ("3"), and checks the typed
 * amount against the balance and a minimum of 1 or 80 before posting the request. Choosing a
 * method fetches the last withdrawal record for it, and mHandler uses that record to prefill the
 * account fields, while the card list preselects the card whose number matches it. The fields way,
 * number/name and cardNum/cardName carry the choice from the click handlers through withdraw()
 * into askForDrawMoney(). A static reference to the latest instance serves as the Context for
 * dialogs, intents, toasts and the card adapter.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawSuccessActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.CardAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.WithdrawBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.ListCard;
import com.elrarix.wakepaikehu.bean.ret.ListCardRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.Constants;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现页
 */
@ContentView(R.layout.activity_withdraw)
public class WithdrawActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;//标题
    @ViewInject(R.id.iv_clean)
    private ImageView ivClean;//清除
    @ViewInject(R.id.tv_over_usable_money)
    private TextView tvOverUsableMoney;//超额提示
    @ViewInject(R.id.tv_usable_money)
    private TextView tvUsableMoney;//可用余额
    @ViewInject(R.id.tv_withdraw_all)
    private TextView tvWithdrawAll;//提现全部
    @ViewInject(R.id.withdraw_weixin_falg)
    private RadioButton withdraw_weixin_falg;//微信
    @ViewInject(R.id.withdraw_zhifubao_falg)
    private RadioButton withdraw_zhifubao_falg;//支付宝
    @ViewInject(R.id.withdraw_card_falg)//银行卡
    private RadioButton withdraw_card_falg;
    @ViewInject(R.id.tv_account)
    private TextView tvAccount;//账号或姓名
    @ViewInject(R.id.et_money)
    private EditText etMoney;//金额
    @ViewInject(R.id.et_account)
    private EditText etAccount;//账号
    @ViewInject(R.id.et_name)
    private EditText etName;//姓名
    @ViewInject(R.id.ll_account)
    private LinearLayout llAccount;//姓名
    @ViewInject(R.id.tv_bind) //绑定微信
    private TextView tvBind;
    @ViewInject(R.id.ll_card) //绑定银行卡的整个布局
    private LinearLayout llCard;
    @ViewInject(R.id.rv_card) //银行卡列表
    private RecyclerView rvCard;
    @ViewInject(R.id.ll_add_card) //添加银行卡
    private LinearLayout llAddCard;

    /**
     * Set to this in onCreate and used as the Context in dialogs, intents, toasts and the card
     * adapter, so it always points at the most recently created screen.
     */
    public static WithdrawActivity withdrawActivity = null;
    /**
     * Balance text from the "usable_money" extra; it is parsed with Double.valueOf on every edit
     * and on submit, and copied as-is into etMoney by "withdraw all".
     */
    private String usableMoney;
    /**
     * Chosen method code: "1" Alipay, "2" WeChat, "3" bank card; it picks the branch in withdraw()
     * and is sent as the "way" parameter.
     */
    private String way;
    private String shopid;
    /**
     * Member id of the current user, sent as "drawid", "mid" or "id" depending on the request.
     */
    private int mid;
    /**
     * The account and holder name actually submitted; withdraw() fills them from the text fields
     * or from cardNum/cardName, and they are passed on to the success screen.
     */
    private String number;
    private String name;
    /**
     * True while a withdrawal request is in flight, so repeated taps on the next button send
     * nothing.
     */
    private boolean falg = false;
    /**
     * Picks the minimum amount: 1 when true, 80 otherwise, both for the hint and for the submit
     * check.
     */
    private boolean isFirst;
    private static final int GET_SUCCESS = 0x00;
    private String cardNumber;
    /**
     * Last withdrawal record from getLastRecord, written in its callback and read later by
     * mHandler and by the card-list match.
     */
    private String numberStr;
    private String nameStr;
    private String mId;
    private String mWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the intent data must be read before setShow uses the balance
        // and isFirst, and before setSelectStyle sends mid in its request.
        super.onCreate(savedInstanceState);
        withdrawActivity = this;

        setHeaderTitle();

        getDataFromIntent();

        setShow();

        setSelectStyle();

        setEvent();
    }

    /**
     * Keeps the clear icon and the over-balance warning in step with the amount field; for
     * example, with a balance of "100", typing "120.5" shows the warning and deleting back to "12"
     * hides it.
     */
    private void setEvent() {
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==0){
                    ivClean.setVisibility(View.GONE);
                }else{
                    ivClean.setVisibility(View.VISIBLE);

                    if(s!=null||!"".equals(s)){
                        // The leading "0" reads a lone "." as 0.
                        double inputMoney = Double.valueOf("0" + s.toString());
                        // The balance is reparsed on every change rather than cached.
                        double allMoney = Double.valueOf(usableMoney);

                        if(inputMoney>allMoney){
                            tvOverUsableMoney.setVisibility(View.VISIBLE);
                        }else{
                            tvOverUsableMoney.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
    }

    private void setShow() {
        //可用余额
        tvUsableMoney.setText("可用余额"+usableMoney+"元");
        //下划线
        tvWithdrawAll.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //输入框的默认值
        if(isFirst){
            // The two hints match the minimums enforced in onClick for first and later
            // withdrawals.
            etMoney.setHint("本次提现，起提金额1");
        }else{
            etMoney.setHint("起提金额80");
        }
    }

    /**
     * Starts the screen on Alipay and requests its last record so the account fields can be
     * prefilled; panel visibility is left as the layout defines it.
     */
    private void setSelectStyle() {
        withdraw_weixin_falg.setChecked(false);
        withdraw_zhifubao_falg.setChecked(true);
        withdraw_card_falg.setChecked(false);
        way="1";
        //获取上次提现记录
        getLastRecord(1);
        tvAccount.setText("支付宝账号：");
    }

    /**
     * 获取上次提现记录
     * @param way 1：支付宝，2：微信，3：银行卡
     */
    private void getLastRecord(int way) {

        // Posts drawid, type 2 and drawway; only a response with ret 1 stores the number, name and
        // method, and errors leave the fields as they were.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getlastdrawinfo/YOUR_API_KEY/1/");
        params.addParameter("drawid", mid);
        params.addParameter("type", 2);
        params.addParameter("drawway", way);
        x.http().post(params, new Callback.CommonCallback<WithdrawBean>() {
            @Override
            public void onSuccess(WithdrawBean result) {
                Log.e("---", "onSuccess: "+result.getData().toString() );
                if(result.getRet()==1){
                    numberStr = result.getData().getNumber();
                    nameStr = result.getData().getName();
                    mWay = result.getData().getWay();
                    // The fields are written here and read in mHandler's GET_SUCCESS case, which
                    // fills the text inputs.
                    mHandler.sendEmptyMessage(GET_SUCCESS);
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


    private void getDataFromIntent() {
        // The current user comes from the application object, so a logged-in user is required
        // before this screen opens.
        mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        usableMoney = intent.getStringExtra("usable_money");
        // Without the extra the flag is false, so the minimum of 80 applies.
        isFirst = intent.getBooleanExtra("isFirst",false);
    }

    private void setHeaderTitle() {
        a_title.setText("提现");
    }
    /**
     * xUtils routes clicks on every listed id to this method.
     */
    @Event({R.id.a_back, R.id.withdraw_xiayibu, R.id.tv_withdraw_all, R.id.withdraw_weixin,
            R.id.withdraw_zhifubao,R.id.withdraw_card,R.id.iv_clean,R.id.ll_add_card})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back://返回
                finish();
                break;
            case R.id.iv_clean://清除
                etMoney.setText("");
                break;
            case R.id.tv_withdraw_all://全部提现
                // Setting the text fires the TextWatcher, which shows the clear icon and hides the
                // over-balance warning because the amount equals the balance.
                etMoney.setText(usableMoney);
                break;
            case R.id.withdraw_weixin://微信提现
                withdrawByWX();
                break;
            case R.id.withdraw_zhifubao://支付宝提现
                // setDefault hides both panels, so only the account panel is shown again below.
                setDefault();
                withdraw_zhifubao_falg.setChecked(true);
                way="1";
                getLastRecord(1);
                tvAccount.setText("支付宝账号：");
                tvBind.setVisibility(View.GONE);
                llAccount.setVisibility(View.VISIBLE);
                break;
            case R.id.withdraw_card://银行卡提现
                setDefault();
                withdraw_card_falg.setChecked(true);
                way="3";
                // The last-record request and the card-list request run independently; the list
                // matches against numberStr as it stands when the list response arrives.
                getLastRecord(3);
                llCard.setVisibility(View.VISIBLE);
                // The card list is fetched again on each switch to the card method.
                setRecyclerView();
                break;
            case R.id.ll_add_card://添加银行卡
                        Intent intent = new Intent(withdrawActivity,AddCardActivity.class);
                        startActivity(intent);
                break;
            case R.id.withdraw_xiayibu://下一步
                //先判断是否输入金额
                if("".equals(etMoney.getText().toString().trim())){
                    ToastUtil.toast("请填写金额",context);
                }else{
                    //判断输入是否大于余额
                    Double inputMoney = Double.valueOf("0" + etMoney.getText().toString());
                    Double allMoney = Double.valueOf(usableMoney);

                    if(inputMoney>allMoney){
                        new AlertDialog.Builder(withdrawActivity).setMessage("输入金额已大于可用余额").show();
                    }else{
                        //判断是否为首次提现
                        if(isFirst){
                            if(inputMoney<1){
                                new AlertDialog.Builder(withdrawActivity).setMessage("起提金额1元").show();
                            }else{
                                withdraw();
                            }
                        }else{
                            if(inputMoney<80){
                                new AlertDialog.Builder(withdrawActivity).setMessage("起提金额80元").show();
                            }else{
                                withdraw();
                            }
                        }
                    }

                }
                break;
        }
    }

    /**
     * 检查是否绑定微信，已绑定则申请提现
     */

    private void checkWX(final String price) {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/checkwxbind/YOUR_API_KEY/1/");
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<ListCardRet>() {

            @Override
            public void onSuccess(ListCardRet result) {
                if(result.getRet()==1){
                    askForDrawMoney(price);
                }else{
                    // "立即去" starts the WeChat bind flow, while "下次再说" only closes the dialog and
                    // leaves the amount in place.
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("您还未绑定微信，是否立即绑定微信？").setPositiveButton("立即去", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            bindWX();
                        }
                    }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setCancelable(false).show();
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

    /**
     * WeChat needs no account or name here: the account panel is hidden, and askForDrawMoney
     * leaves number and name out for way "2".
     */
    private void withdrawByWX() {
        setDefault();
        withdraw_weixin_falg.setChecked(true);
        way="2";
        getLastRecord(2);
        tvAccount.setText("微信账号：");
        tvBind.setVisibility(View.GONE);
        llAccount.setVisibility(View.GONE);
    }

    /**
     * 绑定微信
     */
    private void bindWX() {
        Constants.BIND = 1;
        loginByWX();
    }

    /**
     * 微信登录
     */
    private IWXAPI api;
    /**
     * regToWX must run first because sendAuthRequest uses the api object it creates.
     */
    private void loginByWX() {
        regToWX();
        sendAuthRequest();
    }

    /**
     * 注册到微信
     */
    private void regToWX() {
        // The api is created and registered with the same app id; a new one is created on every
        // bind attempt.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 发送登录请求
     */
    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat OAuth scope that asks for the user's profile; the state
        // string is echoed back in the auth response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    /**
     * Replaced by each card-list response; selectCard indexes into it by adapter position.
     */
    private List<ListCard> mList = new ArrayList<>();
    private CardAdapter mAdapter;
    /**
     * 设置银行卡RecyclerView
     */
    private void setRecyclerView() {

        // Posts mid to fetch the user's cards; on ret 1 it replaces the list, clears the chosen
        // card and builds a new adapter. An empty list sets no adapter and leaves cardNum and
        // cardName null, so a card submit shows "请选择银行卡".
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getMyCardList/YOUR_API_KEY/1/");
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<ListCardRet>() {
            @Override
            public void onSuccess(ListCardRet result) {
                if(result.getRet()==1){
                    mList = result.getData();
                    // Cleared first so that a card chosen from an earlier list does not carry over
                    // when no card matches.
                    cardNum = null;
                    cardName = null;
                    if(mList.size()>0){
                        //表示已经有银行卡，上次提现用的卡标为选中
                        for (int i = 0; i < mList.size(); i++) {
                            // Marks the card used last time, matched by card number against
                            // numberStr as it stands when this response arrives, and picks it.
                            if(mList.get(i).getCardNumber().equals(numberStr)){
                                // If several cards share that number, each one is flagged and the
                                // last match supplies the name.
                                mList.get(i).setSelected(1);
                                cardNum = numberStr;
                                cardName = mList.get(i).getName();
                            }
                        }
                        rvCard.setLayoutManager(new LinearLayoutManager(WithdrawActivity.withdrawActivity));
                        mAdapter = new CardAdapter(WithdrawActivity.withdrawActivity,mList);
                        rvCard.setAdapter(mAdapter);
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

    /**
     * Clears all three radio buttons and hides both panels; each caller then checks one method and
     * shows only its own panel.
     */
    private void setDefault() {
        withdraw_weixin_falg.setChecked(false);
        withdraw_zhifubao_falg.setChecked(false);
        withdraw_card_falg.setChecked(false);
        llAccount.setVisibility(View.GONE);
        llCard.setVisibility(View.GONE);
    }

    /**
     * Sends or validates by the method in way: "1" reads account and name from the fields, "3"
     * uses the card marked as chosen, and "2" hands off to checkWX, which sends the request
     * only once the WeChat binding is confirmed.
     */
    private void withdraw() {
        // The amount is sent as the trimmed text, not as the parsed double used in the checks.
        final String price = etMoney.getText().toString().trim();

        if("1".equals(way)){
            number = etAccount.getText().toString().trim();
            name = etName.getText().toString().trim();
        }else if("3".equals(way)){
            number = cardNum;
            name = cardName;
        }else if("2".equals(way)){
            // For WeChat the request is sent or the bind dialog is shown inside checkWX, and
            // neither branch below matches "2".
            checkWX(price);
        }

        if("1".equals(way)){
            // For Alipay the holder name is checked before the account, so an empty form asks for
            // the name first.
            if("".equals(name)){
                ToastUtil.toast("请填写账户名",context);
            }else if("".equals(number)){
                ToastUtil.toast("请填写账号",context);
            }else{//跳转到提现成功页
                askForDrawMoney(price);
            }
        }else if("3".equals(way)){

                // No card is picked until the list marks the last one used or selectCard runs, so
                // a null name means nothing was selected.
                if(name == null || "".equals(name)){
                    ToastUtil.toast("请选择银行卡",context);
                }else{//跳转到提现成功页
                    askForDrawMoney(price);
                }

        }

    }

    /**
     * Posts type 2, the member id, the price and the method, adding number and name for every
     * method except WeChat. A ret of 1 opens the success screen, and any other result or an error
     * shows a message and allows another attempt.
     */
    private void askForDrawMoney(final String price) {
        // One request at a time: falg is cleared again when a request fails.
        if(falg){
            return;
        }
        falg = true;
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/askForDrawMoney/YOUR_API_KEY/1/");
        params.addParameter("type", 2);
        params.addParameter("id", mid);
        params.addParameter("price", price);
        params.addParameter("way", way);
        if(!"2".equals(way)){//不是微信的方式要填姓名和帐号
            params.addParameter("number", number);
            params.addParameter("name", name);
        }

        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
                if(result.getRet()==1){
                    // The success screen receives the method, amount, account and name that were
                    // submitted.
                    Intent intent = new Intent(WithdrawActivity.withdrawActivity, WithdrawSuccessActivity.class);
                    intent.putExtra("page","0");
                    intent.putExtra("way", way);
                    intent.putExtra("price", price);
                    intent.putExtra("number", number);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    // Finishing means back navigation skips this screen; falg is left true because
                    // the screen is closing.
                    finish();
                }else{
                    ToastUtil.showToast(result.getMsg(),WithdrawActivity.withdrawActivity);
                    Log.e("---", "onError: "+result.getMsg() );
                    // Reset only here and in onError, so a rejected or failed request can be tried
                    // again.
                    falg = false;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("---", "onError: "+ex.toString() );
                ToastUtil.showToast("服务器异常，请稍后再试", WithdrawActivity.withdrawActivity);
                falg = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The chosen card, set by the list match or by selectCard, and read by withdraw() when way is
     * "3".
     */
    private String cardNum;
    private String cardName;

    /**
     * RecyclerView--选择银行卡
     */
    public void selectCard(ListCard cardBean,int position) {
        cardNum = cardBean.getCardNumber();
        cardName = cardBean.getName();
        for (int i = 0; i < mList.size(); i++) {
            if(position == i ){
                mList.get(position).setSelected(1);
            }else{
                mList.get(i).setSelected(0);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles GET_SUCCESS by clearing both inputs and refilling them from the last record when its
     * method is Alipay or WeChat and it holds a number; for bank cards the inputs stay empty,
     * since the card list does the preselection.
     */
    private Handler mHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SUCCESS:
                    //首次进来默认为空
                    etName.setText("");
                    etAccount.setText("");
                    if("1".equals(mWay)){//支付宝
                        if(numberStr!=null&&!"".equals(numberStr)){
                            etName.setText(""+nameStr);
                            etAccount.setText(""+numberStr);
                        }
                    }else if("2".equals(mWay)){//微信
                        if(numberStr!=null&&!"".equals(numberStr)){
                            etName.setText(""+nameStr);
                            etAccount.setText(""+numberStr);
                        }
                    }else if("3".equals(mWay)){//银行卡

                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
}
