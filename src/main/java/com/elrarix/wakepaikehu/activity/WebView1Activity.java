/*
 * Hosts a WebView that loads the URL and title passed in the starting intent, and turns link
 * clicks in the page into native screens by matching substrings of the clicked URL. onCreate reads
 * latitude, longitude and city id from the application object. init then wires the back button,
 * installs the URL router, configures JavaScript, zoom, cache and storage, sets a cookie carrying
 * the user's mid and loads the page. Shop ids and coordinates are pulled from clicked URLs by
 * getValueByName. The device back key walks back through web history before leaving the activity.
 */
package com.elrarix.wakepaikehu.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.RebuildCheckActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.util.Config;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_view1)
public class WebView1Activity extends BaseActivity {

    @ViewInject(R.id.webview1) private WebView webView;
    @ViewInject(R.id.a_back) private ImageView back;
    @ViewInject(R.id.a_title) private TextView title;
    /**
     * Kept as the strings the application object returns and appended unchanged to shop-detail
     * URLs.
     */
    private String lat;//纬度
    private String lon;//经度
    /**
     * Current user's mid, or 0 when nobody is logged in; it chooses between the login and check
     * screens and is sent to the page as a cookie.
     */
    private int mid;
    private String newurl;
    private int cityid;
    private Myapplication myapplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapplication = (Myapplication) getApplication();
        lat = myapplication.getLatitude();
        lon = myapplication.getLontitude();
        cityid = myapplication.getCityid();
        init();
    }




    /*
     * 页面初始化加载远程数据
     *
     */
    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Injects a real BACK key, so the button behaves like the device key: with the
                // WebView focused its key listener goes back in history first.
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming long presses blocks the WebView's own text-selection and context menu.
                return true;
            }
        });
        User user  = ((Myapplication) getApplication()).getCurrentUser();
        if(user==null){
            mid = 0;
        }else{
            mid = user.getMid();
        }
        Intent intent = getIntent();
        //请求地址参数
        newurl = intent.getStringExtra("url");
        String stitle = intent.getStringExtra("title");
        title.setText(stitle);
        //1.webVuewClient对象的创建
        WebViewClient webViewClient = new WebViewClient(){ //覆盖shouldOverrideUrlLoading 方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url","shouldOverrideUrlLoading: "+url);
                if(url.contains("/?weikepai/shopdetailAPP&mobile=")){
                    String mobile = getValueByName(url, "mobile");
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPhone);
                }else if(url.contains("/?weikepai/navigation")){//跳转到商家导航
                    // The navigation page is also loaded here, while coordinates, shop id and name
                    // from the URL go to the navigation screen.
                    view.loadUrl(url);
                    String lat = getValueByName(url, "lat");
                    String lon = getValueByName(url, "lon");
                    String shop_id = getValueByName(url, "shop_id");
                    String shopname = getValueByName(url, "shopname");
                    Intent intent = new Intent(WebView1Activity.this, BaiduNavigationActivity.class);
                    intent.putExtra("lat",lat);
                    intent.putExtra("lon",lon);
                    intent.putExtra("shop_id",shop_id);
                    intent.putExtra("title", shopname);
                    startActivity(intent);
                }else if(url.contains("/?weikepai/buyVIP&shop_id=")){
                    String shop_id = getValueByName(url, "shop_id");
                    Intent intent = new Intent(WebView1Activity.this, CardActivity.class);
                    intent.putExtra("url",Config.PREFIX+"/?weikepai/buyVIP&shop_id="+shop_id);
                    intent.putExtra("shop_id",shop_id);
                    intent.putExtra("title", "办理会员卡");
                    startActivity(intent);
                }else if(url.contains("/?weikepai/payTheBill&shop_id=")){
                    String shopid = getValueByName(url, "shop_id");
                    // A user with mid 0 is sent to login instead of the check screen.
                    Intent intent = new Intent(WebView1Activity.this, mid == 0 ? LoginActivity.class : RebuildCheckActivity.class);
                    intent.putExtra("shopid",shopid);
                    startActivity(intent);
                }else if(url.contains("/?weikepai/shopdetailAPP&shop_id=")){
                    String shopid = getValueByName(url, "shop_id");
                    Intent intent = new Intent(WebView1Activity.this, WebViewActivity.class);
                    // The detail URL is rebuilt with this activity's stored city id and position,
                    // not values from the clicked link.
                    intent.putExtra("url",Config.PREFIX+"/?weikepai/shopdetailAPP&shop_id="+shopid+"&city_id="+cityid+"&lon="+lon+"&lat="+lat);
                    intent.putExtra("title","商家详情");
                    startActivity(intent);
                }
                else if(url.contains("/?weikepai/goodsList")){
                    Intent intent = new Intent(WebView1Activity.this, WebViewActivity.class);
                    String shopid = getValueByName(url,"shop_id");
                    intent.putExtra("url","http://shop.example/?weikepai/goodsList&shop_id="+shopid);
                    intent.putExtra("title","商品列表");
                    WebView1Activity.this.startActivity(intent);
                }else if(url.contains("/?weikepai/commentList")){
                    Intent intent = new Intent(WebView1Activity.this, WebViewActivity.class);
                    String shopid = getValueByName(url,"shop_id");
                    intent.putExtra("url","http://shop.example/?weikepai/commentList&shop_id="+shopid);
                    intent.putExtra("title","用户评价");
                    WebView1Activity.this.startActivity(intent);
                }else if(url.contains("/?weikepai/shopdetail&shop_id=")){//商家详情在APP显示
                    String shopid = getValueByName(url, "shop_id");
                    Intent intent = new Intent(WebView1Activity.this, WebViewActivity.class);
                    intent.putExtra("url",Config.PREFIX+"/?weikepai/shopdetailAPP&shop_id="+shopid+"&city_id="+cityid+"&lon="+lon+"&lat="+lat);
                    intent.putExtra("title","商家详情");
                    startActivity(intent);
                }else if(url.contains("/?weikepai/login")){
                    // Finishing first means returning from login does not come back to this page.
                    finish();
                    Intent intent = new Intent(WebView1Activity.this, LoginActivity.class);
                    startActivity(intent);
                }else if(url.contains("legal-declaration")){//点击法律声明
                    // Legal, privacy and agreement pages each relaunch this activity with a fixed
                    // title and close the current one with a fade, so the title always matches the
                    // document.
                    title.setText("法律声明");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "法律声明");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                }else if(url.contains("privacy-policy")){//点击隐私政策
                    title.setText("隐私政策");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                }else if(url.contains("confirm")){//点击用户协议
                    title.setText("用户协议");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                }else{
                    // Any other link stays inside this WebView.
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onLoadResource(WebView view, final String url) {
                super.onLoadResource(view, url);
            }
        };
        //2.WebSettings对象的创建
        WebSettings webSetting = webView.getSettings();//获取ws的辅助对象   webSetting:Web设置
        // Wide viewport together with overview mode fits the page to the screen width.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLayoutAlgorithm
                (WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);//webview是否开启广角视图模式
        // JavaScript is required by the pages whose links the router handles; DOM storage below
        // lets them use localStorage.
        webSetting.setJavaScriptEnabled(true); // 设置WebView支持JavaScript执行
        webSetting.setSaveFormData(true);//设置WebView是否保存表单数据
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setBuiltInZoomControls(true);//是否显示缩放按钮
        webSetting.setSupportZoom(true); //设置是否支持缩放—这个前提条件是setBuiltInZoomControls(true)
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setAllowFileAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        //3.WebChromeClient对象的创建
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Confirming at once, without a dialog, lets the page script carry on as if OK had
                // been pressed; returning true tells the WebView the alert was handled.
                result.confirm();
                return true;
            }

        };
        //4.给ws对象设置WebViewClient、WebChromeClient
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(wvcc);

        CookieSyncManager.createInstance(this);
        CookieManager cookie = CookieManager.getInstance();
        cookie.setAcceptCookie(true);// 默认是true
        // All stored cookies are dropped, then only elraRixUserID=<mid> is set for newurl (for
        // example "elraRixUserID=0" when logged out), and sync flushes it before the page loads.
        cookie.removeAllCookie();
        cookie.getCookie(newurl);
        cookie.setCookie(newurl,"elraRixUserID="+String.valueOf(mid));
        CookieSyncManager.getInstance().sync();
        //5.加载网页
        webView.loadUrl(newurl);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consumes only the key-down of BACK when history exists; otherwise false lets
                    // the activity handle back and close.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    //Activity手动发送按键事件
    public void actionKey(final int keyCode) {
        // Instrumentation's synchronous key methods refuse to run on the main thread, so the key
        // is sent from a new thread.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /*
     * 通过url截取值
     */
    public static String getValueByName(String url, String name) {
        // Takes the text after the first "?", splits it on "&" and returns the first pair that
        // starts with name=, undecoded. For ".../?weikepai/navigation&lat=30.1&lon=120.2" with
        // "lat" the pairs are "weikepai/navigation", "lat=30.1" and "lon=120.2", giving "30.1"; a
        // missing name gives "".
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.startsWith(name + "=")) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }
}
