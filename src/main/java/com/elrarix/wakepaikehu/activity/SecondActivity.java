/*
 * Shows a category page with a banner, a grid of up to eight subcategories, three filter dropdowns
 * (subcategory, area, sort order) and a paged shop list, plus a QR scan button. onCreate caches
 * the city id and coordinates from the application object, then init() wires adapters and
 * listeners and starts a request chain: getbanner's onFinished calls getnav, whose onFinished
 * calls getshop(0, 0, 0), whose onFinished calls getarea, so the four requests run one after
 * another whatever each outcome. Picking an item in list1, list3 or list4 copies the current
 * choices into type2, areaid and order and calls loadNews(REFRESH), which restarts at page 1 and
 * replaces the shop list. Pull-to-load-more appends the next page, and mFlag together with the
 * scroll listener decides when the second filter bar, linearLayout2, is shown.
 */
package com.elrarix.wakepaikehu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.LikeAdapter;
import com.elrarix.wakepaikehu.adapter.AreaAdapter;
import com.elrarix.wakepaikehu.adapter.AreaAdapter2;
import com.elrarix.wakepaikehu.adapter.NavigationAdapter;
import com.elrarix.wakepaikehu.adapter.NavigationAdapter2;
import com.elrarix.wakepaikehu.adapter.StringAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Area;
import com.elrarix.wakepaikehu.bean.Navigation;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.bean.Street;
import com.elrarix.wakepaikehu.bean.ret.BannerRet;
import com.elrarix.wakepaikehu.bean.ret.GussRet;
import com.elrarix.wakepaikehu.bean.ret.NavigationRet;
import com.elrarix.wakepaikehu.bean.ret.StreetRet;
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

@ContentView(R.layout.activity_second)
public class SecondActivity extends BaseActivity {
    /**
     * Load modes passed to loadNews: INIT and REFRESH reset the page to 1 and clear the shop list
     * before adding, while LOAD_MORE appends to what is already shown.
     */
    private static final int INIT = 1; //初始化
    private static final int REFRESH = 2; //刷新
    private static final int LOAD_MORE = 3; //加载更多
    /**
     * City id and coordinates are read once in onCreate; the shop detail URL uses these cached lon
     * and lat, while loadNews and getshop read the coordinates from the application again on every
     * call.
     */
    private Myapplication myapplication;
    private int city_id;
    private String lon, lat;
    /**
     * Filter bar inside the scrolling content; the scroll listener measures how much of it is on
     * screen to decide whether linearLayout2 is shown.
     */
    @ViewInject(R.id.mid_lin)
    private LinearLayout linearLayout;
    /**
     * Second filter bar, shown when linearLayout is partly scrolled out of view and also switched
     * by loadNews according to mFlag.
     */
    @ViewInject(R.id.mid_lin2)
    private LinearLayout linearLayout2;
    /**
     * Overlay shown while any dropdown is open; tapping it, or picking an item in list1, list3 or
     * list4, hides it again.
     */
    @ViewInject(R.id.cover)
    private View cover;
    /**
     * Each label comes in a pair (text1/text21, text2/text22, text3/text23) and both are always
     * set together, so the two filter bars show the same subcategory, area and sort choice.
     */
    @ViewInject(R.id.second_text1)
    private TextView second_text1;
    @ViewInject(R.id.second_text21)
    private TextView second_text21;
    @ViewInject(R.id.second_text2)
    private TextView second_text2;
    @ViewInject(R.id.second_text22)
    private TextView second_text22;
    @ViewInject(R.id.second_text3)
    private TextView second_text3;
    @ViewInject(R.id.second_text23)
    private TextView second_text23;
    /**
     * Container of list2 and list3; showing or hiding it opens or closes the area dropdown as one
     * unit.
     */
    @ViewInject(R.id.list_lin)
    private LinearLayout list_lin;
    /**
     * list1 shows subcategories from allList, list2 the areas in lists1, list3 the sub-areas of
     * the chosen list2 entry, and list4 the four sort options.
     */
    @ViewInject(R.id.list1)
    private ListView list1;
    @ViewInject(R.id.list2)
    private ListView list2;
    @ViewInject(R.id.list3)
    private ListView list3;
    @ViewInject(R.id.list4)
    private ListView list4;
    /**
     * Grid of at most eight subcategories whose display flag is "1"; a tap leaves this page for
     * SearchResultActivity instead of filtering here.
     */
    @ViewInject(R.id.navigation)
    private NoScrollGridView gridView;
    /**
     * mid1, mid11 and mid111 open the subcategory, area and sort dropdowns and call setHide; mid2,
     * mid22 and mid222 open the same dropdowns without changing mFlag.
     */
    @ViewInject(R.id.mid1)
    private RelativeLayout mid1;
    @ViewInject(R.id.mid2)
    private RelativeLayout mid2;
    @ViewInject(R.id.mid11)
    private RelativeLayout mid11;
    @ViewInject(R.id.mid22)
    private RelativeLayout mid22;
    @ViewInject(R.id.mid111)
    private RelativeLayout mid111;
    @ViewInject(R.id.mid222)
    private RelativeLayout mid222;
    @ViewInject(R.id.smart_scroll)
    private SmartScrollView smartScrollView;
    private NavigationAdapter adapter;
    private NavigationAdapter2 adapter2;
    /**
     * Backing list of adapter2; getnav clears and refills this same instance and then notifies
     * adapter2, so the field must keep pointing to the list the adapter was given.
     */
    List<Navigation> allList = new ArrayList<>();
    /**
     * Backing list of areaAdapter; getarea appends to it directly and then notifies the adapter.
     */
    List<Street> lists1 = new ArrayList<>();
    private AreaAdapter areaAdapter;
    private AreaAdapter2 areaAdapter2;
    private StringAdapter stringadapter;
    private LikeAdapter shopadapter;

