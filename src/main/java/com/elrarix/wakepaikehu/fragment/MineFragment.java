/*
 * Shows the personal "mine" screen: avatar, nickname, followed-shop count, VIP shop logo, a score
 * line and team size, plus entries into the account pages. Each onResume reads the current user
 * from the Myapplication instance. When a user exists, it records the mid and calls init, which
 * starts three threads that each post that mid to a server endpoint and fill views from the
 * callback. onViewCreated must run first, because getinfo's callback uses the image loader and
 * display options built there. Clicks go through one annotated handler, which sends logged-out
 * users to the login screen.
 */
package com.elrarix.wakepaikehu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.FollowShopActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MemberCenterActivity;
import com.elrarix.wakepaikehu.activity.MyCardActivity;
import com.elrarix.wakepaikehu.activity.MyCommissionActivity;
import com.elrarix.wakepaikehu.activity.MyDataActivity;
import com.elrarix.wakepaikehu.activity.MyMassageActivity;
import com.elrarix.wakepaikehu.activity.MyReferralsActivity;
import com.elrarix.wakepaikehu.activity.MyVoucherActivity;
import com.elrarix.wakepaikehu.activity.SettingActivity;
import com.elrarix.wakepaikehu.activity.ShareActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.MyErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyTeamNumBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.UserData;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.bean.ret.UserDataRet;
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

