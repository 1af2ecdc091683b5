/*
 * Shows shop search results for a keyword and lets the user narrow them by subcategory, district,
 * sub-area and sort order. More results page in as the list is scrolled to the bottom. onCreate
 * reads the city from the application and calls init, which wires the views and adapters from the
 * intent extras and then calls getnav. When the category request finishes, whatever its outcome,
 * it seeds the subcategory filter and triggers the first getshop, and each getshop calls getarea
 * once it finishes. The filter fields typetwo_id, areaid, country_id and order_id are shared state
 * read by every getshop, so a filter click only sets its field and reloads from page one.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.LikeAdapter;
import com.elrarix.wakepaikehu.adapter.AreaAdapter;
import com.elrarix.wakepaikehu.adapter.AreaAdapter2;
import com.elrarix.wakepaikehu.adapter.NavigationAdapter2;
import com.elrarix.wakepaikehu.adapter.StringAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Area;
import com.elrarix.wakepaikehu.bean.Navigation;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.bean.Street;
import com.elrarix.wakepaikehu.bean.ret.NavigationRet;
import com.elrarix.wakepaikehu.bean.ret.SearchRet;
import com.elrarix.wakepaikehu.bean.ret.StreetRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotations on the class and fields name the layout and the view ids to bind, and
 * init relies on those fields being bound before it runs.
 */
