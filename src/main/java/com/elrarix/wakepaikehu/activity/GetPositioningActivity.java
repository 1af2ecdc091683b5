/*
 * Lets the user pick a place for a form, either the current street held by the application object
 * or a point of interest found by a keyword search in one city. onCreate starts the location
 * service and binds the list adapter, then init wires up the search box, the buttons and the list.
 * Typing or pressing Enter sends a city search, and the shared listener loads its results into the
 * adapter. Tapping a row or the current-location text writes the choice into the launching intent,
 * sets result code 1 and closes the screen.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.String1Adapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.service.LocationService;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_positioning)
public class GetPositioningActivity extends BaseActivity {
    /**
     * Backs the result list, and each successful search replaces its contents.
     */
    private String1Adapter stringAdapter;
    private List<PoiInfo> list = new ArrayList<>();
    private Myapplication myapplication;
    @ViewInject(R.id.get_location_list)
    private ListView get_location_list;
    @ViewInject(R.id.get_location_text)
    private TextView get_location_text;
    @ViewInject(R.id.go_location_back)
    private ImageView go_location_back;
    @ViewInject(R.id.search_text)
    private EditText search_text;
    LocationService locationService;
    PoiCitySearchOption poiCitySearchOption;
    PoiSearch poiSearch;
 @Override
    protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // The location service runs from here until onDestroy, but the street returned on tap is read
     // from the application object, not from this service directly.
     locationService = new LocationService(this);
     locationService.start();
     // Exceptions in this block are logged and swallowed, so the screen stays open even if the
     // adapter or the listeners set up in init were not attached.
     try {
         stringAdapter = new String1Adapter(this, R.layout.item_history, list);
         get_location_list.setAdapter(stringAdapter);
         myapplication = (Myapplication) getApplication();
         init();
     } catch (Exception e) {
         Log.e("--------->>", "onCreate: " + e.toString());
            e.printStackTrace();
        }
    }
    private void init() {
        // 发起检索请求
        search_text = ((EditText) findViewById(R.id.search_text));
        search_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down hides the keyboard and searches, so the key-up of the
                // same press is ignored and one press sends one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        String ss = search_text.getText().toString();
                            // The city comes from the application object, so results are limited
                            // to that city.
                            poiCitySearchOption = new PoiCitySearchOption()
                                    .city(myapplication.getCity())
                                    .keyword(ss);
                            poiSearch.searchInCity(poiCitySearchOption);
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("tag", "输入文字中的状态，count是输入字符数");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("tag", "输入文本之前的状态");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("tag", "输入文字后的状态");
                String ss = search_text.getText().toString();
                // Each edit that leaves non-empty text fires a new search, so typing "abc" sends
                // three requests, for "a", "ab" and "abc". Clearing the box sends none and leaves
                // the old rows shown.
                if (!"".equals(ss)) {
                    poiCitySearchOption = new PoiCitySearchOption()
                            .city(myapplication.getCity())
                            .keyword(ss);
                    poiSearch.searchInCity(poiCitySearchOption);
                }
            }
        });
        //返回表单填写界面
        get_location_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing street only raises a toast, and the result is still returned below
                // with whatever getStreet gives.
                if (myapplication.getStreet()==null){
                    ToastUtil.showToast("获取定位失败，请检查定位权限",GetPositioningActivity.this);
                }
                // The launching intent is reused as the result, so its own extras go back too.
                // make "1" tells the caller this is the current street, sent without coordinates.
                Intent intent = getIntent();
                intent.putExtra("text",myapplication.getStreet());
                intent.putExtra("make","1");
                setResult(1, intent);
                finish();
            }
        });

        //回退
        go_location_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取编译搜索结果
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        //list 搜索结果  及点击回传
        get_location_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is read from the adapter, since search results are loaded into the
                // adapter.
                PoiInfo poiInfo = (PoiInfo) adapterView.getAdapter().getItem(i);
                Log.e("tag", "onItemClick: "+poiInfo.location.latitude+"----"+poiInfo.location.longitude );
                Intent intent = getIntent();
                intent.putExtra("text",poiInfo.name);
                // Coordinates go back as strings under the keys "latitude" and "lontitude", with
                // make "2" marking a picked place.
                intent.putExtra("latitude",""+poiInfo.location.latitude);
                intent.putExtra("lontitude",""+poiInfo.location.longitude);
                intent.putExtra("make","2");
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and releases the search object before the base class tears down.
        locationService.stop();
        poiSearch.destroy();
        super.onDestroy();
    }

    //创建获取搜索结果的监听器
    OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // An error, a null result, a null list or an empty list all give the same toast and
            // keep the previous rows. Only a non-empty list replaces them.
            if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                if(poiResult.getAllPoi()!= null) {
                    if (poiResult.getAllPoi().size() != 0) {
                        // The results are copied into a fresh list before the adapter is cleared
                        // and refilled.
                        List<PoiInfo> item = new ArrayList<>();
                        for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                            item.add(poiResult.getAllPoi().get(i));
                        }
                        stringAdapter.clear();
                        stringAdapter.addAll(item);
                        stringAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast("抱歉，未找到结果", GetPositioningActivity.this);
                    }
                }else{
                    ToastUtil.showToast("抱歉，未找到结果", GetPositioningActivity.this);
                }
            }else{
                ToastUtil.showToast("抱歉，未找到结果",GetPositioningActivity.this);
            }
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }
    };

}
