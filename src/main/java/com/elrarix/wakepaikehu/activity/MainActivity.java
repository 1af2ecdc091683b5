/*
 * Hosts four bottom tabs, each backed by a fragment kept in one container under a fixed tag. A tap
 * on a bar item goes through setNavigator, which repaints the bar and then has tabFragment show or
 * add the matching fragment while hiding the one shown before. On create it also starts and binds
 * the download service, asks for storage write permission and posts a version check. A newer
 * server version opens a dialog whose upgrade button passes the saved download URL and a progress
 * dialog to the bound service. The tab content appears only after a network check passes, either
 * at once or later through the reload button.
 */
package com.elrarix.wakepaikehu.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.bean.VersionRet;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.UserInfo;
import com.elrarix.wakepaikehu.fragment.BaseFragment;
import com.elrarix.wakepaikehu.fragment.HomePageFragment;
import com.elrarix.wakepaikehu.fragment.MineFragment;
import com.elrarix.wakepaikehu.fragment.NearbyFragment;
import com.elrarix.wakepaikehu.fragment.OrderFragment;
import com.elrarix.wakepaikehu.listener.DownloadService;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab ids shared by setNavigator and tabFragment. The tab field starts at 0, which matches
     * none of them, so the first setNavigator call always gets past its same-tab check.
     */
    private static final int HOME = 1;          //首页
    private static final int NEARBY = 2;
    private static final int ORDER = 3;             //订单
    private static final int MINE = 4;          //我的
    /**
     * Set to the instance being created in onCreate, so it points at the most recently created
     * MainActivity.
     */
    public static MainActivity mainActivity;
    private int tab = 0;                // 当前选中的tab的序号
    private TextView homepage_txt;
    private TextView classify_txt;
    private TextView getin_txt;
    private TextView mine_txt;
    private ImageView homepage_img;
    private ImageView classify_img;
    private ImageView getin_img;
    private ImageView mine_img;
    private FrameLayout tabFrag;    // Fragment容器的布局
    /**
     * Tags under which each tab fragment is added to tab_frag, in HOME, NEARBY, ORDER, MINE order;
     * hideTagFragments walks this list when the previously shown fragment cannot be found.
     */
    private String[] tags = new String[]{"home", "nearby", "order", "mine"};
    /**
     * Tag of the fragment shown last; it is null until the first tab transaction commits, and that
     * null makes tabFragment hide every tagged fragment instead of just one.
     */
    private String fromTag;
    private int mid;
    private Toolbar toolbar;
    private User user;
    private UserInfo userinfo;
    private RelativeLayout rl_all;
    private View cover;
    /**
     * Download URL taken from the version response in onSuccess and read later by downloadApk once
     * the user accepts the upgrade.
     */
    private String mLoadUrl;
    private RelativeLayout rlNormal;
    private boolean isNetwork;
    private int mPage;
    /**
     * init overwrites this with the "name" intent extra, which may be null; only a non-null value
     * is passed on to a newly created home fragment.
     */
    private String area_name = "";             //接收地址
    private LinearLayout homepage;
    private LinearLayout classify;
    private LinearLayout getin;
    private LinearLayout mine;           //底部选项

    /**
     * Must run after setContentView, since every lookup reads the inflated activity_main layout;
     * setEvent, setNavigator and clearNavigator all use the views bound here.
     */
    private void findViews() {

        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rlNormal = (RelativeLayout) findViewById(R.id.rl_normal);
        //底部滑动
        tabFrag = (FrameLayout) findViewById(R.id.tab_frag);

        homepage = (LinearLayout) findViewById(R.id.home_lin);
        homepage_img = (ImageView) findViewById(R.id.home_img);
        homepage_txt = (TextView) findViewById(R.id.home_txt);

        classify = (LinearLayout) findViewById(R.id.classity_lin);
        classify_img = (ImageView) findViewById(R.id.classity_img);
        classify_txt = (TextView) findViewById(R.id.classity_txt);

        getin = (LinearLayout) findViewById(R.id.getin_lin);
        getin_img = (ImageView) findViewById(R.id.getin_img);
        getin_txt = (TextView) findViewById(R.id.getin_txt);

        mine = (LinearLayout) findViewById(R.id.mine_lin);
        mine_img = (ImageView) findViewById(R.id.mine_img);
        mine_txt = (TextView) findViewById(R.id.mine_txt);

        cover = findViewById(R.id.cover);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getDataFromIntent();
        findViews();
        mainActivity = this;
        // setEvent needs the views from findViews, so this order matters; openService starts
        // binding before the version request goes out, but the binder only arrives later through
        // connection.
        setEvent();
        openService();
        checkVersion();                 //版本更新
        // Online, rl_normal is shown and init runs right away; offline, the noNetwork view is
        // shown and tab setup waits for the reload button.
        if (isNetworkAvailable(context)) {
            isNetwork = true;
        } else {
            isNetwork = false;
        }
        // This local rlNormal shadows the field of the same name; both are looked up by the same
        // id.
        final RelativeLayout rlNormal = (RelativeLayout) findViewById(R.id.rl_normal);
        final View noNetwork = findViewById(R.id.noNetwork);
        if (isNetwork) {
            rlNormal.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            init();
        } else {
            Button btnReload;
            btnReload = (Button) findViewById(R.id.btn_reload);
            rlNormal.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap checks the network again; on success the noNetwork view is hidden
                    // with its button, so init runs only once from here.
                    if (isNetworkAvailable(context)) {
                        isNetwork = true;
                        rlNormal.setVisibility(View.VISIBLE);
                        noNetwork.setVisibility(View.GONE);
                        init();
                    } else {
                        isNetwork = false;
                        ToastUtil.toast("无网络，请检查再重试", context);
                    }
                }
            });
        }

    }


    private void getDataFromIntent() {
    }

    private void setEvent() {
        homepage.setOnClickListener(this);
        classify.setOnClickListener(this);
        getin.setOnClickListener(this);
        mine.setOnClickListener(this);
    }

    /**
     * Sets mid from the current user (0 when there is none), then chooses the starting tab from
     * the "type" extra: 1 to 4 map to HOME, NEARBY, ORDER and MINE, and a missing or other value
     * falls back to HOME, so type 3 opens the order tab.
     */
    private void init() {
        user = ((Myapplication) getApplication()).getCurrentUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }
        // Read before setNavigator because tabFragment uses area_name when it creates the home
        // fragment.
        area_name = getIntent().getStringExtra("name");
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setNavigator(HOME);
        } else if (type == 2) {
            setNavigator(NEARBY);
        } else if (type == 3) {
            setNavigator(ORDER);
        } else if (type == 4) {
            setNavigator(MINE);
        } else {
            setNavigator(HOME);
        }
        if (mid != 0) {
        }
    }


    @Override
    public void onClick(View view) {
        // classity_lin opens NEARBY and getin_lin opens ORDER; the ids do not match the tab names.
        switch (view.getId()) {
            case R.id.home_lin:
                setNavigator(HOME);
                break;
            case R.id.classity_lin:
                setNavigator(NEARBY);
                break;
            case R.id.getin_lin:
                setNavigator(ORDER);
                break;
            case R.id.mine_lin:
                setNavigator(MINE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 底部按钮
     *
     * @param tab
     */
    public void setNavigator(int tab) {
        // Picking the tab that is already active does nothing, so repeated taps neither redraw the
        // bar nor run a fragment transaction.
        if (this.tab != tab) {
            // All four items are reset to gray before the chosen one is drawn in red.
            clearNavigator();
            switch (tab) {
                case HOME: {
                    homepage_img.setImageResource(R.mipmap.shouyeh);
                    homepage_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                }
                case NEARBY: {
                    classify_img.setImageResource(R.mipmap.fujinh);
                    classify_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                }
                case MINE: {
                    mine_img.setImageResource(R.mipmap.wodeh);
                    mine_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                }

                case ORDER: {
                    getin_img.setImageResource(R.mipmap.dingdanh);
                    getin_txt.setTextColor(Color.parseColor("#f73737"));
                    break;
                }
                // An unknown id highlights home and rewrites the parameter to HOME, so the stored
                // tab and the fragment shown both fall back to home.
                default: {
                    homepage_img.setImageResource(R.mipmap.shouyeh);
                    homepage_txt.setTextColor(Color.parseColor("#f73737"));
                    tab = HOME;
                }
            }
            // Stored before tabFragment runs, and tabFragment is given this stored value.
            this.tab = tab;
            tabFragment(this.tab);
        }
    }

    /**
     * Fragments are hidden rather than removed, so a fragment found under its tag is reused with
     * its state, and a new one is created only on the first visit to that tab.
     */
    private void tabFragment(int tab) {
        Fragment fragment = null;
        String newTag = null;
        FragmentManager fm = getSupportFragmentManager();
        //开启Fragment事务
        FragmentTransaction trans = fm.beginTransaction();
        switch (tab) {
            case HOME:
                fragment = fm.findFragmentByTag("home");
                if (fragment == null) {
                    fragment = HomePageFragment.newInstance();
                    // Arguments are set only when the home fragment is first created; a reused one
                    // keeps the arguments it was built with.
                    if (area_name != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", area_name);
                        fragment.setArguments(bundle);
                    }
                }
                newTag = "home";
                break;
            case NEARBY:
                fragment = fm.findFragmentByTag("nearby");
                if (fragment == null) {
                    fragment = NearbyFragment.newInstance();
                }
                newTag = "nearby";
                break;
            case ORDER:
                fragment = fm.findFragmentByTag("order");
                if (fragment == null) {
                    fragment = OrderFragment.newInstance();
                }
                newTag = "order";
                break;
            case MINE:
                fragment = fm.findFragmentByTag("mine");
                if (fragment == null) {
                    fragment = MineFragment.newInstance();
                }
                newTag = "mine";
                break;
            default:
                fragment = fm.findFragmentByTag("home");
                if (fragment == null) {
                    fragment = HomePageFragment.newInstance();
                }
                newTag = "home";

        }
        if (newTag != null) {
            Fragment oldFragment = null;
            if (fromTag != null) {
                oldFragment = fm.findFragmentByTag(fromTag);
            }
            // Skips the transaction when the target is already the shown fragment. Switching from
            // home to order hides the home fragment, then adds the order fragment under "order" on
            // its first visit, or shows it and calls doAction on later visits.
            if (!(oldFragment != null && oldFragment == fragment)) {
                // When fromTag is null or its fragment is gone, as on the first call, every tagged
                // fragment is hidden; hideTagFragments commits its own transaction, which is
                // queued ahead of this one.
                if (oldFragment == null) {
                    hideTagFragments(tags);
                } else {
                    if (oldFragment.isAdded()) {
                        trans.hide(oldFragment);
                    }
                }
                if (!fragment.isAdded()) {
                    trans.add(R.id.tab_frag, fragment, newTag);
                } else {
                    trans.show(fragment);
                    // Only a re-shown fragment gets doAction; a freshly added fragment does not
                    // get it here.
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).doAction();
                    }
                }
                // Allowing state loss lets a tab switch commit even after the activity state has
                // been saved, but such a change may be lost if that state is restored.
                trans.commitAllowingStateLoss();
                // fromTag changes only when a transaction has actually been committed, so it
                // always names the fragment last shown.
                fromTag = newTag;
            }
        }
    }

    /**
     * A null or empty array returns without starting a transaction; otherwise every added fragment
     * found by tag is hidden in a single transaction.
     */
    private void hideTagFragments(String[] tags) {
        if (tags == null || tags.length == 0) {
            return;
        }
        Fragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        for (String tag : tags) {
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                trans.hide(fragment);
            }
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * 清除底部Tab激活状态
     */
    private void clearNavigator() {
        // Inactive icons and gray #5d656e text; setNavigator then marks the active item with the
        // red #f73737.
        homepage_img.setImageResource(R.mipmap.shouyehui);
        classify_img.setImageResource(R.mipmap.fujinhui);
        getin_img.setImageResource(R.mipmap.dingdanhui);
        mine_img.setImageResource(R.mipmap.wodehui);
        homepage_txt.setTextColor(Color.parseColor("#5d656e"));
        classify_txt.setTextColor(Color.parseColor("#5d656e"));
        getin_txt.setTextColor(Color.parseColor("#5d656e"));
        mine_txt.setTextColor(Color.parseColor("#5d656e"));
    }


    private void checkVersion() {
        getNewVersion();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must choose: cancel
     * closes this activity, upgrade dismisses the dialog and starts the download.
     */
    private void showToUpdateVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示")
                .setMessage("有新版本更新，请升级")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                            showUpdateVersionProgress();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showUpdateVersionProgress() {
        downloadApk();
    }

    private DownloadService.DownloadBinder downloadBinder;

    private void openService() {
        // The service is started as well as bound, so unbinding in onDestroy does not by itself
        // stop it. The storage request uses code 1, which onRequestPermissionsResult handles.
        Intent intent = new Intent(context, DownloadService.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * downloadBinder stays null until onServiceConnected fires; a disconnect leaves the last
     * binder in place.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void downloadApk() {
        // The progress dialog is created but not shown here; it is handed to startDownload
        // together with its progress bar, its text view and mLoadUrl.
        View v = LayoutInflater.from(context).inflate(R.layout.item_dialog_update_version_progress, null);
        final AlertDialog mLoadDialog = new AlertDialog.Builder(context)
                .setView(v)
                .setCancelable(false)
                .create();
        ProgressBar pbLoad = (ProgressBar) v.findViewById(R.id.pb_load);              //绑定控件
        TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
        downloadBinder.startDownload(mLoadUrl, mLoadDialog, pbLoad, tvProgress);
    }

    /**
     * 获取服务器上的最新版本，比当前版本新时提示升级
     */
    private String getNewVersion() {
        // The server is asked for the version of type "android_user", and xUtils parses the reply
        // into VersionRet.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getappversion/" + "YOUR_API_KEY" + "/1/");
        params.addParameter("type", "android_user");
        // The request runs asynchronously, so the comparison and any dialog happen in onSuccess,
        // after this method has returned.
        x.http().post(params, new Callback.CommonCallback<VersionRet>() {
            @Override
            public void onSuccess(VersionRet result) {
                // A ret of 1 means version data is present; any other value shows the server
                // message as a toast.
                if (result.getRet() == 1) {
                    String new_version = result.getVersion();
                    mLoadUrl = result.getUrl();
                    String version = getCurrentVersion();
                    // 缺少的段按 0 比较，如 "1.1" 即 "1.1.0"
                    String[] new_codes = (new_version + ".0.0").split("\\.");
                    String[] codes = (version + ".0.0").split("\\.");
                    Log.e("size", "onSuccess: " + new_version + new_codes.length);
                    try {
                        // Compares major, then minor, then patch, and prompts only when the first
                        // differing part is higher on the server. Server "1.3" against current
                        // "1.2.5" gives [1,3,0,0] and [1,2,5,0,0]; the majors match and 3 > 2, so
                        // the user is prompted. Server "1.2" against "1.2.1" compares 0 with 1 and
                        // does not prompt.
                        if (Integer.valueOf(new_codes[0]).equals(Integer.valueOf(codes[0]))) {
                            if (Integer.valueOf(new_codes[1]).equals(Integer.valueOf(codes[1]))) {
                                if (Integer.valueOf(new_codes[2]) > Integer.valueOf(codes[2])) {
                                    showToUpdateVersion();
                                }
                            } else if (Integer.valueOf(new_codes[1]) > Integer.valueOf(codes[1])) {
                                showToUpdateVersion();
                            }
                        } else if (Integer.valueOf(new_codes[0]) > Integer.valueOf(codes[0])) {
                            showToUpdateVersion();
                        }
                    } catch (NumberFormatException e) {
                        // 版本号含非数字的段时无法比较，不提示升级
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showToast(result.getMsg(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a generic network toast; there is no retry and no prompt.
                Log.e("error", "onError: " + ex.toString());
                ToastUtil.showToast("网络错误,请稍后重试", context);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        return "1.2";
    }

    /**
     * Returns versionName, or "" if the lookup fails. "" pads to ".0.0" and splits into ["", "0",
     * "0"], so Integer.valueOf("") throws NumberFormatException, which onSuccess catches without
     * prompting.
     */
    private String getCurrentVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        String version = "";
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request in openService. Refusing storage permission closes the
        // activity, while an empty result array leaves it open.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.toast("拒绝权限无法使用", context);
                    finish();
                }
                break;
            default:
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call that openService makes on every onCreate.
        unbindService(connection);
    }
}
