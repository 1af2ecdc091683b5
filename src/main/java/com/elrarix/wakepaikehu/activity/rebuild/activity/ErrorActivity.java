/*
 * Lets a signed-in user report errors about one shop, whose id arrives in the "shopid" Intent
 * extra, and posts the report to the server's addShopError endpoint. Six switches each show or
 * hide a section of checkboxes, text fields or a picked-shop list, and switching one off clears
 * its inputs. Tapping submit runs check(), which turns the switch and checkbox states into error
 * codes and reads the text fields into fields; only if check() passes does submitError() send
 * them. Shops for the repeat section come back one at a time from ShopRepeatActivity through
 * onActivityResult and collect in mShopList.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.ShopErrorRepeatAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.ShopResultBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the listener for all six switches and for the back, submit and repeat-shop picker
 * clicks, telling them apart by view id.
 */
public class ErrorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView tvSubmit;
    private TextView tvTitle;
    private ImageView ivBack;
    private SwitchCompat switch1;
    private CheckBox cb11;
    private CheckBox cb12;
    private CheckBox cb13;
    private SwitchCompat switch2;
    private EditText et21;
    private SwitchCompat switch3;
    private EditText et31;
    private SwitchCompat switch4;
    private CheckBox cb41;
    private CheckBox cb42;
    private CheckBox cb43;
    private SwitchCompat switch5;
    private TextView tv51;
    private RecyclerView rv51;
    private SwitchCompat switch6;
    private EditText et61;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private LinearLayout ll4;
    private LinearLayout ll5;
    private LinearLayout ll6;
    private ShopErrorRepeatAdapter shopRepeatAdapter;
    /**
     * Twelve error-code slots: slot i holds the code i + 1 as a string when its item is chosen and
     * "0" when not, so slot 0 is "1" and slot 11 is "12"; check() rewrites them on each submit.
     */
    String[] select = new String[12];
    private String shopid; //店铺ID
    /**
     * Comma-joined codes of every non-"0" slot of select, built by check() and sent as error_ids.
     */
    private String errorIds; //选中项的ID
    private String errorTel; //错误电话
    private String errorTime; //错误时间
    /**
     * Comma-joined ids of the shops in mShopList, built by check() only while switch 5 is on,
     * otherwise empty.
     */
    private String repeatShop; //重复店铺的ID
    /**
     * Picked repeat shops, shared with the adapter built in setRecyclerView(); onActivityResult
     * appends, and turning switch 5 off clears.
     */
    private List<ShopResultBean> mShopList = new ArrayList<>();
    /**
     * Stays 0 until a current user is found, and that value is what submitError() sends otherwise.
     */
    private int mid; //用户id
    private String otherError; //其他错误

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are looked up before anything that uses them: setEvent() and setRecyclerView()
        // both dereference the fields findViews() fills, and since all of this runs on every
        // resume, the views are re-found and a fresh adapter is built each time.
        findViews();
        getData();
        setHeader();
        setEvent();
        setRecyclerView();
    }

    private void setRecyclerView() {
        rv51.setLayoutManager(new LinearLayoutManager(context));

        // The adapter is built over mShopList, which survives resumes, so shops picked before a
        // resume are still shown.
        shopRepeatAdapter = new ShopErrorRepeatAdapter(context, mShopList);
        rv51.setAdapter(shopRepeatAdapter);

    }

    private void getData() {
        User user = ((Myapplication) getApplication()).getCurrentUser();
        // With no current user the login screen is opened, but this screen stays, mid keeps its
        // old value and shopid is still read below.
        if (user != null) {
            mid = user.getMid();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        shopid = getIntent().getStringExtra("shopid");
    }

    private void setHeader() {
        tvTitle.setText("店铺报错");
    }

    private void setEvent() {
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tv51.setOnClickListener(this);
        switch1.setOnCheckedChangeListener(this);
        switch2.setOnCheckedChangeListener(this);
        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);
        switch5.setOnCheckedChangeListener(this);
        switch6.setOnCheckedChangeListener(this);
    }

    private void findViews() {
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvTitle = (TextView) findViewById(R.id.a_title);
        ivBack = (ImageView) findViewById(R.id.a_back);
        switch1 = (SwitchCompat) findViewById(R.id.switch_1);
        cb11 = (CheckBox) findViewById(R.id.cb_1_1);
        cb12 = (CheckBox) findViewById(R.id.cb_1_2);
        cb13 = (CheckBox) findViewById(R.id.cb_1_3);
        switch2 = (SwitchCompat) findViewById(R.id.switch_2);
        et21 = (EditText) findViewById(R.id.et_2_1);
        switch3 = (SwitchCompat) findViewById(R.id.switch_3);
        et31 = (EditText) findViewById(R.id.et_3_1);
        switch4 = (SwitchCompat) findViewById(R.id.switch_4);
        cb41 = (CheckBox) findViewById(R.id.cb_4_1);
        cb42 = (CheckBox) findViewById(R.id.cb_4_2);
        cb43 = (CheckBox) findViewById(R.id.cb_4_3);
        switch5 = (SwitchCompat) findViewById(R.id.switch_5);
        tv51 = (TextView) findViewById(R.id.tv_5_1);
        switch6 = (SwitchCompat) findViewById(R.id.switch_6);
        et61 = (EditText) findViewById(R.id.et_6_1);
        ll1 = (LinearLayout) findViewById(R.id.ll_1);
        ll2 = (LinearLayout) findViewById(R.id.ll_2);
        ll3 = (LinearLayout) findViewById(R.id.ll_3);
        ll4 = (LinearLayout) findViewById(R.id.ll_4);
        ll5 = (LinearLayout) findViewById(R.id.ll_5);
        ll6 = (LinearLayout) findViewById(R.id.ll_6);
        rv51 = (RecyclerView) findViewById(R.id.rv_5_1);
    }


    /**
     * Only the six switches are registered here, so the setChecked(false) calls on the checkboxes
     * below do not come back into this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_1:
                if (isChecked) {
                    ll1.setVisibility(View.VISIBLE);
                } else {
                    // Hiding a section also unchecks its three boxes, so a switched-off section
                    // cannot leave codes behind for check().
                    ll1.setVisibility(View.GONE);
                    cb11.setChecked(false);
                    cb12.setChecked(false);
                    cb13.setChecked(false);
                }
                break;
            case R.id.switch_2:
                if (isChecked) {
                    ll2.setVisibility(View.VISIBLE);
                } else {
                    ll2.setVisibility(View.GONE);
                    et21.setText("");
                }
                break;
            case R.id.switch_3:
                if (isChecked) {
                    ll3.setVisibility(View.VISIBLE);
                } else {
                    ll3.setVisibility(View.GONE);
                    et31.setText("");
                }
                break;
            case R.id.switch_4:
                if (isChecked) {
                    ll4.setVisibility(View.VISIBLE);
                } else {
                    ll4.setVisibility(View.GONE);
                    cb41.setChecked(false);
                    cb42.setChecked(false);
                    cb43.setChecked(false);
                }
                break;
            case R.id.switch_5:
                if (isChecked) {
                    ll5.setVisibility(View.VISIBLE);
                    // Each time the section opens, the list gets a new LinearLayoutManager in
                    // place of the one set in setRecyclerView().
                    rv51.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    ll5.setVisibility(View.GONE);
                    // Dropping the picked shops here relies on shopRepeatAdapter already existing,
                    // which setRecyclerView() in onResume() ensures before any user toggle.
                    repeatShop = "";
                    mShopList.clear();
                    shopRepeatAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.switch_6:
                if (isChecked) {
                    ll6.setVisibility(View.VISIBLE);
                } else {
                    ll6.setVisibility(View.GONE);
                    et61.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.tv_submit:
                // Nothing is sent when check() returns false; it has already shown the reason as a
                // toast.
                if (check()) {
                    submitError();
                }
                break;
            case R.id.tv_5_1:
                Intent intent = new Intent(context, ShopRepeatActivity.class);
                // Request code 1 is the one onActivityResult matches to add the picked shop.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Fills select, errorTel, errorTime, repeatShop, otherError and errorIds for submitError().
     * Returns false, after a toast, if switch 5 is on with no picked shops, if switch 6 is on with
     * blank text, or if every slot ends up "0". The early returns happen before errorIds is
     * rebuilt, but submit does not run then.
     */
    private boolean check() {
        if (switch1.isChecked()) {
            select[0] = "1";
            if (cb11.isChecked()) {
                select[1] = "2";
            } else {
                select[1] = "0";
            }
            if (cb12.isChecked()) {
                select[2] = "3";
            } else {
                select[2] = "0";
            }
            if (cb13.isChecked()) {
                select[3] = "4";
            } else {
                select[3] = "0";
            }
        } else {
            select[0] = "0";
            select[1] = "0";
            select[2] = "0";
            select[3] = "0";
        }

        //电话错
        if (switch2.isChecked()) {
            select[4] = "5";
            // The phone field is read whether or not its switch is on; switching a section off
            // clears its field, so after such a toggle the value sent is empty.
            errorTel = et21.getText().toString().trim();
        } else {
            errorTel = et21.getText().toString().trim();
            select[4] = "0";
        }
        //时间错
        if (switch3.isChecked()) {
            select[5] = "6";
            errorTime = et31.getText().toString().trim();
        } else {
            select[5] = "0";
            errorTime = et31.getText().toString().trim();
        }
        if (switch4.isChecked()) {
            select[6] = "7";
            if (cb41.isChecked()) {
                select[7] = "8";
            } else {
                select[7] = "0";
            }
            if (cb42.isChecked()) {
                select[8] = "9";
            } else {
                select[8] = "0";
            }
            if (cb43.isChecked()) {
                select[9] = "10";
            } else {
                select[9] = "0";
            }
        } else {
            select[6] = "0";
            select[7] = "0";
            select[8] = "0";
            select[9] = "0";
        }

        //重复店铺
        if (switch5.isChecked()) {
            select[10] = "11";
            // Joins ids with a comma after every id but the last, so ids "a" and "b" give "a,b",
            // and an empty list gives "".
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < mShopList.size(); i++) {
                if (mShopList.size() == i + 1) {
                    stringBuilder.append(mShopList.get(i).getId());
                } else {
                    stringBuilder.append(mShopList.get(i).getId()).append(",");
                }
            }
            repeatShop = String.valueOf(stringBuilder);
            if ("".equals(repeatShop) || repeatShop == null) {
                ToastUtil.toast("重复店铺不能为空！", context);
                return false;
            }
        } else {
            select[10] = "0";
            repeatShop = "";
        }
        //其他错误
        if (switch6.isChecked()) {
            select[11] = "12";
            otherError = et61.getText().toString().trim();
            if ("".equals(otherError) || otherError == null) {
                ToastUtil.toast("请填写其他信息！", context);
                return false;
            }
        } else {
            select[11] = "0";
            otherError = et61.getText().toString().trim();
        }
        // Walks all twelve slots in order and appends each non-"0" code followed by a comma,
        // counting them in num.
        StringBuilder stringBuilder = new StringBuilder("");
        int num = 0; //select[]的有值个数
        for (int i = 0; i < select.length; i++) {
            if (!"0".equals(select[i])) {
                num++;
                stringBuilder.append(select[i]).append(",");
            }
        }
        errorIds = String.valueOf(stringBuilder);
        // Removes the trailing comma: with switch 1 plus its second box and switch 6 on, the
        // builder holds "1,3,12," and this gives "1,3,12"; with nothing chosen there is no comma
        // and errorIds stays "".
        int index = errorIds.lastIndexOf(",");
        if (index != -1) {
            errorIds = errorIds.substring(0, index) + errorIds.substring(index + 1, errorIds.length());
        }
        boolean flag;
        // Only zero codes chosen is rejected; any one switch on is enough, since each switch sets
        // its own code.
        if (num != 0) {
            flag = true;
        } else {
            ToastUtil.toast("请选择错误信息", context);
            flag = false;
        }
        return flag;
    }

    private void submitError() {
        // Every collected value is sent, including empty ones for switched-off sections, alongside
        // the shop id and mid.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/addShopError/YOUR_API_KEY/1/");
        params.addParameter("shop_id", shopid);
        params.addParameter("error_ids", errorIds);
        params.addParameter("error_tel", errorTel);
        params.addParameter("error_time", errorTime);
        params.addParameter("repeat_shop", repeatShop);
        params.addParameter("other_error", otherError);
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
                Log.e("success", "onSuccess: " + result.getRet() + result.getMsg());
                // Both outcomes show the server's message and close the screen, so a rejected
                // report is not left open to edit.
                if (result.getRet() == 1) {
                    ToastUtil.toast(result.getMsg(), context);
                    finish();
                } else {
                    ToastUtil.toast(result.getMsg(), context);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast and logs, leaving the screen and its inputs
                // as they were.
                ToastUtil.toast("错误", context);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are handled, and resultCode is not examined.
        if (requestCode == 1) {
            try {
                // If the picker returns no Intent, this call throws and the catch below logs it,
                // leaving mShopList unchanged.
                String shopId = data.getStringExtra("shopId");
                String shopName = data.getStringExtra("shopName");
                String shopAddress = data.getStringExtra("shopAddress");
                String shopLogo = data.getStringExtra("shopLogo");
                // A shop is added only when neither its id nor its name is an empty string;
                // picking the same shop again adds a second entry, so its id then appears twice in
                // repeatShop.
                if (!"".equals(shopId) && !"".equals(shopName)) {
                    ShopResultBean shopResultBean = new ShopResultBean();
                    shopResultBean.setId(shopId);
                    shopResultBean.setTitle(shopName);
                    shopResultBean.setAddress(shopAddress);
                    shopResultBean.setLogo(shopLogo);
                    mShopList.add(shopResultBean);
                    shopRepeatAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
