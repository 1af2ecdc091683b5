/*
 * Home screen of a city-based shop app. On view creation it sizes the banner and tile rows from
 * the screen width, reads the member id and location from the application object, and writes fixed
 * defaults back when the location is unset. It then asks the server for a city id, and that id
 * drives three requests: banners, a flipping headline list, and the first page of recommended
 * shops. The category grid loads on its own. Pull-to-refresh and load-more both go through
 * loadNews, which pages the same recommendation endpoint using newsQueryPage, a counter that
 * getlike also advances. Tiles that need an account send a user with mid 0 to login; the scan icon
 * gets camera and storage permission before opening the QR scanner, then opens the decoded text as
 * a URI.
 */
package com.elrarix.wakepaikehu.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.ChooseCityActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MyReferralsActivity;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.activity.SearchActivity;
import com.elrarix.wakepaikehu.activity.SecondActivity;
import com.elrarix.wakepaikehu.activity.ShareActivity;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopIntoActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.StarActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.StrategyActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.LikeAdapter;
import com.elrarix.wakepaikehu.adapter.NavigationAdapter;
import com.elrarix.wakepaikehu.adapter.StrategyAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Navigation;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.bean.Strategy;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.bean.ret.GussRet;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.bean.ret.NavigationRet;
import com.elrarix.wakepaikehu.bean.ret.Result;
import com.elrarix.wakepaikehu.bean.ret.StrategyRet;
import com.elrarix.wakepaikehu.service.LocationService;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.elrarix.wakepaikehu.widget.BannerLayoutNew;
import com.elrarix.wakepaikehu.widget.GlideImageLoader;
import com.elrarix.wakepaikehu.widget.NoScrollGridView;
import com.elrarix.wakepaikehu.widget.NoScrollListView;
import com.elrarix.wakepaikehu.widget.SmartScrollView;
import com.elrarix.wakepaikehu.zxing.android.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_homepage)
public class HomePageFragment extends BaseFragment {
    private static final String TAG = "HomePageFragment";
    /**
     * Modes for loadNews. INIT and REFRESH restart paging at page 1 and clear the shop list before
     * adding; LOAD_MORE keeps the current page counter and appends. onFinished closes the refresh
     * header for REFRESH and the footer for LOAD_MORE.
     */
    private final static int INIT = 1;
    private final static int REFRESH = 2;
    private final static int LOAD_MORE = 3;

    /**
     * Request code passed to startActivityForResult for CaptureActivity; onActivityResult reacts
     * only when it comes back together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    /**
     * Extra key under which the scanner's result intent carries the decoded text, read in
     * onActivityResult.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    @ViewInject(R.id.bannerlayout)
    private BannerLayoutNew layout;
    @ViewInject(R.id.top)
    private LinearLayout top;

    @ViewInject(R.id.adress_dingwei)
    private LinearLayout adress_dingwei;

    @ViewInject(R.id.area_name)
    private TextView name;
    @ViewInject(R.id.navigation)
    private NoScrollGridView gridView;
    @ViewInject(R.id.like_list)
    private NoScrollListView like_list;
    @ViewInject(R.id.nested_scroll_view)
    private SmartScrollView nested_scroll_view;
    private LocationService locationService;

    /**
     * City name, latitude and longitude are filled in init from the application object. They are
     * kept as strings because they only travel as request parameters and URL pieces.
     */
    private String cityName;
    /**
     * Stays 0 until getcityinfo gets a non-"0" id back, so taps that read it before then pass 0.
     */
    private int cityid;
    private String lat;
    private String lon;
    private NavigationAdapter adapter;
    private LikeAdapter gussadapter;
    private StrategyAdapter stadapter;
    /**
     * One-based page index for the recommendation endpoint. loadNews resets it to 1 on INIT or
     * REFRESH, and loadNews and getlike each increment it after every successful response.
     */
    private int newsQueryPage = 1;
    @ViewInject(R.id.rl_title)
    private LinearLayout top_lin;
    /**
     * Filled only when the caller put a "name" argument; newInstance adds none.
     */
    private String sname = "";
    private Handler handler1 = new Handler();
    List<String> strings = new ArrayList<>();

    /**
     * Member id of the logged-in user, read in init; 0 means no user, and the share, team and VIP
     * tiles then open LoginActivity instead.
     */
    private  int mid = 0;

    private boolean isNetwork = true;