@ContentView(R.layout.fragmeent_mine)
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.my_face)
    private ImageView my_face;

    /**
     * Nickname from the last successful profile load, passed to MyDataActivity as the "name"
     * extra; it stays null until that load succeeds.
     */
    private String name;

    @ViewInject(R.id.shop_logo)
    private ImageView shop_logo;

    @ViewInject(R.id.nick_name)
    private TextView nickname;

    @ViewInject(R.id.mine_follow_shop)
    private TextView shopnum;

    @ViewInject(R.id.fragmeent_text)
    private LinearLayout fragmeent_text;

    @ViewInject(R.id.fragmeent_vip)
    private RelativeLayout fragmeent_vip;

    @ViewInject(R.id.tv_wkb)
    private TextView tv_wkb;
    @ViewInject(R.id.tv_team_num)
    private TextView tv_team_num;

    /**
     * Member id sent by all three requests. It is set in onResume from the current user before
     * init runs, and is 0 before any user is seen.
     */
    private int mid;
    private UserData userData;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Set on every onResume; onClick uses it to choose between the target page and the login
     * screen.
     */
    private boolean isLogin = false;

    /**
     * Factory that attaches an empty argument Bundle.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loader and options are built once per view, and getinfo's callback needs both to show
        // the avatar and the VIP shop logo.
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and
        // RoundedBitmapDisplayer(200) rounds corners with a 200-pixel radius, so small square
        // images come out round. The view is cleared before each load so a stale image does not
        // show while the new one loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
    }

    /**
     * Starts the three requests on separate threads, so their responses can arrive in any order.
     * Each response updates different views, so the order does not matter. onResume calls this
     * every time, so returning to the screen reloads everything.
     */
    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getinfo();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getWKB();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getMyTeam();
            }
        }).start();
    }

    // 获取团队人数
    private void getMyTeam() {
        // Posts mid as a form parameter; the endpoint path is fixed and only mid changes from user
        // to user.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/countsubordinate/0d5af69794d4646e15b6676777f997/1/");
        params.addParameter("mid", mid);

        x.http().post(params, new Callback.CommonCallback<MyTeamNumBean>() {
            @Override
            public void onSuccess(MyTeamNumBean result) {
                // A ret of 0 marks failure and shows the server's message; any other value is
                // treated as success.
                if (result.getRet() == 0) {
                    ToastUtil.toast(result.getMsg(), MineFragment.this.getActivity());
                } else {
                    try {
                        // Team size is the sum of two counts sent as strings: total1 "12" and
                        // total2 "3" give "15人". A null or non-numeric count makes Integer.valueOf
                        // throw. The exception is caught and printed, leaving the previous text in
                        // place.
                        String total1Str = result.getData().getTotal1();
                        String total2Str = result.getData().getTotal2();
                        Integer total1Integer = Integer.valueOf(total1Str);
                        Integer total2Integer = Integer.valueOf(total2Str);
                        tv_team_num.setText((total1Integer + total2Integer) + "人");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network errors, cancellation and completion are ignored here and in the other two
            // requests, so each view simply keeps its last content.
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

    private void getWKB() {
        // Fetches the member record for mid to show its score.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/0d5af69794d4646e15b6676777f997/1/");
        params.addParameter("mid", mid);

        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(MemberRet result) {
                if (result.getRet() == 0) {
                    ToastUtil.toast(result.getMsg(), MineFragment.this.getActivity());
                } else {
                    // The score label is made visible only on success, so a failure leaves its
                    // earlier visibility as it was. A score of "80" shows as "80微客币".
                    tv_wkb.setVisibility(View.VISIBLE);
                    String mWKB = result.getData().getScore();
                    tv_wkb.setText(mWKB + "微客币");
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

    private void getinfo() {
        // Loads profile settings for mid. A ret of 1 is the only success value, and any ret other
        // than 0 or 1 changes nothing.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getSetMessageBymid/0d5af69794d4646e15b6676777f997/1/");
        params.addParameter("mid", mid);

        x.http().post(params, new Callback.CommonCallback<UserDataRet>() {
            @Override
            public void onSuccess(UserDataRet result) {
                // A null result is reported as a connection failure instead of a server message.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MineFragment.this.getActivity());
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), MineFragment.this.getActivity());
                    } else if (result.getRet() == 1) {
                        // The user data is stored on the application object and also kept in this
                        // fragment's userData field.
                        Myapplication myapplication = (Myapplication) MineFragment.this.getActivity().getApplication();
                        myapplication.setUserData(result.getUserdata());
                        userData = result.getUserdata();

                        // The avatar load is skipped only when face equals the empty string.
                        if (!"".equals(result.getFace()))
                            imageLoader.displayImage(result.getFace(), my_face, options);

                        if ("-1".equals(result.getVipShopId())) { // 未开通VIP
                            fragmeent_vip.setVisibility(View.GONE);
                        } else if ("0".equals(result.getVipShopId())) { // 已开通VIP，没有关注商家
                            fragmeent_vip.setVisibility(View.VISIBLE);
                        } else {
                            // Any other vipShopId shows the block and loads the logo from the URL
                            // that getVip returns.
                            fragmeent_vip.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(result.getVip(), shop_logo, options);
                        }

                        name = result.getNickname();
                        nickname.setText(result.getNickname());
                        // Shows the count inside full-width brackets: a collectNum of 4 gives
                        // "关注商家（4）".
                        shopnum.setText("关注商家（" + result.getCollectNum() + "）");
                    }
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

    @Event({R.id.setting, R.id.message, R.id.my_face, R.id.mine_follow_shop, R.id.mine_mycommission,
            R.id.mine_member_cenyer, R.id.mine_my_referrals, R.id.info, R.id.mine_My_card, R.id.mine_my_voucher,
            R.id.mine_my_error, R.id.mine_share})
    private void onClick(View v) {
        // isLogin reflects the last onResume, so a tap that comes before one sees false and opens
        // the login screen.
        if (isLogin) {
            switch (v.getId()) {
                case R.id.setting: // 设置
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.message: // 消息推送
                    Intent intent1 = new Intent(getActivity(), MyMassageActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.my_face: // 个人信息
                    Intent intent10 = new Intent();
                    intent10.setClass(getActivity(), MyDataActivity.class);
                    // my_face and info both open MyDataActivity with the saved nickname, which is
                    // null if the profile has not loaded yet.
                    intent10.putExtra("name", name);
                    startActivity(intent10);
                    break;
                case R.id.mine_follow_shop: // 关注商家跳转
                    Intent intent2 = new Intent(getActivity(), FollowShopActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.mine_mycommission: // 我的佣金
                    Intent intent3 = new Intent(getActivity(), MyCommissionActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.mine_member_cenyer: // 会员中心
                    Intent intent4 = new Intent(getActivity(), MemberCenterActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.mine_my_referrals: // 我的推荐
                    Intent intent5 = new Intent(getActivity(), MyReferralsActivity.class);
                    startActivity(intent5);
                    break;
                case R.id.info: // 个人信息
                    Intent intent9 = new Intent();
                    intent9.setClass(getActivity(), MyDataActivity.class);
                    intent9.putExtra("name", name);
                    startActivity(intent9);
                    break;
                case R.id.mine_My_card: // 我的卡号
                    Intent intent6 = new Intent(getActivity(), MyCardActivity.class);
                    startActivity(intent6);
                    break;
                case R.id.mine_my_voucher: // 我的卡券
                    Intent intent7 = new Intent(getActivity(), MyVoucherActivity.class);
                    startActivity(intent7);
                    break;
                case R.id.mine_my_error: // 我要投诉
                    Intent intent11 = new Intent(getActivity(), MyErrorActivity.class);
                    startActivity(intent11);
                    break;
                case R.id.mine_share: // 我要安利
                    Intent intent8 = new Intent(getActivity(), ShareActivity.class);
                    startActivity(intent8);
                    break;
            }
        } else {
            // When no user is logged in, every listed view, settings included, leads to the login
            // screen.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading the current user again on each resume means a login or logout made on another
        // screen shows up on return.
        Myapplication myapplication = (Myapplication) getActivity().getApplication();
        User user = myapplication.getCurrentUser();
        if (user != null) {
            isLogin = true;
            fragmeent_text.setVisibility(View.VISIBLE);
            // mid must be set before init, because the three request threads read it when they
            // build their parameters.
            mid = user.getMid();
            init();
        } else {
            isLogin = false;
            // When logged out, only the text block is hidden; avatar, nickname and counts keep
            // whatever was shown before.
            fragmeent_text.setVisibility(View.GONE);
        }
    }
}
