/*
 * Lists the current member's exchange vouchers. onCreate hides the no-data panel and reads the
 * member id, then init binds an empty adapter and posts one request for page 1 with up to 400
 * vouchers. A ret 0 reply shows the no-data panel, and a ret 1 reply fills the adapter with the
 * vouchers reordered by status.
 */
package com.elrarix.wakepaikehu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.MyVoucherAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.Voucher;
import com.elrarix.wakepaikehu.bean.ret.VoucherRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_voucher2)
public class MyVoucherActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.my_voucher_list)
    private ListView my_voucher_list;

    @ViewInject(R.id.my_voucher_wu)
    private LinearLayout my_voucher_wu;

    private MyVoucherAdapter myVoucherAdapter;

    /**
     * Handed to the adapter, and also used during the split to collect the vouchers whose status
     * is not 1.
     */
    private List<Voucher> voucherList;

    private int mid;

    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("我的兑换券");
        my_voucher_wu.setVisibility(View.GONE);
        mid = ((Myapplication) this.getApplication()).getCurrentUser().getMid();
        init();
    }

    private void init() {
        voucherList = new ArrayList<>();
        myVoucherAdapter = new MyVoucherAdapter(this, R.layout.my_voucher_list, voucherList);
        my_voucher_list.setAdapter(myVoucherAdapter);

        String url = Config.PREFIX + "/?api/getDHJListBymid/0d5af69794d4646e15b6676777f997/1/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);
        params.addParameter("pages", 1);
        // The screen makes no further page requests, so only this one page of up to 400 is shown.
        params.addParameter("showNum", 400);
        x.http().post(params, new Callback.CommonCallback<VoucherRet>() {
            @Override
            public void onSuccess(VoucherRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyVoucherActivity.this);
                    return;
                }

                // Only ret 0 and ret 1 are handled. Any other code changes nothing on screen.
                if (result.getRet() == 0) {
                    my_voucher_wu.setVisibility(View.VISIBLE);
                } else if (result.getRet() == 1) {
                    my_voucher_wu.setVisibility(View.GONE);
                    List<Voucher> vouchers = result.getData();
                    // Vouchers with status 1 are listed first, the rest after them
                    List<Voucher> list = new ArrayList<>();
                    // Example: statuses [0, 1, 2, 1] for v1 to v4 put v2 and v4 in list and v1 and
                    // v3 in voucherList. The append below then gives [v2, v4, v1, v3], and each
                    // group keeps its server order.
                    for (int i = 0; i < vouchers.size(); i ++) {
                        if (vouchers.get(i).getStatus() != 1) {
                            voucherList.add(vouchers.get(i));
                        } else {
                            list.add(vouchers.get(i));
                        }
                    }
                    // The combined order is built before the adapter is cleared, so the rows it
                    // adds come from this reply.
                    list.addAll(voucherList);

                    myVoucherAdapter.clear();
                    myVoucherAdapter.addAll(list);
                    myVoucherAdapter.notifyDataSetChanged();

                }
            }

            // Errors and cancellations show no toast, and the list stays as it was.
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
     * Only the back button is bound, and it closes the screen.
     */
    @Event({R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
        }
    }


}
