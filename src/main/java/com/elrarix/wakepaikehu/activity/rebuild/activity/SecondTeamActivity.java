/*
 * Lists the first-level subordinates of one member on a screen titled as that member's
 * second-level members. onCreate reads the member id, name and count from the Intent, binds
 * MyReferralsAdapter to the list and posts one request for up to 100 entries. The reply either
 * fills the adapter or shows the empty placeholder. A SHOW_TWO message sent to mHandler swaps the
 * adapter's contents for the list it carries, and the header's share link opens ShareActivity.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.ShareActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyTeamAndNum;
import com.elrarix.wakepaikehu.adapter.MyReferralsAdapter;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.elrarix.wakepaikehu.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SecondTeamActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private NoScrollListView myReferralsList;
    private LinearLayout myReferralsWu;
    private TextView myReferralsOne;
    private LinearLayout llNav;
    private TextView myReferralsTwo;
    private View myReferralsOneView1;
    private View myReferralsTwoView2;
    private TextView tvTitle;
    private TextView handle;

    /**
     * Backing list given to the adapter when it is created; getMyTeam later reassigns this field
     * to the reply's data.
     */
    private List<MyTeamAndNum.TeamAndNum> referralsList = new ArrayList<>();
    private MyReferralsAdapter myReferralsAdapter;
    private String mName;
    private String mNum;
    private List<MyTeamAndNum.TeamAndNum> twoList = new ArrayList<>();
    private static final int SHOW_TWO = 1;
    /**
     * Member whose subordinates are fetched; it is 0 when the Intent has no "id" extra.
     */
    private int mId;
    private RelativeLayout myReferralsOneTitle;
    private RelativeLayout myReferralsTwoTitle;

    /**
     * On SHOW_TWO, msg.obj must be a list of TeamAndNum; it is stored in twoList and shown by
     * showTwo.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TWO:
                    twoList = (List<MyTeamAndNum.TeamAndNum>) msg.obj;
                    showTwo();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.a_title);
        handle = (TextView) findViewById(R.id.handle);
        ivBack = (ImageView) findViewById(R.id.a_back);
        myReferralsList = (NoScrollListView) findViewById(R.id.my_referrals_list);
        myReferralsWu = (LinearLayout) findViewById(R.id.my_referrals_wu);
        llNav = (LinearLayout) findViewById(R.id.ll_nav);
        // The ll_nav bar from the layout is hidden on this screen.
        llNav.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referrals);
        // findViews must run before getData, which binds the adapter to the list view, and
        // getDataFromIntent must run before getData so that mId is set for the request.
        findViews();
        getDataFromIntent();
        getData();
        setHeader();
        setEvent();
    }

    private void getData() {
        myReferralsAdapter = new MyReferralsAdapter(this,R.layout.my_referrals_list,referralsList);
        myReferralsList.setAdapter(myReferralsAdapter);
        getMyTeam();
    }

    private void getMyTeam() {

        // Asks for page 1 with page size 100 at level 1 and countnext 0, so at most 100 entries
        // are requested and no further page is fetched.
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getsubordinatelist/API_KEY_PLACEHOLDER/1/");
        params.addParameter("mid",mId);
        params.addParameter("page",1);
        params.addParameter("pagesize",100);
        params.addParameter("level",1);
        params.addParameter("countnext",0);

        x.http().post(params, new Callback.CommonCallback<MyTeamAndNum>() {
            @Override
            public void onSuccess(MyTeamAndNum result) {
                if(result!=null){
                    Log.e("list", "onSuccess: "+result.getData().size());
                }
                // A null reply and a network error both show the same connection-failure toast.
                // Ret 0 and ret 1 with no data both show the empty placeholder, and the latter
                // also clears the adapter.
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SecondTeamActivity.this);
                }else{
                    if(result.getRet()==0){

                        myReferralsWu.setVisibility(View.VISIBLE);

                    }else if(result.getRet()==1){
                        if(result.getData().size()==0){
                            myReferralsWu.setVisibility(View.VISIBLE);
                            myReferralsAdapter.clear();
                            myReferralsAdapter.notifyDataSetChanged();

                        }else {
                            myReferralsWu.setVisibility(View.GONE);
                            myReferralsList.setVisibility(View.VISIBLE);
                            // Replaces the adapter's contents with the new data and redraws the
                            // list.
                            referralsList = result.getData();
                            myReferralsAdapter.clear();
                            myReferralsAdapter.addAll(referralsList);
                            myReferralsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",SecondTeamActivity.this);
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
     * Replaces whatever the adapter shows with twoList.
     */
    private void showTwo() {
        myReferralsAdapter.clear();
        myReferralsAdapter.addAll(twoList);
        myReferralsAdapter.notifyDataSetChanged();
    }

    private void setHeader() {
        // The title shows the name, then the count in brackets; a missing extra shows as "null".
        tvTitle.setText(mName+"的二级会员("+mNum+")");
        handle.setText("分享");
        handle.setTextSize(16);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setEvent() {
        ivBack.setOnClickListener(this);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        mId = intent.getIntExtra("id",0);
        mName = intent.getStringExtra("name");
        mNum = intent.getStringExtra("num");
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered here; the share text has its own listener in
        // setHeader.
        switch (v.getId()){
            case R.id.a_back:
                finish();
                break;
        }
    }
}
