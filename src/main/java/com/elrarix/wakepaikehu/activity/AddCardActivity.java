/*
 * Lets the signed-in user add a bank card. The user picks a bank from a bottom popup list filled
 * from the server, and requests an SMS code that starts a 60-second resend countdown. After local
 * checks, the form, the chosen bank id and the user's mid are posted, and the screen closes when
 * the server returns ret 1. The fields name, account, phone and code are filled by check or
 * checkPhone just before the requests that send them, and bankName and cardId are filled by the
 * popup's list.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.BankAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Card;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.bean.ret.CardRet;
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

@ContentView(R.layout.activity_add_card)
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This activity, used as the context for toasts and the bank adapter; it hides the inherited
     * context field.
     */
    private Context context = this;
    @ViewInject(R.id.a_back)
    private ImageView ivBack;
    @ViewInject(R.id.rl_all)
    private RelativeLayout rlAll;
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.et_account)
    private EditText etAccount;
    @ViewInject(R.id.et_bank)
    private TextView etBank;
    @ViewInject(R.id.tv_send_code)
    private TextView tvSendCode;
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_code)
    private EditText etCode;
    @ViewInject(R.id.tv_add_card)
    private TextView tvAddCard;

    /**
     * Form values trimmed by check and checkPhone; they are read only by the requests sent after
     * those checks pass.
     */
    private String name;
    private String account;
    private String bank;
    private String phone;
    private String code;
    private String shopid;
    /**
     * The bank id and name are set when a popup row is tapped and keep their last value until
     * another row is tapped.
     */
    private String bankId;
    private String bankName;
    private String cardId;
    private PopupWindow popupWindow;
    private List<Card> data=new ArrayList<Card>();
    private BankAdapter bankAdapter;
    /**
     * Position of the last tapped bank row, stored before notifyDataSetChanged redraws the list.
     */
    public static int select_item;
    /**
     * Member id of the current user, set in loadUser and sent as mid by addCard.
     */
    private int mid;
    private User user;
    private int typeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the base class injects the layout and views there;
        // before that, a_title is null.
        a_title.setText("添加银行卡");
        loadUser();
        setListView();
        setEvent();
    }

    private void setListView() {
        // The adapter starts with the empty data list and is refilled by getCardName each time the
        // bank popup opens.
        bankAdapter = new BankAdapter(context,data);

    }


    private void setEvent() {
        tvSendCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvAddCard.setOnClickListener(this);
        etBank.setOnClickListener(this);
    }

    /**
     * Reads the user from the application object; mid is later sent by addCard.
     */
    private void loadUser() {
        user = ((Myapplication) getApplication())
                .getCurrentUser();
        mid = user.getMid();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Builds or reuses the popup, shows it at the bottom of the root layout, then loads
            // the bank list into the adapter it displays.
            case R.id.et_bank:
                createDialog();
                popupWindow.showAtLocation(rlAll, Gravity.BOTTOM, 0, 0);
                getCardName();
                break;
            case R.id.tv_send_code:
                if(checkPhone()){
                    sendCode();
                }
                break;
            case R.id.tv_add_card:
                if(check()){
                    addCard();
                }
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }



    /**
     * The PopupWindow is created only on the first call and is kept afterwards. Each call inflates
     * a fresh view, looks up its title, buttons and three lists, hides the second and third lists,
     * and binds the bank adapter and click handlers on that view.
     */
    private void createDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_location, null);
        final TextView textView = (TextView) view.findViewById(R.id.adress_title_title);
        textView.setText("选择银行");
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A fully transparent background, together with outside-touchable, lets a tap outside
            // the popup dismiss it.
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        ListView list1 = (ListView) view.findViewById(R.id.list1);
        ListView list2 = (ListView) view.findViewById(R.id.list2);
        ListView list3 = (ListView) view.findViewById(R.id.list3);
        list2.setVisibility(View.GONE);
        list3.setVisibility(View.GONE);
        list1.setAdapter(bankAdapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the position, redraws the list, and keeps the tapped Card's name and id
                // for the OK button.
                select_item = position;
                bankAdapter.notifyDataSetChanged();
                Card card = (Card) parent.getAdapter().getItem(position);
                bankName= card.getName();
                cardId= card.getId();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK needs a bank picked in this or an earlier opening; it then copies the name
                // into the bank field and closes the popup.
                if(bankName == null || cardId == null){
                    ToastUtil.toast("请选择区域",context);
                }else {
                    etBank.setText(bankName);
                    if (popupWindow != null){
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Created with the activity on the main thread, so the posted countdown runs on the UI thread
     * and can touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Seconds left before a new code may be requested; it is reset to 60 when the countdown ends.
     */
    private int mDate=60;
    // Counts down the resend delay once per second, then re-enables the button
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: countdown shows "60秒", and each tick lowers mDate and shows 59 down to 0.
            // The tick after 0 makes it -1, restores the button text and clickability, and sets
            // mDate back to 60.
            mDate--;
            if (mDate >= 0) {
                tvSendCode.setText(mDate + "秒");
                mHandler.postDelayed(this, 1000);
                tvSendCode.setClickable(false);
            } else {
                tvSendCode.setText("立即获取");
                tvSendCode.setClickable(true);
                mDate=60;
            }
        }
    };

    /**
     * Posts the phone number read by checkPhone. A ret of 1 starts the countdown; any other ret
     * only restores the button text.
     */
    private void sendCode() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/sendmobilecode/YOUR_API_KEY/1/");
        params.addParameter("identity", 1);
        params.addParameter("mobile", phone);
        params.addParameter("source",2);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(BannerRet result) {
                ToastUtil.showToast(result.getMsg()+result.getRet(),context);
                if(result.getRet()!=1){
                    tvSendCode.setText("立即获取");
                }else{
                    countdown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("服务器异常，请稍后再试",context);
                // After a failed request the button is made clickable again so the user can retry.
                tvSendCode.setText("立即获取");
                tvSendCode.setClickable(true);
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
     * Shows the full count at once and disables the button; the runnable then ticks once per
     * second.
     */
    private void countdown() {
        tvSendCode.setText(mDate + "秒");
        tvSendCode.setClickable(false);
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Sends mid, the form fields, the picked bank id and the SMS code. A ret of 1 shows the
     * message and closes the screen; any other ret only shows the message, so the form stays
     * filled.
     */
    private void addCard() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/addMyCardtest/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("cardholder", name);
        params.addParameter("cardNumber", account);
        // cardId comes from the popup list, not from the bank text field.
        params.addParameter("bank_id", cardId);
        params.addParameter("type",1);
        params.addParameter("source",2);
        params.addParameter("mobile", phone);
        params.addParameter("verify_code", code);

        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
              if(result.getRet()==1){
                  ToastUtil.showToast(result.getMsg(),AddCardActivity.this);
                  finish();
              }else{
                  ToastUtil.showToast(result.getMsg(),AddCardActivity.this);
              }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请检查网络连接",AddCardActivity.this);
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
     * Reads every field, then checks name, card number, phone and code in that order; the first
     * failure shows its message and returns false.
     */
    private boolean check() {
         name = etName.getText().toString().trim();
         account = etAccount.getText().toString().trim();
         bank = etBank.getText().toString().trim();
         phone = etPhone.getText().toString().trim();
         code = etCode.getText().toString().trim();
        if("".equals(name)){
            ToastUtil.toast("请输入持卡人姓名",context);
            return false;
        }else if(account.length()<16){
            ToastUtil.toast("请输入正确的卡号",context);
            return false;
        }else if(!checkPhone()){
            return false;
        }else if("".equals(code)){
            ToastUtil.toast("请输入验证码",context);
            return false;
        }
        return true;
    }

    /**
     * Also used alone before sending a code. The trimmed phone must be non-empty and exactly 11
     * characters, so 10 or 12 characters are rejected.
     */
    private boolean checkPhone() {
        phone = etPhone.getText().toString().trim();
        if("".equals(phone)){
            ToastUtil.showToast("请输入手机号",context);
            return false;
        }else if(phone.length()!=11){
            ToastUtil.toast("号码格式不正确",context);
            return false;
        }
        return true;
    }

    /**
     * Fetches the bank list. On ret 1 the adapter is cleared and refilled with the returned cards;
     * on any other ret only the server message is shown.
     */
    public void getCardName(){
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getBankList/YOUR_API_KEY/1/");
        x.http().post(params, new Callback.CommonCallback<CardRet>() {
            @Override
            public void onSuccess(CardRet result) {
                if(result.getRet()==1){
                    data = result.getData();
                    bankAdapter.clear();
                    bankAdapter.addAll(data);
                    bankAdapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showToast(result.getMsg(),AddCardActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请检查网络连接",AddCardActivity.this);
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
