/*
 * Runs a merchant sign-up form that collects a shop name, phone and street address, plus a region
 * and a category chosen in two bottom popups, and posts them to the server. The region popup runs
 * a cascade: getProvince loads the top level with parentid 0, then getCity loads the cities of its
 * first row, and getCity calls getCounty for the first city. The category popup chains
 * getFirstSort into getSecondSort in the same way. The chosen names and ids live in instance
 * fields that the list taps, the loaders and submit all share, while the static select_item marks
 * tell the adapters which row is highlighted. Submitting needs a logged-in member and a passing
 * check.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.CityAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.CountyAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.FirstSortAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.ProvinceAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.SecondSortAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.LocationBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Navigation;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.NavigationRet;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商家入驻 第一块
 */
public class ShopIntoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views bound in findViews. tvLocation and tvSort also hold the confirmed picker results, and
     * check reads their text to decide whether a region and a category were chosen.
     */
    private TextView tvTitle;
    private ImageView ivBack;
    private EditText etName;
    private EditText etPhone;
    private TextView tvLocation;
    private EditText etAddress;
    private TextView tvSort;
    private TextView tvSubmit;

    /**
     * Filled from the text fields by check just before submit reads them, so they hold whatever
     * was typed at the last check.
     */
    private String shopName;
    private String phone;
    private String adsress;
    /**
     * Member id of the current user, or 0 when nobody is logged in. A 0 here makes the submit
     * button open LoginActivity instead of posting.
     */
    private int mid;

    /**
     * Backing lists handed to the adapters in setListView. The load callbacks reassign these
     * fields to the server's list and refill each adapter through clear and addAll.
     */
    private List<LocationBean.Address> provinceList = new ArrayList<>();
    private List<LocationBean.Address> cityList = new ArrayList<>();
    private List<LocationBean.Address> countyList = new ArrayList<>();

    private CityAdapter cityAdapter;
    private CountyAdapter countyAdapter;
    private ProvinceAdapter provinceAdapter;

    /**
     * Names picked in the region popup. An empty string means that level is not chosen, and the OK
     * button refuses to close until all three are non-empty.
     */
    private String province = "";
    private String city = "";
    private String county = "";

    /**
     * Static, read by the adapters; each load of a picker's top list resets its marks. -1
     * means no row chosen. Changing a higher level resets the lower levels to -1 before the
     * adapter redraws.
     */
    public static int select_item1 = -1;
    public static int select_item2 = -1;
    public static int select_item3 = -1;
    public static int select_item4 = -1;
    public static int select_item5 = -1;

    private int mProvinceId;
    /**
     * Ids that submit sends as province, city and county. They are set by taps in the region
     * lists, and provinceId is also set by getProvince.
     */
    private int provinceId;
    private int cityId;
    private int countyId;

    // 获取第一行sort
    private List<Navigation> firstSortList = new ArrayList<>();
    // 获取第二行sort
    private List<Navigation> secondSortList = new ArrayList<>();

    /**
     * Adapters for the two category levels, shown in list1 and list2 of the second popup.
     */
    private FirstSortAdapter firstSortAdapter;
    private SecondSortAdapter secondSortAdapter;

    /**
     * Category names. The category OK button needs both to be non-empty and shows them as
     * classOne-classTwo.
     */
    private String classOne = "";
    private String classTwo = "";

    /**
     * Second-level category id, sent by submit as industryid. It is set by getSecondSort's first
     * row or by a tap in the second list.
     */
    private int industryid;

    //弹出框
    private PopupWindow popupWindow1;
    private PopupWindow popupWindow2;
    /**
     * Root layout used as the parent when either popup is shown at the bottom of the screen.
     */
    private RelativeLayout rlAll;


    /**
     * Reads the current user once, so mid does not change if a login happens while this screen
     * stays open. The view lookup must come before setEvent, and the adapters must exist before
     * any popup opens, because the load callbacks call methods on them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_into);

        User user = ((Myapplication) getApplication()).getCurrentUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }

        findViews();
        setHeader();
        setListView();
        setEvent();
    }

    /**
     * Creates all five adapters over the field lists before any click can open a popup, so the
     * callbacks never find a null adapter.
     */
    private void setListView() {
        provinceAdapter = new ProvinceAdapter(context, provinceList);
        cityAdapter = new CityAdapter(context, cityList);
        countyAdapter = new CountyAdapter(context, countyList);
        firstSortAdapter = new FirstSortAdapter(context, firstSortList);
        secondSortAdapter = new SecondSortAdapter(context, secondSortList);
    }

    /**
     * Loads the top-level categories and fills the first list. Row 0 becomes the default classOne,
     * the old second choice and its marks and label are cleared, and the chain continues with row
     * 0's id. It relies on a successful response carrying at least one row, because it reads
     * get(0).
     */
    public void getFirstSort() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getTypeList/YOUR_API_TOKEN/1/");

        x.http().post(params, new Callback.CommonCallback<NavigationRet>() {
            @Override
            public void onSuccess(NavigationRet result) {

                // A ret of 1 means success. Any other value shows the server's msg as a toast, and
                // onError is empty, so a network failure leaves the lists as they were.
                if (result.getRet() == 1) {
                    firstSortAdapter.clear();
                    firstSortAdapter.addAll(result.getData());
                    firstSortAdapter.notifyDataSetChanged();
                    int id = result.getData().get(0).getId();
                    classOne = result.getData().get(0).getName();
                    // A new load starts the choice over, as in getProvince.
                    classTwo = "";
                    select_item4 = -1;
                    select_item5 = -1;
                    tvSort.setText("");
                    getSecondSort(id);

                } else {
                    ToastUtil.showToast(result.getMsg(), ShopIntoActivity.this);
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
     * Loads the subcategories under type_id. Row 0 becomes the default classTwo and industryid, so
     * OK works without a second tap. For example, if the first top row has id 5, this request
     * carries type_id=5 and the first returned row becomes the chosen industry.
     */
    private void getSecondSort(int id) {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getTypeList/YOUR_API_TOKEN/1/");
        params.addParameter("type_id", id);

        x.http().post(params, new Callback.CommonCallback<NavigationRet>() {
            @Override
            public void onSuccess(NavigationRet result) {
                if (result.getRet() == 1) {
                    secondSortAdapter.clear();
                    secondSortAdapter.addAll(result.getData());
                    secondSortAdapter.notifyDataSetChanged();
                    classTwo = result.getData().get(0).getName();
                    // 此处获取的第二层id为行业id
                    industryid = result.getData().get(0).getId();

                } else {
                    ToastUtil.showToast(result.getMsg(), ShopIntoActivity.this);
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
     * Called with 0 from the location click to load the top level. Row 0 becomes province and
     * provinceId, city, county, all three marks and the shown label are cleared, and getCity then
     * loads that province's cities.
     */
    private void getProvince(int parentid) {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getarea/YOUR_API_TOKEN/1/");
        params.addParameter("parentid", parentid);

        x.http().post(params, new Callback.CommonCallback<LocationBean>() {
            @Override
            public void onSuccess(LocationBean result) {

                if (result.getRet() == 1) {
                    provinceList = result.getData();
                    provinceAdapter.clear();
                    provinceAdapter.addAll(provinceList);
                    provinceAdapter.notifyDataSetChanged();
                    int mProvinceId = result.getData().get(0).getId();
                    province = result.getData().get(0).getName();
                    provinceId = mProvinceId;
                    // A new load starts the choice over: no old label, mark, city or county stays.
                    city = "";
                    county = "";
                    select_item1 = -1;
                    select_item2 = -1;
                    select_item3 = -1;
                    tvLocation.setText("");
                    getCity(mProvinceId);

                } else {
                    ToastUtil.showToast(result.getMsg(), ShopIntoActivity.this);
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
     * Refills the city list for parentid and loads the counties of its first row. Unlike
     * getProvince it sets no name or id, so city and county stay empty until the user taps rows.
     */
    private void getCity(int parentid) {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getarea/YOUR_API_TOKEN/1/");
        params.addParameter("parentid", parentid);

        x.http().post(params, new Callback.CommonCallback<LocationBean>() {
            @Override
            public void onSuccess(LocationBean result) {

                if (result.getRet() == 1) {
                    cityList = result.getData();
                    cityAdapter.clear();
                    cityAdapter.addAll(cityList);
                    cityAdapter.notifyDataSetChanged();
                    int cityId = result.getData().get(0).getId();
                    getCounty(cityId);

                } else {
                    ToastUtil.showToast(result.getMsg(), ShopIntoActivity.this);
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
     * Last step of the cascade: it only refills the county list, and choosing a county is left to
     * a tap in the third list.
     */
    private void getCounty(int parentid) {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getarea/YOUR_API_TOKEN/1/");
        params.addParameter("parentid", parentid);

        x.http().post(params, new Callback.CommonCallback<LocationBean>() {
            @Override
            public void onSuccess(LocationBean result) {

                if (result.getRet() == 1) {
                    countyList = result.getData();
                    countyAdapter.clear();
                    countyAdapter.addAll(countyList);
                    countyAdapter.notifyDataSetChanged();

                } else {
                    ToastUtil.showToast(result.getMsg(), ShopIntoActivity.this);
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
     * Wires the back, region, category and submit views to onClick below.
     */
    private void setEvent() {
        ivBack.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private void setHeader() {
        tvTitle.setText("商家入驻");

    }

    private void findViews() {
        rlAll = (RelativeLayout) this.findViewById(R.id.rl_all);
        tvTitle = (TextView) this.findViewById(R.id.a_title);
        ivBack = (ImageView) this.findViewById(R.id.a_back);
        etName = (EditText) this.findViewById(R.id.et_name);
        etPhone = (EditText) this.findViewById(R.id.et_phone);
        tvLocation = (TextView) this.findViewById(R.id.tv_location);
        etAddress = (EditText) this.findViewById(R.id.et_address);
        tvSort = (TextView) this.findViewById(R.id.tv_sort);
        tvSubmit = (TextView) this.findViewById(R.id.tv_submit);
    }

    /**
     * The picker cases show the popup first and then start its load, so the rows arrive in a
     * window that is already open. Each open reloads from the top and resets the earlier choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.tv_submit:
                // With no member id the form is not checked or sent. The user is taken to the
                // login screen and this screen stays underneath.
                if (mid == 0) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (check()) {
                        submit();
                    }

                }
                break;
            case R.id.tv_location:
                createDialog();
                popupWindow1.showAtLocation(rlAll, Gravity.BOTTOM, 0, 0);
                getProvince(0);
                break;
            case R.id.tv_sort:
                createDialog2();
                popupWindow2.showAtLocation(rlAll, Gravity.BOTTOM, 0, 0);
                getFirstSort();
                break;

        }

    }

    /**
     * Copies the three fields into shopName, adsress and phone, then tests name, phone, address,
     * region and category in that order. It toasts only the first missing one and returns true
     * only when all five are non-empty. For example, a filled name with a blank phone gives only
     * the phone toast and false.
     */
    private boolean check() {

        boolean b = false;
        shopName = etName.getText().toString().trim();
        adsress = etAddress.getText().toString().trim();
        phone = etPhone.getText().toString().trim();

        if ("".equals(shopName) || shopName == null) {
            ToastUtil.toast("请输入商家名称", context);
        } else if ("".equals(phone) || phone == null) {
            ToastUtil.toast("请输入联系方式", context);
        } else if ("".equals(adsress) || adsress == null) {
            ToastUtil.toast("请输入详细地址", context);
        } else if ("".equals(tvLocation.getText().toString().trim())) {
            ToastUtil.toast("请选择所在区域", context);
        } else if ("".equals(tvSort.getText().toString().trim())) {
            ToastUtil.toast("请选择分类", context);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Posts the form using the ids held in the fields, not the label texts. A ret of 1 toasts
     * success and closes the screen. Any other ret toasts a failure and keeps the form for another
     * try, and onError is empty, so a network failure shows nothing.
     */
    private void submit() {

        RequestParams params = new RequestParams(Config.PREFIX + "/?api/applyshopentry/YOUR_API_TOKEN/1/");
        params.addParameter("mid", mid);
        params.addParameter("shopname", shopName);
        params.addParameter("mobile", phone);
        params.addParameter("province", provinceId);
        params.addParameter("city", cityId);
        params.addParameter("county", countyId);
        params.addParameter("address", adsress);
        params.addParameter("industryid", industryid);

        x.http().post(params, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {

                if (result.getRet() == 1) {
                    ToastUtil.toast("提交成功", context);
                    finish();
                } else {
                    ToastUtil.toast("提交失败，请重试", context);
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
     * The PopupWindow itself is made only on the first call and reused afterwards. Each call
     * inflates item_location, attaches the three shared region adapters to its lists and sets the
     * tap and button listeners.
     */
    public void createDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.item_location, null);
        if (popupWindow1 == null) {
            popupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow1.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow1.setClippingEnabled(true);
            //可以获取焦点
            popupWindow1.setFocusable(true);
            //透明背景
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow1.setBackgroundDrawable(cdw);
            //外面是否可以取消掉
            popupWindow1.setOutsideTouchable(true);
            //对创建的popupWindow进行刷新
            popupWindow1.update();
            // The dismiss listener is empty, so closing the popup by an outside touch or cancel
            // keeps the names and ids chosen so far without writing them to tvLocation.
            popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

        }

        TextView titile = (TextView) view.findViewById(R.id.adress_title_title);
        titile.setText("选择地址");
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        ListView list1 = (ListView) view.findViewById(R.id.list1);
        ListView list2 = (ListView) view.findViewById(R.id.list2);
        ListView list3 = (ListView) view.findViewById(R.id.list3);

        list1.setAdapter(provinceAdapter);
        list2.setAdapter(cityAdapter);
        list3.setAdapter(countyAdapter);

        // Tapping a province marks its row, clears the city and county marks and names, and
        // reloads cities. The county list keeps its old rows until getCity's chain refreshes it.
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                select_item1 = position;
                select_item2 = -1;
                select_item3 = -1;
                provinceAdapter.notifyDataSetChanged();

                // The row object comes from the adapter at the tapped position, so the name and id
                // always match what is displayed.
                LocationBean.Address address = (LocationBean.Address) parent.getAdapter().getItem(position);
                province = address.getName();
                city = "";
                county = "";
                provinceId = address.getId();
                getCity(provinceId);

            }
        });
        // Tapping a city keeps the province, clears only the county choice and loads that city's
        // counties.
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LocationBean.Address address = (LocationBean.Address) parent.getAdapter().getItem(position);
                city = address.getName();
                select_item2 = position;
                select_item3 = -1;
                cityAdapter.notifyDataSetChanged();
                county = "";
                cityId = address.getId();
                getCounty(cityId);

            }
        });

        // Choosing a county completes the three names and ids that the OK button and submit need.
        list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LocationBean.Address address = (LocationBean.Address) parent.getAdapter().getItem(position);
                county = address.getName();
                countyId = address.getId();
                select_item3 = position;
                countyAdapter.notifyDataSetChanged();

            }
        });

        // Cancel only hides the popup. The choices made so far stay in the fields, and the label
        // is not updated.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow1 != null) {
                    popupWindow1.dismiss();
                }
            }
        });

        // The OK button joins the three names with no separator: province A, city B and county C
        // give tvLocation the text ABC. If any name is empty, a toast asks for the area and the
        // popup stays open.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("".equals(province) || "".equals(city)
                        || "".equals(county)) {
                    ToastUtil.toast("请选择区域", context);
                } else {
                    tvLocation.setText(province + city + county);
                    if (popupWindow1 != null) {
                        popupWindow1.dismiss();
                    }

                }
            }
        });

    }

    /**
     * Reuses the item_location layout for categories with list3 hidden, so only two levels show.
     * Like the region popup, the window is made on the first call and reused.
     */
    public void createDialog2() {

        View view = LayoutInflater.from(this).inflate(R.layout.item_location, null);

        if (popupWindow2 == null) {
            popupWindow2 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow2.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow2.setClippingEnabled(true);
            //可以获取焦点
            popupWindow2.setFocusable(true);
            //透明背景
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow2.setBackgroundDrawable(cdw);
            //外面是否可以取消掉
            popupWindow2.setOutsideTouchable(true);
            //对创建的popupWindow进行刷新
            popupWindow2.update();
            popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

        }

        TextView titile = (TextView) view.findViewById(R.id.adress_title_title);
        titile.setText("选择分类");
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        ListView list1 = (ListView) view.findViewById(R.id.list1);
        ListView list2 = (ListView) view.findViewById(R.id.list2);
        ListView list3 = (ListView) view.findViewById(R.id.list3);
        list3.setVisibility(View.GONE);

        list1.setAdapter(firstSortAdapter);
        list2.setAdapter(secondSortAdapter);

        // Tapping a top category clears classTwo, so OK is refused until getSecondSort's row 0
        // default or a tap in the second list fills it again.
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                select_item4 = position;
                select_item5 = -1;
                firstSortAdapter.notifyDataSetChanged();

                Navigation navigation = (Navigation) parent.getAdapter().getItem(position);
                classOne = navigation.getName();
                classTwo = "";
                getSecondSort(navigation.getId());
            }
        });

        // A second-level tap sets both the shown name and the industryid that submit sends.
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Navigation navigation = (Navigation) parent.getAdapter().getItem(position);
                classTwo = navigation.getName();
                industryid = navigation.getId();
                select_item5 = position;
                secondSortAdapter.notifyDataSetChanged();

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow2 != null) {
                    popupWindow2.dismiss();
                }
            }
        });

        // The OK button writes classOne-classTwo into tvSort, which check then treats as a chosen
        // category. If either name is empty, a toast asks for a category and the popup stays open.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(classOne) || "".equals(classTwo)) {
                    ToastUtil.toast("请选择分类", context);
                } else {
                    tvSort.setText(classOne + "-" + classTwo);
                    if (popupWindow2 != null) {
                        popupWindow2.dismiss();
                    }

                }
            }
        });

    }

}
