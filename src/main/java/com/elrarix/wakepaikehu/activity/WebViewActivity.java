/*
 * Shows a web page in a WebView and turns certain in-page links into native screens such as the
 * dialer, the map, login, bill checking, search results and document viewers. onResume reads
 * location, city id and the current member id from the application object. It builds a loading
 * dialog and runs init only on the first show or when the member id has changed. init wires the
 * WebView clients, sets a member-id cookie and loads the URL from the intent. For shop-detail
 * pages it also adds city and coordinates to the URL, shows a menu button and a bottom bar, and
 * for a logged-in member fetches VIP info whose reply reaches mHandler and decides which bottom
 * button shows.
 */
package com.elrarix.wakepaikehu.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ErrorActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.RebuildCheckActivity;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound through the xUtils view annotations, so the fields tagged ViewInject are
 * filled by that injection rather than by findViewById.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.webview)
    private WebView webView;

    /**
     * The address actually loaded; init may rewrite it for shop pages, and the bottom-bar and menu
     * listeners later read shop_id back out of it.
     */
    private String newurl;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.iv_menu)
    private ImageView ivMenu;

    private Myapplication myapplication;
    /**
     * Copied from the application object on each onResume and used to build shop-detail URLs with
     * city_id, lon and lat.
     */
    private String lat;
    private String lon;
    private int cityid;
    /**
     * Besides being the loading dialog, a null value tells onResume that init has not run yet.
     */
    private AlertDialog mDialog;
    /**
     * Member id of the current user, or 0 when nobody is logged in; branches treat 0 as "send to
     * login", and it is the value written into the cookie.
     */
    private int mid;
    /**
     * Read from the intent extra "flag" (default 0) and incremented by init on shop pages; the
     * shopdetail link only opens a new detail screen when it is not -1, e.g. an extra of -2
     * becomes -1 and suppresses it, while 0 becomes 1.
     */
    private int flag;

    @ViewInject(R.id.webview_title)
    private LinearLayout webview_title;
    private static final int VIP_STATUS = 1;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout llBottom;
    @ViewInject(R.id.tv_buy_card)
    private TextView tvBuyCard;
    @ViewInject(R.id.tv_use)
    private TextView tvUse;
    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static WebViewActivity webViewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Captured before mid is refreshed so the check below can see a login change made
        // elsewhere, e.g. mid 0 before and 57 after logging in rebuilds the page with the new
        // cookie.
        int lastMid = mid;
        myapplication = (Myapplication) getApplication();
        lat = myapplication.getLatitude();
        lon = myapplication.getLontitude();
        cityid = myapplication.getCityid();
        User user = ((Myapplication) getApplication()).getCurrentUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }
        // 首次显示或登录用户变了才加载页面；从拨号、地图等页面回来时保留当前页面
        if (mDialog == null || mid != lastMid) {
            createDialog();
            init();
        }
    }

    /**
     * The width is 30% of the screen height, e.g. 576 px on a 1920 px high display; the dialog is
     * dismissed on the first routed link or when page progress reaches 100.
     */
    private void createDialog() {
        View view = View.inflate(context, R.layout.item_dialog_loading, null);

        mDialog = new AlertDialog.Builder(context).setView(view).create();
        mDialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getHeight() * 0.3);    //宽度为屏幕高度的0.3
        p.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(p);
    }

    /**
     * VIP shop id from the last getVip reply; it stays null until a reply arrives, and "-1" makes
     * the buy button use the page's own shop id.
     */
    private String VIPshopid;
    /**
     * Built as a field, so it is tied to the thread that creates the activity, and the view
     * changes in intentTo run there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIP_STATUS:
                    VIPshopid = (String) msg.obj;
                    intentTo(VIPshopid);
                    break;
            }
            return false;
        }
    });

    /**
     * A null or empty id hides the whole bar, "-1" shows only the buy-card button, and any other
     * value shows only the use button.
     */
    private void intentTo(String VIPshopid) {
        if (!"".equals(VIPshopid) && VIPshopid != null) {
            llBottom.setVisibility(View.VISIBLE);
            if ("-1".equals(VIPshopid)) {
                tvBuyCard.setVisibility(View.VISIBLE);
                tvUse.setVisibility(View.GONE);
            } else {
                tvBuyCard.setVisibility(View.GONE);
                tvUse.setVisibility(View.VISIBLE);
            }
        } else {
            llBottom.setVisibility(View.GONE);
            tvUse.setVisibility(View.GONE);
            tvBuyCard.setVisibility(View.GONE);
        }

    }

    /**
     * Posts mid to the VIP info endpoint; ret 1 forwards the VIP shop id through mHandler, ret 0
     * shows the server's message, and errors or other ret values leave the bar as it is.
     */
    private void getVip() {
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/API_TOKEN_PLACEHOLDER/1/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(MemberRet result) {
                // A null parsed result is reported as a network failure.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), context);
                } else if (result.getRet() == 1) {
                    Message message = new Message();
                    message.what = VIP_STATUS;
                    message.obj = result.getData().getVIPshopid();
                    mHandler.sendMessage(message);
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
     * Each call re-registers listeners and WebView clients and reloads the page, which is why
     * onResume limits when it runs.
     */
    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The back arrow synthesizes a BACK key press on a worker thread, so it takes the
                // same key path as a hardware back press instead of finishing the screen directly.
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });
        // Consuming long presses keeps the WebView's default long-press handling from appearing.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        Intent intent = getIntent();
        newurl = intent.getStringExtra("url");
        flag = getIntent().getIntExtra("flag", 0);
        String stitle = intent.getStringExtra("title");
        title.setText(stitle);


        // Every branch ends by returning true, so the WebView never navigates on its own; links
        // that match no route are loaded explicitly at the end. Branch order matters because
        // matching uses contains: the "mobile=" detail link is tested before the "shop_id=" detail
        // link, and the broad "confirm" test only sees URLs that no earlier route claimed.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation closes the loading dialog, even when the link opens another
                // screen.
                mDialog.dismiss();
                Log.e("url", "shouldOverrideUrlLoading: " + url);
                if (url.contains("/?weikepai/shopdetailAPP&mobile=")) {
                    // The raw value, not URL-decoded, goes straight into the tel: URI for the
                    // dialer.
                    String mobile = getValueByName(url, "mobile");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (url.contains("/?weikepai/navigation")) {
                    // These locals shadow the fields, so the map gets the coordinates written in
                    // the link rather than the device location.
                    String lat = getValueByName(url, "lat");
                    String lon = getValueByName(url, "lon");
                    String shop_id = getValueByName(url, "shop_id");
                    String shopname = getValueByName(url, "shopname");
                    Intent mapIntent = new Intent(WebViewActivity.this, MapActivity.class);
                    mapIntent.putExtra("lat", lat);
                    mapIntent.putExtra("lon", lon);
                    mapIntent.putExtra("shop_id", shop_id);
                    mapIntent.putExtra("title", shopname);
                    startActivity(mapIntent);
                    return true;
                } else if (url.contains("/?weikepai/buyVIP&shop_id=")) {
                    // handled by the bottom bar, nothing to do here
                } else if (url.contains("/?weikepai/payTheBill&shop_id=")) {
                    Intent intent = null;
                    // Guests go to login; members open the bill check screen for the link's shop.
                    if (mid == 0) {
                        intent = new Intent(context, LoginActivity.class);
                    } else {
                        String shopid = getValueByName(url, "shop_id");
                        intent = new Intent(WebViewActivity.this, RebuildCheckActivity.class);
                        intent.putExtra("shopid", shopid);
                    }
                    startActivity(intent);
                    return true;
                } else if (url.contains("/?weikepai/shopdetailAPP&shop_id=")) {
                    // Links to the app detail page are swallowed so this screen stays where it is.
                    return true;
                } else if (url.contains("/?weikepai/goodsList")) {
                    // Goods lists open in the second web screen, built from the shop_id in the
                    // link.
                    Intent intent = new Intent(WebViewActivity.this, WebView1Activity.class);
                    String shopid = getValueByName(url, "shop_id");
                    intent.putExtra("url", "http://shop.example/?weikepai/goodsList&shop_id=" + shopid);
                    intent.putExtra("title", "商品列表");
                    startActivity(intent);
                    return true;
                } else if (url.contains("/?weikepai/commentList")) {
                    Intent intent = new Intent(WebViewActivity.this, WebView1Activity.class);
                    String shopid = getValueByName(url, "shop_id");
                    intent.putExtra("url", "http://shop.example/?weikepai/commentList&shop_id=" + shopid);
                    intent.putExtra("title", "用户评价");
                    startActivity(intent);
                    return true;
                } else if (url.contains("/?weikepai/shopdetail&shop_id=")) {
                    // Replaces this screen with a fresh instance whose init turns the link into
                    // the app detail URL; when flag is -1 the link is only consumed.
                    if (flag != -1) {
                        String shopid = getValueByName(url, "shop_id");
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + shopid + "&city_id=" + cityid + "&lon=" + lon + "&lat=" + lat);
                        intent.putExtra("title", "商家详情");
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
                else if(url.contains("/?weikepai/login"))
                {
                    // This screen closes before login opens, and the branch falls through to the
                    // final return true.
                    finish();
                    Intent intent = new Intent(WebViewActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
                else if (url.contains("/?weikepai/indexTwo")) {
                    // Only typeTwo_id is forwarded; if decoding throws, no screen opens and the
                    // link is still consumed.
                    String type_id = getValueByName(url, "type_id");
                    String typename = getValueByName(url, "typename");
                    String typeTwo_id = getValueByName(url, "typeTwo_id");
                    try {
                        typename = URLDecoder.decode(typename, "UTF-8");
                        Intent intent = new Intent(WebViewActivity.this, SearchResultActivity.class);
                        intent.putExtra("typeTwo_id", typeTwo_id);
                        startActivity(intent);
                        finish();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("legal-declaration")) {
                    // The link is loaded here and also opened in the second web screen, after
                    // which this screen finishes with a fade.
                    title.setText("法律声明");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "法律声明");
                    startActivity(intent);

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();

                    return true;
                } else if (url.contains("privacy-policy")) {
                    title.setText("隐私政策");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return true;
                } else if (url.contains("confirm")) {
                    title.setText("用户协议");
                    view.loadUrl(url);
                    Intent intent = new Intent(context, WebView1Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    return true;
                } else if (url.contains("searchResultJS")) {
                    // typename and twoname arrive percent-encoded, e.g. "a%20b" decodes to "a b",
                    // and all four values are forwarded to the search screen.
                    String type_id = getValueByName(url, "type_id");
                    String typename = getValueByName(url, "typename");
                    String typeTwo_id = getValueByName(url, "typeTwo_id");
                    String twoname = getValueByName(url, "twoname");

                    try {
                        typename = URLDecoder.decode(typename, "UTF-8");
                        twoname = URLDecoder.decode(twoname, "UTF-8");
                        Intent intent = new Intent(WebViewActivity.this, SearchResultActivity.class);
                        intent.putExtra("type_id", type_id);
                        intent.putExtra("typeTwo_id", typeTwo_id);
                        intent.putExtra("type_name", typename);
                        intent.putExtra("twoname", twoname);
                        startActivity(intent);
                        finish();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Unrouted links load in this same WebView, so back navigation can return
                    // through them.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        // Overview mode with a wide viewport fits pages to the screen width, and zoom controls let
        // the user enlarge them.
        WebSettings settings = webView.getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小

        settings.setJavaScriptEnabled(true);

        settings.setSaveFormData(true);

        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setSupportZoom(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);   //设置js可以直接打开窗口，如window.open()
        settings.setAllowFileAccess(true);      //设置可以访问文件
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        /**
         * 设置WebView是否支持HTML5的离线存储
         */
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // Alerts are confirmed at once without showing a dialog, and the loader closes when
        // progress reaches 100.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Confirming releases page script that waits on the alert; returning true keeps
                // the WebView from showing its own dialog.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Must be created before the getInstance().sync() call below.
        CookieSyncManager.createInstance(this);

        // Clearing happens before the member cookie is set, so that cookie is not wiped by the
        // removal.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // 删除cookie
        cookieManager.removeAllCookie();
        cookieManager.getCookie(newurl);
        // The page reads the member id from this cookie; guests send 0.
        cookieManager.setCookie(newurl, "elraRixUserID=" + String.valueOf(mid));
        CookieSyncManager.getInstance().sync();

        Log.e("url", "init: " + newurl);
        // Both detail forms become the app detail URL, e.g. shop_id=12 with city 3, lon 116.4 and
        // lat 39.9 becomes PREFIX plus
        // "/?weikepai/shopdetailAPP&shop_id=12&city_id=3&lon=116.4&lat=39.9".
        if (newurl.contains("shopdetailAPP&shop_id=") || newurl.contains("/?weikepai/shopdetail&shop_id=")) {
            flag++;
            String shop_id = getValueByName(newurl, "shop_id");
            newurl = Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + shop_id + "&city_id=" + cityid + "&lon=" + lon + "&lat=" + lat;

            // Guests go to login; members open the recharge page for the VIP shop, or for this
            // page's shop when the VIP id is "-1".
            tvBuyCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (mid == 0) {
                        intent = new Intent(context, LoginActivity.class);
                    } else {
                        String shop_id = getValueByName(newurl, "shop_id");
                        intent = new Intent(WebViewActivity.this, RechargePageActivity.class);
                        if ("-1".equals(VIPshopid)) {
                            intent.putExtra("shopid", shop_id);
                        } else {
                            intent.putExtra("shopid", VIPshopid);
                        }
                    }
                    startActivity(intent);
                }
            });

            // Guests go to login; members open the bill check screen for this page's shop.
            tvUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (mid == 0) {
                        intent = new Intent(context, LoginActivity.class);
                    } else {
                        String shopid = getValueByName(newurl, "shop_id");
                        intent = new Intent(WebViewActivity.this, RebuildCheckActivity.class);
                        intent.putExtra("shopid", shopid);
                    }
                    startActivity(intent);
                }
            });

            // Guests see both buttons, and each one leads to login; for members getVip's reply
            // decides which button shows.
            if (mid == 0) {
                llBottom.setVisibility(View.VISIBLE);
                tvUse.setVisibility(View.VISIBLE);
                tvBuyCard.setVisibility(View.VISIBLE);
            } else {
                getVip();
            }
            ivMenu.setVisibility(View.VISIBLE);
            // The menu's error entry opens the error report screen for this shop, or login for
            // guests.
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(context, ivMenu);
                    popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.error:
                                    if (mid != 0) {
                                        String shopid = getValueByName(newurl, "shop_id");
                                        Intent intent = new Intent(context, ErrorActivity.class);
                                        intent.putExtra("shopid", shopid);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        } else {
            // Pages that are not shop details get neither the menu nor the bottom bar.
            ivMenu.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
        }
        // Loaded only after the cookie is set, so the first request already carries the member id.
        webView.loadUrl(newurl);
        // BACK steps back through page history while there is any; otherwise returning false lets
        // the activity handle the key and leave. Only key-down is checked, so the matching key-up
        // passes through.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();//返回上个页面
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The key is sent from a new thread because Instrumentation's synchronous key injection cannot
     * be called from the app's main thread; failures are only printed.
     */
    public void actionKey(final int keyCode) {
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

    /**
     * Takes the text after the first '?', splits it on '&' and returns the value of the first pair
     * starting with name plus "=", without decoding; it returns "" when no pair matches. For
     * "/?weikepai/navigation&lat=30.1&lon=120.2" and "lat", the pairs are "weikepai/navigation",
     * "lat=30.1" and "lon=120.2", giving "30.1"; with no '?' the whole string is scanned.
     */
    public static String getValueByName(String url, String name) {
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
