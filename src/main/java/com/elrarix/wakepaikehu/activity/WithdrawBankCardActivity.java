/*
 * Collects a withdrawal request for one of three payout methods and posts it to the server.
 * onCreate reads the "make" extra into way, shows only the matching input section and caches the
 * current user's mid. The same way value later picks which submit method runs and is sent as the
 * "way" parameter. onResume attaches watchers that limit the amount fields to two decimals. Each
 * submit method checks its fields in order, posts askForDrawMoney with type 2, and on success
 * closes both this screen and WithdrawActivity.withdrawActivity. The falg field blocks repeat
 * submits until a failure clears it, and onActivityResult loads card details for a returned index.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.ListCardRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_withdraw_bank_card)
public class WithdrawBankCardActivity extends BaseActivity{
    @ViewInject(R.id.a_title)
    private TextView a_title;
    /**
     * Shop id from the "shopid" extra, sent only with the card list request in init.
     */
    private String shopid;
    private String text;
    /**
     * Payout method from the "make" extra: "1" zhifubao, "2" weixin, "3" card; it drives both
     * section visibility and the onClick dispatch.
     */
    private String way;
    @ViewInject(R.id.withdraw_bank_zhifubao)
    private LinearLayout withdraw_bank_zhifubao;
    @ViewInject(R.id.withdraw_bank_weixin)
    private LinearLayout withdraw_bank_weixin;
    @ViewInject(R.id.withdraw_bank_card)
    private LinearLayout withdraw_bank_card;
    private User user;
    private int mid;
    @ViewInject(R.id.withdraw_bank_zhifubao_name)
    private EditText withdraw_bank_zhifubao_name;
    @ViewInject(R.id.withdraw_bank_zhifubao_number)
    private EditText withdraw_bank_zhifubao_number;
    @ViewInject(R.id.withdraw_bank_zhifubao_money)
    private EditText withdraw_bank_zhifubao_money;
    @ViewInject(R.id.withdraw_bank_weixin_name)
    private EditText withdraw_bank_weixin_name;
    @ViewInject(R.id.withdraw_bank_weixin_number)
    private EditText withdraw_bank_weixin_number;
    @ViewInject(R.id.withdraw_bank_weixin_money)
    private EditText withdraw_bank_weixin_money;
    private String zhiname;
    private String zhinumber;
    private String zhiMoney;
    private String weiname;
    private String weinumber;
    private String weiMoney;
    /**
     * Set to true when a submit starts; reset to false on an empty field, a server ret other than
     * 1, or a network error. After a successful submit it stays true because the screen finishes.
     */
    private boolean falg;
    private String cardMoney;
    private String cardName;
    private String cardBank;
    private String bankName;
    private String cardNumber;
    @ViewInject(R.id.withdraw_bank_card_money)
    private EditText withdraw_bank_card_money;
    @ViewInject(R.id.withdraw_bank_card_names)
    private EditText withdraw_bank_card_names;
    @ViewInject(R.id.withdraw_bank_card_bank)
    private EditText withdraw_bank_card_bank;
    @ViewInject(R.id.withdraw_bank_card_bank_name)
    private EditText withdraw_bank_card_bank_name;
    @ViewInject(R.id.withdraw_bank_card_bank_number)
    private EditText withdraw_bank_card_bank_number;
    /**
     * Request code that onActivityResult must see before it reads the "index" extra.
     */
    private static  int RESOURCE=1;
    @ViewInject(R.id.withdraw_bank_card_name)
    private TextView withdraw_bank_card_name;
    @ViewInject(R.id.withdraw_bank_card_edit)
    private EditText withdraw_bank_card_edit;
    @ViewInject(R.id.withdraw_bank_list_details)
    private TextView withdraw_bank_list_details;
    @ViewInject(R.id.withdraw_bank_card_tubiao)
    private ImageView withdraw_bank_card_tubiao;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Position in the card list returned by init, 0 until onActivityResult supplies one.
     */
    private int index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        text = intent.getStringExtra("text");
        way = intent.getStringExtra("make");
        a_title.setText(text);
        // Only one of the three sections stays visible; a way value outside "1" to "3" matches no
        // branch and leaves the layout's own visibility.
        if ("1".equals(way)) {
            withdraw_bank_zhifubao.setVisibility(View.VISIBLE);
            withdraw_bank_weixin.setVisibility(View.GONE);
            withdraw_bank_card.setVisibility(View.GONE);
        } else if ("2".equals(way)) {
            withdraw_bank_zhifubao.setVisibility(View.GONE);
            withdraw_bank_weixin.setVisibility(View.VISIBLE);
            withdraw_bank_card.setVisibility(View.GONE);
        } else if ("3".equals(way)) {
            withdraw_bank_zhifubao.setVisibility(View.GONE);
            withdraw_bank_weixin.setVisibility(View.GONE);
            withdraw_bank_card.setVisibility(View.VISIBLE);
        }
        // mid is read once here and sent as "mid" or "id" in every request this screen makes.
        user = ((Myapplication) getApplication()).getCurrentUser();
        mid = user.getMid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the watchers are attached each time the screen comes back to
        // the foreground.
        listent();
    }
    //监听文本
    private void listent() {
        withdraw_bank_card_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Keeps at most two digits after the first dot. For "12.345", posDot is 2 and
                // 6-2-1 = 3 > 2, so delete(5,6) drops the '5' and leaves "12.34".
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // -1 means no dot and 0 means the text starts with a dot; both return without
                // trimming, so ".123" stays as typed.
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    // Deletes only one character, but the edit fires afterTextChanged again. A
                    // pasted "1.2345" becomes "1.235" and then "1.23".
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
        withdraw_bank_weixin_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Same two-decimal limit as the card amount watcher, applied to the weixin amount
                // field.
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
        withdraw_bank_zhifubao_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Same two-decimal limit, applied to the zhifubao amount field.
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

    }

    //获取银行卡信息
    private void init(final int index) {
        // Fetches the shop's card list for mid and shopid; on ret 1 it shows the logo, name, type
        // and last four digits of the entry at index.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/listShopBankCard/API_KEY_PLACEHOLDER/1/");
        params.addParameter("mid", mid);
        params.addParameter("shopid",shopid);
        x.http().post(params, new Callback.CommonCallback<ListCardRet>() {
            @Override
            public void onSuccess(ListCardRet result) {
                if(result.getRet()==1){
                    // Options keep images on disk only, decode as RGB_565 and round them with a
                    // 360 corner radius.
                    imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
                    options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .considerExifParams(false)
                            .resetViewBeforeLoading(true)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    // An empty logo string skips the image load, so the icon view keeps what it
                    // showed before.
                    if(!"".equals(result.getData().get(index).getLogo())){
                        imageLoader.displayImage(result.getData().get(index).getLogo(), withdraw_bank_card_tubiao, options);
                    }
                    withdraw_bank_card_name.setText(result.getData().get(index).getName());
                    String type="";
                    // Type "1" and "2" get their own labels; any other type leaves the label
                    // empty.
                    if("1".equals(result.getData().get(index).getType())){
                        type="借记卡";
                    }else if("2".equals(result.getData().get(index).getType())){
                        type="信用卡";
                    }
                    String code = result.getData().get(index).getCardNumber();
                    // Takes the last four characters, e.g. "6222021234" gives "1234"; the card
                    // number must have at least four characters.
                    String bankCode = code.substring(code.length()-4);
                    // Builds the detail line as the tail prefix, the four digits, then the type
                    // label.
                    withdraw_bank_list_details.setText("尾号"+bankCode+type);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast text appends the exception's string form to the message.
                ToastUtil.showToast("网络未知错误，请检查网络连接" + ex, WithdrawBankCardActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    //点击事件
    @Event({R.id.a_back,R.id.withdraw_bank_card_sure,R.id.withdraw_bank_card})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.withdraw_bank_card_sure:
                // Only the first tap starts a submit; later taps do nothing while falg is true.
                if (!falg) {
                    falg=true;
                    if ("1".equals(way)) {
                        zhiSure();
                    } else if ("2".equals(way)) {
                        weiSure();
                    } else if ("3".equals(way)) {
                        cardrSure();
                    }
                }
                break;
            default:
                break;
        }
    }

    //提现到银行卡
    private void cardrSure() {
        // Checks amount, holder name, bank, bank name and card number in that order. The first
        // empty field shows its toast, clears falg and stops the submit.
        cardMoney = withdraw_bank_card_money.getText().toString().trim();
        if ("".equals(cardMoney)) {
            ToastUtil.showToast("请填写提现金额", this);
            falg=false;
        }else{
            cardName = withdraw_bank_card_names.getText().toString().trim();
            if ("".equals(cardName)) {
                ToastUtil.showToast("请填写提现人姓名", this);
                falg=false;
            }else{
                cardBank = withdraw_bank_card_bank.getText().toString().trim();
                if ("".equals(cardBank)) {
                    ToastUtil.showToast("请填写开户行", this);
                    falg=false;
                }else{
                    bankName = withdraw_bank_card_bank_name.getText().toString().trim();
                    if ("".equals(bankName)) {
                        ToastUtil.showToast("请填写开户行名称", this);
                        falg=false;
                    }else{
                        cardNumber = withdraw_bank_card_bank_number.getText().toString().trim();
                        if ("".equals(cardNumber)) {
                            ToastUtil.showToast("请填写银行卡号", this);
                            falg=false;
                        }else{
                            // Sends type 2, id = mid, and the entered amount string as price, plus
                            // way, card number, name, bankName and bank.
                            RequestParams params = new RequestParams(Config.PREFIX + "/?api/askForDrawMoney/API_KEY_PLACEHOLDER/1/");
                            params.addParameter("type", 2);
                            params.addParameter("id", mid);
                            params.addParameter("price",cardMoney);
                            params.addParameter("way",way);
                            params.addParameter("number",cardNumber);
                            params.addParameter("name",cardName);
                            params.addParameter("bankName",bankName);
                            params.addParameter("bank",cardBank);
                            x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                                @Override
                                public void onSuccess(ResultRet result) {
                                    if(result.getRet()==1){
                                        ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                        // On ret 1, finishes the WithdrawActivity held in its
                                        // static field, then this screen.
                                        WithdrawActivity.withdrawActivity.finish();
                                        finish();
                                    }else{
                                        ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                        // A server rejection shows the server message and
                                        // re-enables submitting.
                                        falg=false;
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    ToastUtil.showToast("服务器异常，请稍后再试", WithdrawBankCardActivity.this);
                                    // A network or parse error re-enables submitting so the user
                                    // can retry.
                                    falg=false;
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
                }
            }
        }
    }

    //提现到微信
    private void weiSure() {
        // Same flow as cardrSure, but checks only amount, name and weixin number, and sends no
        // bank fields.
        weiMoney = withdraw_bank_weixin_money.getText().toString().trim();
        if ("".equals(weiMoney)) {
            ToastUtil.showToast("请填写提现金额", this);
            falg=false;
        }else{
            weiname = withdraw_bank_weixin_name.getText().toString().trim();
            if ("".equals(weiname)) {
                ToastUtil.showToast("请填写提现人姓名", this);
                falg=false;
            }else{
                weinumber = withdraw_bank_weixin_number.getText().toString().trim();
                if ("".equals(weinumber)) {
                    ToastUtil.showToast("请填写微信号", this);
                    falg=false;
                }else{
                    // The request matches the card submit except that number carries the weixin
                    // number and bankName and bank are absent.
                    RequestParams params = new RequestParams(Config.PREFIX + "/?api/askForDrawMoney/API_KEY_PLACEHOLDER/1/");
                    params.addParameter("type", 2);
                    params.addParameter("id", mid);
                    params.addParameter("price",weiMoney);
                    params.addParameter("way",way);
                    params.addParameter("number",weinumber);
                    params.addParameter("name",weiname);
                    x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                        @Override
                        public void onSuccess(ResultRet result) {
                            if(result.getRet()==1){
                                ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                // On success, closes the WithdrawActivity instance and then this
                                // screen.
                                WithdrawActivity.withdrawActivity.finish();
                                finish();
                            }else{
                                ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                falg=false;
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showToast("服务器异常，请稍后再试", WithdrawBankCardActivity.this);
                            falg=false;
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
        }
    }

    //提现到支付宝
    private void zhiSure() {
        // Same flow as weiSure, using the zhifubao amount, name and account fields.
        zhiMoney = withdraw_bank_zhifubao_money.getText().toString().trim();
        if ("".equals(zhiMoney)) {
            ToastUtil.showToast("请填写提现金额", this);
            falg=false;
        }else{
            zhiname = withdraw_bank_zhifubao_name.getText().toString().trim();
            if ("".equals(zhiname)) {
                ToastUtil.showToast("请填写提现人姓名", this);
                falg=false;
            }else{
                zhinumber = withdraw_bank_zhifubao_number.getText().toString().trim();
                if ("".equals(zhinumber)) {
                    ToastUtil.showToast("请填写支付宝账号", this);
                    falg=false;
                }else{
                    RequestParams params = new RequestParams(Config.PREFIX + "/?api/askForDrawMoney/API_KEY_PLACEHOLDER/1/");
                    params.addParameter("type", 2);
                    params.addParameter("id", mid);
                    params.addParameter("price",zhiMoney);
                    params.addParameter("way",way);
                    params.addParameter("number",zhinumber);
                    params.addParameter("name",zhiname);

                    x.http().post(params, new Callback.CommonCallback<ResultRet>() {
                        @Override
                        public void onSuccess(ResultRet result) {
                            if(result.getRet()==1){
                                ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                // On success, closes the WithdrawActivity instance and then this
                                // screen.
                                WithdrawActivity.withdrawActivity.finish();
                                finish();
                            }else{
                                ToastUtil.showToast(result.getMsg(),WithdrawBankCardActivity.this);
                                falg=false;
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtil.showToast("服务器异常，请稍后再试", WithdrawBankCardActivity.this);
                            falg=false;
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
        }
    }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Acts only on the RESOURCE request code with non-null data; the result code is not
            // checked.
            if(requestCode == RESOURCE&&data!=null) {
                String indexs = data.getStringExtra("index");
                // The "index" extra must hold an integer string; parseInt throws on null or
                // non-numeric text.
                index=Integer.parseInt(indexs);
                init(index);
            }
        }
    }