@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity implements AbsListView.OnScrollListener{
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static SearchResultActivity searchResultActivity;
    @ViewInject(R.id.select1)
    private RelativeLayout select1;
    /**
     * Holds every shop shown so far across loaded pages and backs shopAdapter, so page 1 clears it
     * and later pages append to it.
     */
    List<Shop> list = new ArrayList<>();
    /**
     * Holds only the page most recently received; its items are copied into list.
     */
    List<Shop> data = new ArrayList<>();
    @ViewInject(R.id.result_list)
    private ListView resultlist;
    @ViewInject(R.id.list1)
    private ListView list1;
    @ViewInject(R.id.list1_text)
    private TextView list1_text;
    @ViewInject(R.id.select2)
    private RelativeLayout select2;
    @ViewInject(R.id.list_lin)
    private LinearLayout list_lin;
    @ViewInject(R.id.list2)
    private ListView list2;
    @ViewInject(R.id.list2_text)
    private TextView list2_text;
    @ViewInject(R.id.list3)
    private ListView list3;
    @ViewInject(R.id.select3)
    private RelativeLayout select3;
    @ViewInject(R.id.list4)
    private ListView list4;
    @ViewInject(R.id.list4_text)
    private TextView list4_text;
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.search_result)
    private LinearLayout search_result;
    @ViewInject(R.id.search_result_back)
    private ImageView search_result_back;
    @ViewInject(R.id.search_result_text)
    private TextView search_result_text;
    private LikeAdapter shopAdapter;
    private Myapplication application;
    //搜索关键词
    private String key;
    /**
     * Sent as bus_district_id and set from the sub-area chosen in list3.
     */
    private int country_id;

    private NavigationAdapter2 adapter2;
    private int city_id;
    /**
     * Row index of the chosen sort option, sent as the order parameter: 0 smart sort, 1 best-rated
     * first, 2 highest per-person price, 3 lowest.
     */
    private int order_id;
    private StringAdapter stringadapter;

    /**
     * Subcategory id parsed from the intent extra, or 0 when the extra is absent or empty. getnav
     * copies it into typetwo_id, the value actually sent, which a list1 click later overwrites.
     */
    private int typeTwo_id;
    private int typetwo_id;
    /**
     * City id and coordinates returned with the last non-empty page, used to build the shop detail
     * URL.
     */
    private int cityids;
    private String latShop;
    private String lonShop;
    /**
     * Load types for getshop: REFRESH and INIT both restart at page 1, while any other value
     * leaves the page as the caller set it.
     */
    private static final int REFRESH = 0;
    /**
     * Current result page, 1-based. It is reset to 1 for a new search, incremented by the scroll
     * listener and stepped back when that page fails to load.
     */
    private int newsQueryPage = 1;
    // 正在取一页 / 已到最后一页：这两种情况下到达底部不再取下一页
    private boolean isLoading;
    private boolean isEnd;
    private static final int INIT = 1;
    /**
     * Footer appended to the result list; its text and progress bar switch to the no-more state
     * once the last page arrives.
     */
    private View mFooterView;
    private TextView tvLoading; //footer上的文字
    private ProgressBar pbLoading;
    /**
     * Subcategory choices for list1; getnav puts an entry named 全部 with id 0 first.
     */
    List<Navigation> lists = new ArrayList<>();
    private AreaAdapter areaAdapter;
    /**
     * Districts for list2, each carrying its own sub-areas; getarea puts a 全城 entry first.
     */
    List<Street> lists1 = new ArrayList<>();
    /**
     * Sent as area_id and set by both list2 and list3 clicks, so whichever was clicked last
     * decides the value.
     */
    private int areaid;
    private AreaAdapter2 areaAdapter2;
    private String type_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchResultActivity = this;
        application = (Myapplication) getApplication();
        // Every request here uses the city chosen elsewhere in the app, as read from the
        // application object.
        city_id = application.getCityid();
        init();
    }

    private void init() {
        mFooterView = getLayoutInflater().inflate(R.layout.item_loading_more, null);
        pbLoading = (ProgressBar) mFooterView.findViewById(R.id.pb_loading);
        tvLoading = (TextView) mFooterView.findViewById(R.id.tv_loading);

        shopAdapter = new LikeAdapter(SearchResultActivity.this, R.layout.item_shop, list);
        // The footer is added before setAdapter, and with no header it sits at position
        // list.size(), which the item click handler skips.
        resultlist.addFooterView(mFooterView);
        resultlist.setAdapter(shopAdapter);
        resultlist.setOnScrollListener(this);


        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        String typeTwo = intent.getStringExtra("typeTwo_id");
        type_id = intent.getStringExtra("type_id");
        intent.getStringExtra("type_name");
        String twoname = intent.getStringExtra("twoname");
        // A missing or empty twoname shows 全部 on the subcategory tab.
        if (!"".equals(twoname) && twoname!=null){
            list1_text.setText(twoname);
        }else {
            list1_text.setText("全部");
        }
        // parseInt throws on a non-numeric extra; an absent or empty extra leaves typeTwo_id at 0.
        if(typeTwo!=null && !"".equals(typeTwo)){
            typeTwo_id = Integer.parseInt(typeTwo);
        }
        search_result_text.setText(key);

        adapter2 = new NavigationAdapter2(this,R.layout.item_city2,lists);
        list1.setAdapter(adapter2);

        areaAdapter = new AreaAdapter(this,R.layout.item_history,lists1);
        list2.setAdapter(areaAdapter);

        // The sub-area list starts empty and is filled when a district is picked in list2.
        List<Area> areas = new ArrayList<>();
        areaAdapter2 = new AreaAdapter2(this,R.layout.item_history,areas);
        list3.setAdapter(areaAdapter2);


        // The sort labels are added to the adapter after it is created, and lists4 remains the
        // lookup for the label shown when a row is picked.
        final List<String> lists4temp = new ArrayList<>();
        final List<String> lists4 = new ArrayList<>();
        lists4.add("智能排序");
        lists4.add("好评优先");
        lists4.add("人均最高");
        lists4.add("人均最低");
        stringadapter = new StringAdapter(this,R.layout.item_history,lists4temp);
        list4.setAdapter(stringadapter);
        stringadapter.addAll(lists4);
        stringadapter.notifyDataSetChanged();
        // Each tab first hides all panels through clear, then shows the dim cover and its own
        // panel, so only one panel is open at a time.
        select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.VISIBLE);
                list1.setVisibility(View.VISIBLE);
            }
        });
        select2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.VISIBLE);
                list_lin.setVisibility(View.VISIBLE);
            }
        });
        select3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.VISIBLE);
                list4  .setVisibility(View.VISIBLE);
            }
        });

        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a subcategory sets the filter and reloads from page 1; picking 全部 sends
                // id 0.
                Navigation navigation = (Navigation) parent.getAdapter().getItem(position);
                typetwo_id = navigation.getId();
                list1_text.setText(navigation.getName());
                getshop(INIT);
                cover.setVisibility(View.GONE);
                clear();
            }
        });
        /**
         * list2列表点击事件
         */
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Street street = (Street) parent.getAdapter().getItem(position);
                list2_text.setText(street.getName());
                // resetData is called before this street is marked, so the adapter redraws with
                // the new selection.
                areaAdapter.resetData();
                street.setSelected(true);
                areaAdapter.notifyDataSetChanged();
                // Choosing a district does not search yet: it only sets areaid and fills list3
                // with that district's sub-areas, leaving the panel open.
                areaid = street.getId();
                areaAdapter2.clear();
                areaAdapter2.addAll(street.getStreet());
                areaAdapter2.notifyDataSetChanged();
            }
        });

        list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                list2_text.setText(area.getName());
                // Both area fields take the sub-area id, which is 0 for the 全城 entry built in
                // getarea.
                country_id = area.getId();
                areaid = area.getId();
                getshop(INIT);
                cover.setVisibility(View.GONE);
                clear();
            }
        });

        list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list4_text.setText(lists4.get(position));
                // The row index doubles as the order code, so reordering lists4 changes the code
                // sent.
                order_id = position;
                getshop(INIT);
                cover.setVisibility(View.GONE);
                clear();
            }
        });

        search_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen and finishes this one, so going back does not return to
                // stale results.
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
        search_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header, position list.size() is the footer: with 10 shops, rows 0 to 9
                // open details and row 10 is ignored.
                if(position!=list.size()){
                    Shop shop = (Shop) parent.getAdapter().getItem(position);
                    int shpaid = shop.getId();
                    Intent intent = new Intent();
                    intent.setClass(SearchResultActivity.this,WebViewActivity.class);
                    // cityids, lonShop and latShop come from the last non-empty page, so they stay
                    // unset until one has loaded.
                    intent.putExtra("url", Config.PREFIX+"/?weikepai/shopdetailAPP&shop_id="+shpaid+"&city_id="+cityids+"&lon="+lonShop+"&lat="+latShop);
                    intent.putExtra("title","商家详情");
                    startActivity(intent);
                }

            }
        });
        // Tapping the dim cover closes whichever panel is open.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                cover.setVisibility(View.GONE);
            }
        });
        // Only the category list is requested here; the first shop search follows from its
        // onFinished.
        getnav();
    }

    /**
     * Posts the search with every current filter, 10 shops per page and the page number. INIT and
     * REFRESH restart at page 1 and clear isEnd; any other loadType keeps newsQueryPage as the
     * caller set it.
     */
    private void getshop(int loadType) {
        String apikey="YOUR_API_KEY";
        if(loadType==INIT){
            newsQueryPage = 1;
            isEnd = false;
        }else if(loadType==REFRESH) {
            newsQueryPage = 1;
            isEnd = false;
        }
        // isLoading stops the scroll listener from requesting another page until onFinished clears
        // it.
        isLoading = true;
        Log.e("tag", "getshop: "+newsQueryPage);
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getShopBySearch/"+ apikey+"/1/");

        params.addParameter("city_id",city_id);
        params.addParameter("area_id",areaid);
        params.addParameter("lat", application.getLatitude());
        params.addParameter("lon",application.getLontitude());
        params.addParameter("content",key);
        params.addParameter("typeTwo_id",typetwo_id);
        params.addParameter("bus_district_id",country_id);
        params.addParameter("order",order_id);
        params.addParameter("showNum",10);
        params.addParameter("pages",newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<SearchRet>() {
            @Override
            public void onSuccess(SearchRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast("未获取到数据",SearchResultActivity.this);
                }else if(result.getRet()==1){
                    // An empty page ends paging; on page 1 it also empties the list, so results
                    // from an earlier filter disappear.
                    if(result.getList().size()==0){
                        if(newsQueryPage==1) {
                            list.clear();
                            shopAdapter.notifyDataSetChanged();
                        }
                        tvLoading.setText("没有更多了");
                        pbLoading.setVisibility(View.GONE);
                        isEnd = true;
                    }else {
                        Log.e("tag", "onSuccess: "+result.getList() );
                        cityids = result.getCity_id();
                        latShop = result.getLat();
                        lonShop = result.getLon();
                        data.clear();
                        // Page 1 replaces the shown results, and later pages are appended.
                        if(newsQueryPage==1){
                            list.clear();
                        }
                        // A short page is the last one: for example, 7 items on page 3 sets isEnd,
                        // so reaching the footer again loads nothing.
                        if(result.getList().size()<10){
                            tvLoading.setText("没有更多了");
                            pbLoading.setVisibility(View.GONE);
                            isEnd = true;
                        }
                        data = result.getList();
                        for(int i = 0 ; i < data.size();i++){
                            list.add(data.get(i));
                        }
                        shopAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
                // 这一页没取到，下次到底部时再取同一页
                if(newsQueryPage>1){
                    newsQueryPage--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and after error, so clearing isLoading here lets
                // paging resume either way; the district list is then fetched after each shop
                // load.
                isLoading = false;
                getarea();
            }
        });
    }

    /**
     * Fetches the subcategories of type_id and fills list1 with them, preceded by an entry named
     * 全部 with id 0.
     */
    private void getnav() {
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getTypeList/YOUR_API_KEY/1/");
        params.addParameter("type_id",type_id);
        x.http().post(params, new Callback.CommonCallback<NavigationRet>() {
            @Override
            public void onSuccess(NavigationRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),SearchResultActivity.this);
                }else if(result.getRet()==1){
                    Navigation navigation1 = new Navigation();
                    navigation1.setName("全部");
                    navigation1.setId(0);
                    // Adding this entry before the server items keeps it at row 0 of list1.
                    lists.add(navigation1);
                    for(int i=0;i<result.getData().size();i++){
                        lists.add(result.getData().get(i));
                    }
                    adapter2.notifyDataSetChanged();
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
                // Here typetwo_id takes the subcategory from the intent, which is 0 when none was
                // given, and the sort resets to 0 before the first search.
                if("".equals(typeTwo_id)){
                    typetwo_id = 0;
                }else {
                    typetwo_id = typeTwo_id;
                }
                order_id=0;
                // This runs even when the category request failed, so results still load without
                // the list1 options.
                getshop(INIT);
            }
        });

    }

    /**
     * GETs the city's districts and their sub-areas, then prepends a 全城 district whose id is the
     * city id and whose only sub-area has id 0.
     */
    private void getarea() {
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getAreaStreet/YOUR_API_KEY/1/");
        params.addParameter("city_id",city_id);
        x.http().get(params, new Callback.CommonCallback<StreetRet>() {
            @Override
            public void onSuccess(StreetRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),SearchResultActivity.this);
                }else if(result.getRet()==1){
                    areaAdapter.clear();
                    Street street = new Street();
                    street.setName("全城");
                    street.setId(city_id);
                    Area area = new Area();
                    area.setId(0);
                    area.setName("全城");
                    List<Area> list = new ArrayList<Area>();
                    list.add(area);
                    street.setStreet(list);
                    // lists1 is the list backing areaAdapter, so the notify below redraws list2
                    // with these entries.
                    lists1.add(street);
                    for(int i=0;i<result.getData().size();i++){
                        lists1.add(result.getData().get(i));
                    }
                    areaAdapter.notifyDataSetChanged();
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
     * Hides the three panels but not the cover, which each caller sets itself.
     */
    private void clear(){
        list1.setVisibility(View.GONE);
        list_lin.setVisibility(View.GONE);
        list4.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state can load more, so the bottom check runs once when scrolling stops
        // rather than on every scroll frame.
        switch (scrollState){
            case SCROLL_STATE_IDLE://空闲状态
                //查看最后一个可见表项的下标(不是item的位置)
                int lastVisiblePosition = view.getLastVisiblePosition();

                //最后一个可见表项 == 列表（含footer）最后一项的下标时加载下一页
                if(lastVisiblePosition==view.getCount()-1 && !isLoading && !isEnd){
                    // The last visible position includes the footer, so this fires once the footer
                    // is reached while idle, unless a page is still loading or the last one came.
                    newsQueryPage ++;
                    // newsQueryPage is at least 2 here, so it matches neither INIT nor REFRESH and
                    // getshop keeps the incremented page.
                    getshop(newsQueryPage);
                }
                break;
            // Fling and touch-scroll states do nothing; loading waits for idle.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //按下后 滑动 状态
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //按下状态
                break;
        }
    }

    /**
     * Left empty, because loading is decided only in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