    @ViewInject(R.id.viewFlipper)
    private ViewFlipper viewFlipper;
    /**
     * Banner height in pixels (half the screen width), set in initView and compared against the
     * scroll offset in the scroll listener.
     */
    private int mHeight;
    @ViewInject(R.id.sys)
    private ImageView sys;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.rl_star_shop)
    private RelativeLayout rlStarShop;

    @ViewInject(R.id.iv_star_shop)
    private ImageView ivStarShop;

    @ViewInject(R.id.rl_play_vip)
    private RelativeLayout rlPlayVip;

    @ViewInject(R.id.rl_shop_into)
    private RelativeLayout rl_shop_into;

    @ViewInject(R.id.rl_my_team)
    private RelativeLayout rl_my_team;

    @ViewInject(R.id.rl_share)
    private RelativeLayout rl_share;


    @ViewInject(R.id.iv_share)
    private ImageView iv_share;

    private int mShopId ;

    /**
     * Attaches an empty argument bundle, so getArguments in onViewCreated returns a bundle rather
     * than null even when the caller adds nothing.
     */
    public static HomePageFragment newInstance() {
        HomePageFragment sampleFragment = new HomePageFragment();
        Bundle args = new Bundle();
        sampleFragment.setArguments(args);
        return sampleFragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // getString returns null for an absent key, so the label is only set here when a name was
        // passed.
        if (bundle.getString("name") != null) {
            sname = bundle.getString("name");
            name.setText(sname);
        }
        // Order matters: views are sized first, then init reads shared state, wires the lists and
        // starts the network requests, and only then are the remaining listeners attached.
        initView();
        init();
        setHeadline();
        setEvent();

    }

    private void initView() {
        ViewGroup.LayoutParams para = layout.getLayoutParams();
        // 获得屏幕分辨率的类

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 获取屏幕的宽度
        int w_screen = dm.widthPixels;
        // The banner keeps a 2:1 ratio whatever the density: on a 1080-pixel-wide screen it
        // becomes 540 pixels high.
        para.height = w_screen / 2;
        mHeight = w_screen / 2;
        layout.setLayoutParams(para);


        ViewGroup.LayoutParams param1 = rlStarShop.getLayoutParams();
        // Each feature tile row is a quarter of the screen width, for example 270 pixels on a
        // 1080-pixel-wide screen.
        param1.height = w_screen / 4;
        rlStarShop.setLayoutParams(param1);

        ViewGroup.LayoutParams param2 = rlPlayVip.getLayoutParams();
        param2.height = w_screen / 4;
        rlPlayVip.setLayoutParams(param2);
        // rl_shop_into rl_my_team  rl_share
        ViewGroup.LayoutParams param3 = rl_shop_into.getLayoutParams();
        param3.height = w_screen / 4;
        rl_shop_into.setLayoutParams(param3);

        ViewGroup.LayoutParams param4 = rl_my_team.getLayoutParams();
        param4.height = w_screen / 4;
        rl_my_team.setLayoutParams(param4);

        ViewGroup.LayoutParams param5 = rl_share.getLayoutParams();
        param5.height = w_screen / 4;
        rl_share.setLayoutParams(param5);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setEvent() {

        nested_scroll_view.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {

            }

            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolllisten(int scrolly, int oldy) {
                if (scrolly >= mHeight) {
                }
            }

            @Override
            public void onScrolledToMiddle() {
            }
        });

        // The star-shop tile passes the current city id and coordinates; before getcityinfo
        // succeeds the city id is still 0.
        rlStarShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StarActivity.class);
                intent.putExtra("cityid", cityid);
                intent.putExtra("lon", lon);
                intent.putExtra("lat", lat);
                startActivity(intent);
            }
        });
    }


    /**
     * xUtils binds clicks on these four tile ids to this private method through the annotation;
     * rlStarShop is wired by hand in setEvent instead.
     */
    @Event(value = {R.id.rl_shop_into, R.id.rl_play_vip, R.id.rl_share, R.id.rl_my_team})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_share:{
                // 分享
                if (mid == 0){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_shop_into:{
                // 商家入驻
                Intent intent = new Intent(getActivity(), ShopIntoActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_my_team:{
                // 我的会员

                if (mid == 0){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), MyReferralsActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_play_vip: {
                // Once logged in, the VIP tile makes no navigation here; getVIPInfo decides on the
                // recharge page after the server answers.
                if (mid == 0){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                getVIPInfo();

                // 成为会员
            }
            break;

        }
    }

    /**
     * 获取入驻的vip id
     */
    private void getVIPInfo(){
        // Posts the member id. Only ret 1 leads anywhere: it opens the recharge page with the shop
        // id from the response. ret 0 shows the server message, and a null result shows a generic
        // network toast.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/YOUR_API_KEY/1/");

        params.addParameter("mid",mid);

        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(MemberRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                   String VIPshopid = result.getData().getVIPshopid();
                    Intent intent = new Intent(getActivity(), RechargePageActivity.class);
                    // A returned shop id of "-1" is put in the extra as "0"; any other value, null
                    // included, is passed through unchanged.
                    if ("-1".equals(VIPshopid)){
                        intent.putExtra("shopid","0");
                    }else {
                        intent.putExtra("shopid", VIPshopid);
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure only shows a toast; no retry is made.
                ToastUtil.showToast("网络异常，请稍后重试", getActivity());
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
     * 头条
     */
    private void setHeadline() {

    }

    private void init() {
        Glide.with(this).load(R.mipmap.icon_share_price).into(iv_share);
        // 初始化位置信息
        Myapplication myapplication = (Myapplication) getActivity().getApplication();

        // mid keeps its default 0 when there is no current user or when reading the id throws,
        // since the exception is swallowed.
        User user = myapplication.getCurrentUser();
        if (user != null) {
            try {
                mid = user.getMid();
            } catch (Exception e) {
            }
        }

        String lats = myapplication.getLatitude();
        String lons = myapplication.getLontitude();
        String cityNames = myapplication.getCity();
        // When the application has no latitude yet, a fixed default is used and stored back, so
        // later screens read the same value; longitude and city below follow the same pattern.
        if (lats == null) {
            lat = "31.260562";
            myapplication.setLatitude(lat);
        } else {
            lat = lats;
        }
        if (lons == null) {
            lon = "120.739846";
            myapplication.setLontitude(lon);
        } else {
            lon = lons;
        }
        if (cityNames == null) {
            cityName = "苏州市";
            // The city label always ends up showing the application's city or the default,
            // whatever onViewCreated set from the arguments.
            name.setText(cityName);
            myapplication.setCity(cityName);
        } else {
            cityName = cityNames;
            name.setText(cityName);
        }

        top_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // The adapters start with empty lists; the network callbacks fill them later through
        // addAll.
        List<Navigation> navigations = new ArrayList<Navigation>();
        List<Strategy> strategies = new ArrayList<Strategy>();
        List<Shop> shops = new ArrayList<Shop>();
        adapter = new NavigationAdapter(getActivity(), R.layout.item_navigation, navigations);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cell at NavigationAdapter.pos opens a fixed web page with the all-categories
                // title. Every other cell passes its category id to SecondActivity.
                if (i == NavigationAdapter.pos) {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://portal.example/?weikepai/moreTypeTwo");
                    intent.putExtra("title", "全部分类");
                    startActivity(intent);


                } else {
                    Navigation item = (Navigation) adapterView.getAdapter().getItem(i);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SecondActivity.class);
                    intent.putExtra("type_id", item.getId());
                    startActivity(intent);
                }
            }
        });

        stadapter = new StrategyAdapter(getActivity(), R.layout.item_strategy, strategies);

        gussadapter = new LikeAdapter(getActivity(), R.layout.item_lv_like, shops);
        like_list.setAdapter(gussadapter);


        like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Shop item = (Shop) adapterView.getAdapter().getItem(i);
                // Logs the same shop-detail URL that the intent below carries. For shop id 12 and
                // city 5 it ends in "&shop_id=12&city_id=5&lon=...&lat=...".
                Log.e(TAG, "onItemClick: " + Config.PREFIX + "/?weikepai/shopdetailAPP"
                        + "&shop_id=" + item.getId()
                        + "&city_id=" + cityid
                        + "&lon=" + lon
                        + "&lat=" + lat);
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP"
                        + "&shop_id=" + item.getId()
                        + "&city_id=" + cityid
                        + "&lon=" + lon
                        + "&lat=" + lat);
                intent.putExtra("title", "商家详情");
                startActivity(intent);
            }
        });


        // The city picker receives the label's current text, not the cityName field, so it sees
        // whatever the label shows.
        adress_dingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseCityActivity.class);
                intent.putExtra("name", name.getText().toString());
                startActivity(intent);

            }
        });
        // 第一次获取信息
        getcityinfo(lon, lat, cityName);
        // The category list does not depend on the city id, so it is requested next to getcityinfo
        // instead of waiting for it.
        getnav();

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // The reload starts 1.5 seconds after the pull. The refresh header stays open
                // until loadNews's onFinished calls finishRefresh.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadNews(REFRESH);

                    }

                }, 1500L);
            }
        });

        // Refresh-layout behaviour: the footer does not shift the content, the list is blocked
        // while loading or refreshing, and a fling to the bottom triggers load-more on its own.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        smartRefreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        smartRefreshLayout.setEnableAutoLoadmore(true);//是否启用列表惯性滑动到底部时自动加载更多
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more asks for whatever page newsQueryPage holds now. After the startup
                // getlike call succeeds that is page 2.
                loadNews(LOAD_MORE);
            }
        });
    }

    /**
     * 初始化信息数据
     */
    private void loadNews(final int type) {
        Log.e(TAG, "loadNews: " + "执行");
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getLikeShop/YOUR_API_KEY/1/");
       // INIT and REFRESH restart at page 1; LOAD_MORE keeps the counter, so successive pulls ask
       // for pages 2, 3 and so on.
       if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        // 猜你喜欢
        params.addParameter("mid", mid);
        params.addParameter("city_id", cityid);
        params.addParameter("lat", lat);
        params.addParameter("lon", lon);
        params.addParameter("showNum", 10);//每页信息个数
        params.addParameter("pages", newsQueryPage);

        x.http().post(params, new Callback.CommonCallback<GussRet>() {
            @Override
            public void onSuccess(GussRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());

                } else if (result.getRet() == 1) {
                    // The list is cleared only when restarting, so a refresh replaces the old
                    // items while load-more appends to them.
                    if (type == REFRESH || type == INIT) {
                        gussadapter.clear();
                    }
                    // An empty page only shows a "no more" toast; the counter below still
                    // advances.
                    if (result.getList().size() == 0) {
                        ToastUtil.showToast("已无更多", getActivity());
                    }
                    gussadapter.addAll(result.getList());
                    // The counter moves on only after a successful page, so a failed load-more
                    // retries the same page next time.
                    newsQueryPage++;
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
                // onFinished runs after success, error or cancellation, so the header or footer is
                // closed even when the request fails. Load-more closes the footer after a 1000 ms
                // delay; INIT closes nothing.
                if (type != INIT) {
                    if (type == LOAD_MORE) {
                        smartRefreshLayout.finishLoadmore(1000);
                    } else if (type == REFRESH) {
                        smartRefreshLayout.finishRefresh();
                    }
                }

            }
        });
    }

    /**
     * 获取banner图
     *
     * @param cityid
     */
    private void getbanner(int cityid) {
        // Posts the city id with type id 0 and, on ret 1, fills the banner with the returned
        // images.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getBananeList/YOUR_API_KEY/1/" + "YOUR_API_KEY_SUFFIX/1/");

        params.addParameter("city_id", cityid);
        params.addParameter("type_id", 0);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(final BannerRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // Image URLs are collected in server order, so a banner position is also the
                    // index into result.getData() in the click handler below.
                    final List<String> list = new ArrayList<>();
                    for (int i = 0; i < result.getData().size(); i++) {
                        list.add(result.getData().get(i).getImage());
                    }


                    layout.setImageLoader(new GlideImageLoader());
                    layout.setViewUrls(list);


                    layout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only entries with a non-empty web URL react to a tap; the page opens
                            // in the in-app web view with the flag extra set to -1.
                            if (result.getData().get(position).getWeburl() != null && !result.getData().get(position).getWeburl().equals("")) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", result.getData().get(position).getWeburl());
                                intent.putExtra("title", "商家详情");
                                intent.putExtra("flag", -1);
                                getActivity().startActivity(intent);
                                Log.e(TAG, "onItemClick: " + result.getData().get(position).getWeburl());

                            }

                        }
                    });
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


    private void getnav() {
        // Loads the category list for the grid; a null result or ret 0 only shows a toast.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getTypeList/YOUR_API_KEY/1/");

        x.http().post(params, new Callback.CommonCallback<NavigationRet>() {
            @Override
            public void onSuccess(NavigationRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    adapter.addAll(result.getData());
                    // With fewer than ten categories, the last one is added a second time, so the
                    // grid gets one extra cell after the real ones.
                    if (result.getData().size() < 10) {
                        adapter.add(result.getData().get(result.getData().size() - 1));
                    }
                    // Tells the grid to redraw once both additions are in.
                    adapter.notifyDataSetChanged();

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

    private void getcityinfo(String lon, String lat, String cityname) {
        // Sends the coordinates and city name. The server returns the city id as a string, which
        // is parsed to an int below.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getCityidByName/YOUR_API_KEY/1/");
        params.addParameter("lon", lon);
        params.addParameter("lat", lat);
        params.addParameter("cityName", cityname);

        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // An id of "0" stops the chain, so banner, headlines and shop list are not
                    // loaded. A non-numeric id makes parseInt throw NumberFormatException.
                    if (!"0".equals(result.getId())) {
                        ((Myapplication) getActivity().getApplication()).setCityid(Integer.parseInt(result.getId()));
                        // The id is stored both in the application object and in the field, so
                        // other screens and later taps on this one see it.
                        cityid = Integer.parseInt(result.getId());

                        // Banner, headline and shop-list requests depend only on the city id and
                        // not on each other, so each is started on its own thread and they may
                        // complete in any order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getbanner(cityid);
                            }
                        }).start();


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getstregy(cityid);
                            }
                        }).start();


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getlike(cityid);
                            }
                        }).start();


                    }


                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On transport failure none of the city-dependent requests are made, so the
                // banner, headlines and shop list stay empty.
                ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void getstregy(int cityid) {
        // Unlike the other requests this one is a GET; it fetches the city's guide entries that
        // feed the headline flipper.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getFeatureListLimit/YOUR_API_KEY/1/");
        params.addParameter("city_id", cityid);

        x.http().get(params, new Callback.CommonCallback<StrategyRet>() {
            @Override
            public void onSuccess(final StrategyRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // Copies the entries into a local list so the loop below can look ahead by
                    // index.
                    List<Strategy> data = new ArrayList<>();
                    int size = result.getData().size();
                    for (int i = 0; i < size; i++) {
                        data.add(result.getData().get(i));
                    }


                    // Each flipper page shows two entries. With five entries, pages start at 0, 2
                    // and 4, and the last page shows only entry 4 with its second line hidden.
                    for (int i = 0; i < size; i += 2) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_headline, null);
                        TextView textView1 = (TextView) view.findViewById(R.id.tv_text_1);
                        TextView textView2 = (TextView) view.findViewById(R.id.tv_text_2);
                        TextView tvSeeNum = (TextView) view.findViewById(R.id.tv_see_num);
                        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
                        // The logo and view count on a page come from the first entry of its pair
                        // only.
                        x.image().bind(ivLogo, data.get(i).getPhoto());
                        tvSeeNum.setText(data.get(i).getSum());
                        textView1.setText(data.get(i).getTitle());
                        if (data.size() > i + 1) {
                            textView2.setText(data.get(i + 1).getTitle());
                        } else {
                            textView2.setVisibility(View.GONE);
                        }

                        // Pages are appended to the flipper in entry order. Any page opens the
                        // guide screen for the city id passed to this method.
                        viewFlipper.addView(view);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转攻略
                                Intent intent = new Intent(getActivity(), StrategyActivity.class);
                                intent.putExtra("cityId", cityid);
                                startActivity(intent);
                            }
                        });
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


    private void getlike(int cityid) {
        Log.e(TAG, "getlike: " + "执行");
        // Startup page of recommended shops from the same endpoint loadNews uses. It appends
        // without clearing and does not touch the refresh layout.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getLikeShop/YOUR_API_KEY/1/");

        // 猜你喜欢
        params.addParameter("mid", mid);
        params.addParameter("city_id", cityid);
        params.addParameter("lat", lat);
        params.addParameter("lon", lon);
        params.addParameter("showNum", 10);//每页信息个数
        // At startup newsQueryPage is still 1, so this asks for the first page of ten.
        params.addParameter("pages", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<GussRet>() {
            @Override
            public void onSuccess(GussRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("未获取到数据", getActivity());
                } else if (result.getRet() == 1) {
                    // The adapter is notified explicitly after the items are added.
                    gussadapter.addAll(result.getList());
                    gussadapter.notifyDataSetChanged();
                    Myapplication myapplication = (Myapplication) getActivity().getApplication();
                    // The hot-list part of the same response is stored in the application object
                    // for other screens.
                    myapplication.setHots(result.getHotTop());
                    // Moves the counter to 2 after a successful first page, so the first load-more
                    // continues from there.
                    newsQueryPage++;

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

    /**
     * 扫一扫：相机和存储权限都已授予时打开扫码页，否则先申请（结果在 onRequestPermissionsResult）
     */
    @Event(value = R.id.sys, type = View.OnClickListener.class)
    private void tosys(View view) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE_SCAN);
        } else {
            // Uses the fragment's own requestPermissions, so the answer comes back to this
            // fragment's onRequestPermissionsResult rather than only to the host activity.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);


                // The decoded text is parsed as a URI and handed to ACTION_VIEW, so the system
                // picks the app that opens it, such as a browser for a web link.
                Uri uri = Uri.parse(content);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // The result for the first requested permission, the camera, decides whether the
            // scanner opens; a denial shows a toast asking the user to enable permissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                // Permission Denied
                Toast.makeText(getActivity(), "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        // The super call comes after this fragment's handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