    @ViewInject(R.id.like_list)
    private NoScrollListView listview;
    // 初始化分页查询页码
    private int newsQueryPage = 1;
    /**
     * Set to 1 by setHide when a dropdown is opened from mid1, mid11 or mid111; the next
     * successful loadNews hides linearLayout2 if it is non-zero, otherwise shows it, and then
     * resets it to 0.
     */
    private int mFlag = 0;

    // 刷新控件
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Top-level category id from the launching intent, 0 when absent; it is sent with the banner,
     * subcategory and shop requests.
     */
    private int type_id;
    /**
     * typetwo_id, country_id and order_id hold the last choice made in list1, list3 and list4, so
     * changing one filter keeps the other two.
     */
    private int typetwo_id;
    private int country_id;

    private int order_id;

    /**
     * Values loadNews actually sends. Each selection handler copies all three current choices here
     * first; for example picking row 1 of list4 sets order to 1 while type2 and areaid keep the
     * earlier list1 and list3 picks.
     */
    private int areaid;
    private int type2;
    private int order;

    /**
     * 二维码解析结果的键
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * Extras under which CaptureActivity's result is read in onActivityResult.
     */
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * 请求CODE
     */
    private static final int REQUEST_CODE_SCAN = 0x03;
    /**
     * Request code used for every scanner launch and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_SCANS = 0;
    /**
     * 扫描二维码
     */
    @ViewInject(R.id.second_sys)
    private ImageView second_sys;
    @ViewInject(R.id.bannerlayout)
    private BannerLayoutNew layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application is cast to Myapplication, so this activity only works inside that
        // application class.
        super.onCreate(savedInstanceState);
        myapplication = (Myapplication) getApplication();
        city_id = myapplication.getCityid();
        lon = myapplication.getLontitude();
        lat = myapplication.getLatitude();
        // Runs after city_id, lon and lat are set because the listeners and requests started in
        // init read them.
        init();
    }

    /**
     * xUtils routes clicks on the back and search views to this method by view id.
     */
    @Event({R.id.second_back, R.id.second_search})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.second_back:
                finish();
                break;
            case R.id.second_search:
                Intent intent = new Intent();
                intent.setClass(this, SearchActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void init() {

        // Read before any request is built, since getbanner and getnav send it as their only
        // parameter.
        type_id = this.getIntent().getIntExtra("type_id", 0);

        // The grid starts empty; getnav adds at most eight entries to it.
        List<Navigation> lists = new ArrayList<>();
        //分类适配器
        adapter = new NavigationAdapter(this, R.layout.item_second, lists);
        gridView.setAdapter(adapter);
        adapter2 = new NavigationAdapter2(this, R.layout.item_city2, allList);
        list1.setAdapter(adapter2);

        //list2适配器
        areaAdapter = new AreaAdapter(this, R.layout.item_history, lists1);
        list2.setAdapter(areaAdapter);
        // list3 starts empty and is filled only when a list2 entry is picked.
        List<Area> areas = new ArrayList<>();
        areaAdapter2 = new AreaAdapter2(this, R.layout.item_history, areas);
        list3.setAdapter(areaAdapter2);

        //店铺列表适配器
        List<Shop> shops = new ArrayList<>();
        shopadapter = new LikeAdapter(this, R.layout.item_shop, shops);
        listview.setAdapter(shopadapter);

        //list4适配器
        final List<String> lists4temp = new ArrayList<>();
        final List<String> lists4 = new ArrayList<>();
        lists4.add("智能排序");
        lists4.add("好评");
        lists4.add("人均最高");
        lists4.add("人均最低");
        stringadapter = new StringAdapter(this, R.layout.item_history, lists4temp);
        list4.setAdapter(stringadapter);
        stringadapter.addAll(lists4);
        stringadapter.notifyDataSetChanged();

        //gridview点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ids go to SearchResultActivity as strings: typeTwo_id from the tapped
                // subcategory and type_id turned into text by concatenation.
                Navigation navigation = (Navigation) gridView.getAdapter().getItem(i);
                String typeTwo_id = String.valueOf(navigation.getId());
                Intent intent = new Intent(SecondActivity.this, SearchResultActivity.class);
                intent.putExtra("typeTwo_id", typeTwo_id);
                intent.putExtra("twoname", navigation.getName());
                intent.putExtra("type_id", type_id + "");
                startActivity(intent);
            }
        });

        // 最左边分类 ListView 点击事件
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the "全部" entry added by getnav with id 0, so picking it sends
                // typeTwo_id 0.
                Navigation navigation = (Navigation) adapterView.getAdapter().getItem(i);
                typetwo_id = navigation.getId();

                second_text1.setText(navigation.getName());
                second_text21.setText(navigation.getName());
                type2 = typetwo_id;
                areaid = country_id;
                order = order_id;
                // The dropdown is closed before the refresh so the list is not left open over the
                // reloading content.
                cover.setVisibility(View.GONE);
                clear();
                loadNews(REFRESH);
            }
        });

        // 最中间的城市名称 ListView 点击事件
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking an area only marks it selected and fills list3 with its sub-areas; no
                // request is sent until a list3 entry is picked.
                final Street street = (Street) adapterView.getAdapter().getItem(i);
                second_text2.setText(street.getName());
                second_text22.setText(street.getName());
                areaAdapter.resetData();
                street.setSelected(true);
                areaAdapter.notifyDataSetChanged();
                areaAdapter2.clear();
                // For the "全城" entry built in getarea this adds a single sub-area with id 0.
                areaAdapter2.addAll(street.getStreet());
                areaAdapter2.notifyDataSetChanged();
            }
        });

        // 最中间的城市区域 ListView 点击事件
        list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Area area = (Area) adapterView.getAdapter().getItem(i);
                second_text2.setText(area.getName());
                second_text22.setText(area.getName());

                // The chosen sub-area id is later sent as both area_id and bus_district_id.
                country_id = area.getId();
                type2 = typetwo_id;
                areaid = country_id;
                order = order_id;
                cover.setVisibility(View.GONE);
                clear();
                loadNews(REFRESH);
            }
        });

        // 最右边 智能排序 ListView 点击事件
        list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                second_text3.setText(lists4.get(i));
                second_text23.setText(lists4.get(i));
                type2 = typetwo_id;
                areaid = country_id;
                // The row index doubles as the sort code, so the four labels map to order values 0
                // to 3.
                order_id = i;
                order = i;
                cover.setVisibility(View.GONE);
                clear();
                loadNews(REFRESH);
            }
        });

        // 分类名 点击事件
        mid1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility changes are posted to the scroll view's message queue, so they
                // run on the UI thread after the current click has been handled.
                smartScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout2.setVisibility(View.VISIBLE);
                        cover.setVisibility(View.VISIBLE);
                        list1.setVisibility(View.VISIBLE);
                        setHide();
                    }
                });
            }
        });
        // 城市名 点击事件
        mid11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smartScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout2.setVisibility(View.VISIBLE);
                        clear();
                        cover.setVisibility(View.VISIBLE);
                        list_lin.setVisibility(View.VISIBLE);
                        setHide();
                    }
                });
            }
        });
        // 智能排序 点击事件
        mid111.setOnClickListener(new View.OnClickListener() {
            // Unlike mid1 and mid11, this tab applies its changes directly instead of posting
            // them.
            @Override
            public void onClick(View view) {
                linearLayout2.setVisibility(View.VISIBLE);
                clear();
                cover.setVisibility(View.VISIBLE);
                list4.setVisibility(View.VISIBLE);
                setHide();
            }
        });
        // 分类名 点击事件
        mid2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every open first closes all dropdowns, so at most one of list1, list_lin and
                // list4 is visible at a time.
                clear();
                cover.setVisibility(View.VISIBLE);
                list1.setVisibility(View.VISIBLE);
                setShow();
            }
        });

        // 城市名 点击事件
        mid22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.VISIBLE);
                list_lin.setVisibility(View.VISIBLE);
            }
        });
        // 智能排序 点击事件
        mid222.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.VISIBLE);
                list4.setVisibility(View.VISIBLE);
            }
        });
        // 覆盖层点击事件
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside a dropdown closes it without sending a request.
                clear();
                cover.setVisibility(View.GONE);
            }
        });

        // 店铺列表 点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The detail URL carries the shop id, city id and the coordinates cached in
                // onCreate.
                Shop shop = (Shop) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.setClass(SecondActivity.this, WebViewActivity.class);
                intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + shop.getId() + "&city_id=" + city_id + "&lon=" + lon + "&lat=" + lat);
                intent.putExtra("title", "商家详情");
                startActivity(intent);
            }
        });

        // Only the scroll-position callback is used; the top, middle and bottom callbacks are left
        // empty.
        smartScrollView.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
            }

            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToMiddle() {

            }

            @Override
            public void onScrolllisten(int y, int oldy) {
                // 获得视图的可见区域
                Rect rect = new Rect();
                // getGlobalVisibleRect returns false when the bar is completely off screen, and
                // then linearLayout2 keeps its current state.
                boolean visibile = linearLayout.getGlobalVisibleRect(rect);
                if (visibile) {
                    // Compares the visible part with the full height: a 120 px bar with 40 px on
                    // screen gives 40 < 120 and shows linearLayout2, while all 120 px visible
                    // hides it.
                    if (rect.height() < linearLayout.getMeasuredHeight()) {
                        linearLayout2.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout2.setVisibility(View.GONE);
                    }
                }
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //延迟1500毫秒
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadNews(REFRESH);
                    }
                }, 1500);
            }
        });
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        // Content is disabled during loading and refreshing, so shop rows cannot be tapped while
        // the list may be replaced.
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        // Auto load more triggers onLoadmore when the user reaches the bottom, without a pull.
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests whatever page newsQueryPage holds, which every successful load has
                // already advanced.
                loadNews(LOAD_MORE);
            }
        });
        // Starts the banner, subcategory, shop, area request chain.
        getbanner();
    }


    private void setShow() {


    }

    /**
     * Marks that a dropdown was opened from one of the mid1, mid11 or mid111 tabs; read and
     * cleared by loadNews.
     */
    private void setHide() {
        mFlag = 1;
    }


    /**
     * 加载数据
     *
     * @param type 加载类型
     */
    private void loadNews(final int type) {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getShopBySearch/YOUR_API_KEY" +
                "/1/");
        if (type == INIT || type == REFRESH) {
            // Only INIT and REFRESH go back to page 1; LOAD_MORE keeps the page counter.
            newsQueryPage = 1;
        }
        params.addParameter("city_id", city_id);
        // The same area id is sent twice, as area_id and as bus_district_id.
        params.addParameter("area_id", areaid);
        params.addParameter("lat", myapplication.getLatitude());
        params.addParameter("lon", myapplication.getLontitude());
        params.addParameter("type_id", type_id);
        params.addParameter("typeTwo_id", type2);
        params.addParameter("bus_district_id", areaid);
        params.addParameter("order", order);
        // Page size; each successful page adds up to ten shops.
        params.addParameter("showNum", 10);
        params.addParameter("pages", newsQueryPage);

        x.http().post(params, new Callback.CommonCallback<GussRet>() {
            @Override
            public void onSuccess(GussRet result) {

                // A null result and a ret of 0 both show the same network failure toast; only ret
                // 1 changes the list.
                if (null == result) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 1) {

                    // Clearing only for REFRESH and INIT is what lets LOAD_MORE append.
                    if (type == REFRESH || type == INIT) {
                        shopadapter.clear();
                    }
                    // An empty page shows a "no more" toast, and the empty list is still added and
                    // the page still advanced.
                    if (result.getList().size() == 0) {
                        ToastUtil.showToast("已无更多", SecondActivity.this);
                    }
                    shopadapter.addAll(result.getList());
                    // Advanced only on success, so a failed load-more asks for the same page next
                    // time; after a refresh loads page 1 the counter is 2, and the next load-more
                    // asks for page 2.
                    newsQueryPage++;

                    // Hides linearLayout2 when setHide ran since the last successful load,
                    // otherwise shows it; mFlag is then reset so the next load starts from 0.
                    if (mFlag != 0) {
                        linearLayout2.setVisibility(View.GONE);
                    } else {
                        linearLayout2.setVisibility(View.VISIBLE);
                    }
                    mFlag = 0;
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

                // onFinished runs after success, error or cancel, so the refresh or load-more
                // indicator is stopped in every case.
                switch (type) {
                    case INIT:
                        break;
                    case REFRESH:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case LOAD_MORE:
                        // The load-more footer is closed after a 1000 ms delay.
                        smartRefreshLayout.finishLoadmore(1000);
                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Requests banners for type_id, shows their images and makes each banner open its web URL; its
     * onFinished starts the subcategory request.
     */
    private void getbanner() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getBananeList/YOUR_API_KEY" +
                "/1/YOUR_API_KEY_SUFFIX" +
                "/1/");
        params.addParameter("type_id", type_id);
        x.http().post(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(final BannerRet result) {

                if (null == result) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SecondActivity.this);
                } else if (result.getRet() == 1) {
                    // Image URLs are collected in the same order as result.getData(), so a banner
                    // position indexes the matching data entry in the click handler.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < result.getData().size(); i++) {
                        list.add(result.getData().get(i).getImage());
                    }
                    layout.setImageLoader(new GlideImageLoader());
                    layout.setViewUrls(list);
                    layout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only entries with a non-null, non-empty weburl open the web view;
                            // other banners ignore taps.
                            if (result.getData().get(position).getWeburl() != null && !result.getData().get(position).getWeburl().equals("")) {
                                Intent intent = new Intent();
                                intent.setClass(SecondActivity.this, WebViewActivity.class);
                                intent.putExtra("url", result.getData().get(position).getWeburl());
                                intent.putExtra("title", "商家详情");
                                startActivity(intent);
                                Log.e("TAG", "onItemClick: " + result.getData().get(position).getWeburl());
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
                // Runs after success, error or cancel, so the subcategory request always follows
                // the banner request.
                getnav();
            }
        });
    }

    /**
     * Requests the subcategories of type_id with GET, rebuilding list1's data and adding the
     * displayed ones to the grid; its onFinished starts the first shop request.
     */
    private void getnav() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getTypeList/YOUR_API_KEY" +
                "/1/");
        params.addParameter("type_id", type_id);
        x.http().get(params, new Callback.CommonCallback<NavigationRet>() {
            @Override
            public void onSuccess(final NavigationRet result) {

                if (null == result) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SecondActivity.this);
                } else if (result.getRet() == 1) {
                    List<Navigation> alldata = new ArrayList<>();

                    // allList is rebuilt with a "全部" entry of id 0 first, followed by every
                    // returned subcategory, so list1 always offers an all-subcategories choice.
                    allList.clear();
                    Navigation navigation = new Navigation();
                    navigation.setName("全部");
                    navigation.setId(0);
                    allList.add(navigation);
                    Log.e("全部", "onSuccess: " + result.getData());
                    for (int i = 0; i < result.getData().size(); i++) {
                        allList.add(result.getData().get(i));
                        // Only subcategories whose display value is "1" become grid candidates;
                        // list1 receives all of them.
                        if ("1".equals(result.getData().get(i).getDisplay())) {
                            alldata.add(result.getData().get(i));
                        }
                    }
                    // The grid gets at most the first eight candidates in server order; for
                    // example, eleven flagged entries give eight grid cells.
                    if (alldata.size() > 8) {
                        List<Navigation> list = new ArrayList<>();
                        for (int i = 0; i < 8; i++) {
                            list.add(alldata.get(i));
                        }
                        adapter.addAll(list);
                    } else {
                        adapter.addAll(alldata);
                    }

                    adapter.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();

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
                // Loads the first page with no subcategory, area or sort filter (all 0).
                getshop(0, 0, 0);
            }
        });
    }


    /**
     * The parameters shadow the fields of the same names, so this first load does not use the
     * current filter choices; it sends no area_id, and the shops are appended without clearing.
     */
    private void getshop(int type2, int areaid, int order) {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getShopBySearch/YOUR_API_KEY" +
                "/1/");
        params.addParameter("city_id", city_id);
        params.addParameter("lat", myapplication.getLatitude());
        params.addParameter("lon", myapplication.getLontitude());
        params.addParameter("type_id", type_id);
        params.addParameter("typeTwo_id", type2);
        params.addParameter("bus_district_id", areaid);
        params.addParameter("order", order);
        params.addParameter("showNum", 10);
        // newsQueryPage is still 1 on the first call; a success raises it to 2, so the first
        // load-more asks for page 2.
        params.addParameter("pages", newsQueryPage);
        x.http().get(params, new Callback.CommonCallback<GussRet>() {

            @Override
            public void onSuccess(final GussRet result) {

                if (null == result) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("未获取到数据", SecondActivity.this);
                } else if (result.getRet() == 1) {
                    Log.e("shopadapter", "onSuccess: " + result.getList());
                    shopadapter.addAll(result.getList());
                    shopadapter.notifyDataSetChanged();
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
                // Runs whatever the shop result was, so the area list is requested last in the
                // chain.
                getarea();
            }
        });
    }

    /**
     * Requests the areas of the current city and fills list2 with a leading "全城" entry followed by
     * the returned areas; nothing follows it in the chain.
     */
    private void getarea() {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getAreaStreet/YOUR_API_KEY" +
                "/1/");
        params.addParameter("city_id", city_id);
        x.http().get(params, new Callback.CommonCallback<StreetRet>() {
            @Override
            public void onSuccess(final StreetRet result) {

                if (null == result) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SecondActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SecondActivity.this);
                } else if (result.getRet() == 1) {
                    areaAdapter.clear();
                    // The "全城" street carries the city id and a single sub-area with id 0, so
                    // picking it and then its sub-area filters with area id 0.
                    Street street = new Street();
                    street.setName("全城");
                    street.setId(city_id);

                    Area area = new Area();
                    area.setId(0);
                    area.setName("全城");

                    List<Area> areaList = new ArrayList<>();
                    areaList.add(area);
                    street.setStreet(areaList);
                    lists1.add(street);

                    for (int i = 0; i < result.getData().size(); i++) {
                        lists1.add(result.getData().get(i));
                    }
                    areaAdapter.notifyDataSetChanged();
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
     * Hides all three dropdown containers; each caller then shows the one it needs, or none.
     */
    private void clear() {
        list1.setVisibility(View.GONE);
        list_lin.setVisibility(View.GONE);
        list4.setVisibility(View.GONE);
    }

    /**
     * Opens the scanner only when both camera and storage permissions are granted; otherwise it
     * asks for both and onRequestPermissionsResult opens the scanner on success.
     */
    @Event(value = R.id.second_sys, type = View.OnClickListener.class)
    private void tosys(View view) {
        if (ContextCompat.checkSelfPermission(SecondActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SecondActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {


            Intent intent = new Intent(SecondActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCANS);
        } else {
            ActivityCompat.requestPermissions(SecondActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }


    }

    /**
     * 相机权限
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;

    /**
     * Handles only the scanner's request code with RESULT_OK and non-null data; any other result
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCANS && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                // The scanned text is used as a URI and opened by any activity that handles
                // ACTION_VIEW with the browsable category.
                Uri uri = Uri.parse(content);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the target to be resolved from
                // action, data and category alone.
                it.setComponent(null);
                it.setSelector(null);
                startActivity(it);
            }
        }
    }

    /**
     * Handles the permission answer for the scan button; other request codes go only to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {//通过requestCode来识别是否同一个请求
            // Only grantResults[0] is checked, which is the camera entry because tosys lists
            // CAMERA first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断用户是否同意了此权限
                Intent intent = new Intent(SecondActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCANS);

            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
