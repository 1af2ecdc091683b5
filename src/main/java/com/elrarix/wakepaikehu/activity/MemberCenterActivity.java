/*
 * Shows the signed-in member's VIP header (name, score, logo, background) and a paged list of coin
 * records, each fetched by POST with the member id of the application's current user. onResume
 * reloads both parts. init() either fills the header or, when the server reports no VIP shop,
 * offers to go to the recharge screen. getScoreRecordBymid() replaces the list with the current
 * page. Pull-to-refresh and load-more go through loadNews, which shares the newsQueryPage counter
 * with getScoreRecordBymid, so the next page requested depends on which request last succeeded.
 * The recharge button forwards the shop id and logo that init() stored.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.MemberCenterAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Member;
import com.elrarix.wakepaikehu.bean.User;
import com.elrarix.wakepaikehu.bean.VkbRecord;
import com.elrarix.wakepaikehu.bean.ret.MemberRet;
import com.elrarix.wakepaikehu.bean.ret.VkbRecordRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会员中心
 */
@ContentView(R.layout.activity_member_center)
public class MemberCenterActivity extends BaseActivity {

    /**
     * 初始化请求数据
     */
    private static final int INIT = 1;
    /**
     * 刷新请求数据
     */
    private static final int REFRESH = 2;
    /**
     * 加载请求数据
     */
    private static final int LOAD_MORE = 3;
    @ViewInject(R.id.member_Center_list)
    private ListView member_Center_list;

    @ViewInject(R.id.member_Center_background)
    private ImageView member_Center_background;
    @ViewInject(R.id.member_Center_shoplogo)
    private ImageView member_Center_shoplogo;
    @ViewInject(R.id.member_Center_name)
    private TextView member_Center_name;
    @ViewInject(R.id.member_Center_score)
    private TextView member_Center_score;
    private Member member;
    /**
     * Backing list handed to the adapter in onCreate; after that it is changed only through the
     * adapter's clear and addAll calls.
     */
    private List<VkbRecord> list;
    private MemberCenterAdapter memberCenterAdapter;
    private User user;
    /**
     * Member id read once in onCreate and posted as mid by every request on this screen.
     */
    private int mid;
    /**
     * Built on each successful init() response that has a VIP shop; logoOptions differs from
     * options only by its rounded displayer.
     */
    private DisplayImageOptions options,logoOptions;
    private ImageLoader imageLoader;
    /**
     * VIPshopid holds the shop id from the last member-info response, with "-1" treated as no
     * membership; logo keeps the last non-empty logo URL and is passed on as the face extra.
     */
    private String VIPshopid,logo;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;

    //当前查询的页码
    private int newsQueryPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("会员中心");
        // Taken once here, so a later change of current user is not seen by this screen until it
        // is recreated.
        mid = ((Myapplication) getApplication()).getCurrentUser().getMid();
        list = new ArrayList<>();
        memberCenterAdapter = new MemberCenterAdapter(this, R.layout.member_center_list, list);
        member_Center_list.setAdapter(memberCenterAdapter);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The refresh header stays up for 1.5 s before loadNews(REFRESH) starts, and
                // onFinished of that request closes it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(REFRESH);
                    }
                }, 1500);
            }
        });


        // Keeps the list in place while the load-more footer shows, instead of sliding it up with
        // the footer.
        smartRefreshLayout.setEnableFooterTranslationContent(false);

        smartRefreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止内容的所有点击事件
        smartRefreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止内容的所有点击事件
        // Calls onLoadmore when the list reaches its end, without needing a pull.
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Requests the page held in newsQueryPage. For example, after onResume fetched
                // page 1 successfully the counter is 2, so this asks for page 2 and appends it.
                loadNews(LOAD_MORE);

            }
        });
    }

    /**
     * 加载数据
     *
     * @param type 刷新加载数据
     */
    private void loadNews(final int type) {
        // Same endpoint as getScoreRecordBymid. Unlike that method, this one can append to the
        // list and closes the refresh or load-more indicator.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getScoreRecordBymid/YOUR_API_KEY/1/");
        // INIT and REFRESH restart from page 1; LOAD_MORE keeps the counter as the last success
        // left it.
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        params.addParameter("mid", mid);
        params.addParameter("pages", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<VkbRecordRet>() {
            @Override
            public void onSuccess(VkbRecordRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MemberCenterActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MemberCenterActivity.this);
                } else if (result.getRet() == 1) {
                    // A first page replaces the list contents; a LOAD_MORE page is appended to
                    // them.
                    if (type == REFRESH || type == INIT) {
                        memberCenterAdapter.clear();
                    }
                    // An empty page is the end-of-list signal, and the user is told there is no
                    // more.
                    if (result.getData().size() == 0) {
                        ToastUtil.showToast("已无更多", MemberCenterActivity.this);
                    }
                    memberCenterAdapter.addAll(result.getData());
                    // Advances only on ret 1, so a failed or rejected load-more asks for the same
                    // page again next time.
                    newsQueryPage++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请稍后重试", MemberCenterActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and after error alike, so the indicator that
                // started this request is always closed. Load-more waits 1000 ms before closing
                // the footer.
                if (type == INIT) {

                } else if (type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before both requests so getScoreRecordBymid fetches page 1. Returning from the
        // recharge screen therefore reloads the score and the first page of records.
        newsQueryPage = 1;
        init();
        getScoreRecordBymid();
    }

    /**
     * 会员信息
     */
    private void init() {
        // The VIPshopid in the response decides between the membership prompt and filling the
        // header.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getVIPinfo/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<MemberRet>() {
            @Override
            public void onSuccess(MemberRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MemberCenterActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), MemberCenterActivity.this);
                } else if (result.getRet() == 1) {
                    VIPshopid = result.getData().getVIPshopid();
                    // "-1" is treated as no membership. The dialog then either closes this screen
                    // or opens recharge with shopid "0".
                    if ( "-1".equals(VIPshopid)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MemberCenterActivity.this)
                                .setTitle("提示")
                                .setMessage("您还没有成为会员，前去购买？")
                                .setNeutralButton("下次吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .setPositiveButton("这就去", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends whatever logo an earlier response stored. This
                                        // screen stays open underneath the recharge screen.
                                        Intent intent = new Intent(MemberCenterActivity.this, RechargePageActivity.class);
                                        if ( "-1".equals(VIPshopid)) {
                                            intent.putExtra("shopid", "0");
                                        }
                                        intent.putExtra("face", logo);
                                        startActivity(intent);
                                    }
                                });
                        // A screen already being left shows no dialog.
                        if (!isFinishing()) {
                            builder.show();
                        }
                    } else {
                        // The loader and both option sets are rebuilt on every successful response
                        // that has a VIP shop.
                        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());

                        //利用DisplayImageOptions.Builder()创建DisplayImageOptions
                        options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                                .considerExifParams(false)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
                                .build();//构建完成
                        // Same caching and decoding settings as options, plus a rounded displayer
                        // with a 360 px corner radius for the shop logo.
                        logoOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                                .considerExifParams(false)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
                                .displayer(new RoundedBitmapDisplayer(360))//是否设置为圆角，弧度为多少
                                .build();//构建完成
                        // An empty logo URL leaves both the logo view and the stored logo
                        // unchanged from any earlier response.
                        if( !"".equals(result.getData().getLogo())){
                            logo = result.getData().getLogo();
                            imageLoader.displayImage(result.getData().getLogo(), member_Center_shoplogo, logoOptions);
                        }
                        // The background and title are shown without an emptiness check.
                        imageLoader.displayImage(result.getData().getBackground(), member_Center_background, options);
                        member_Center_name.setText(result.getData().getTitle());
                        // Score is wrapped in fixed text; for example, a score of 120 shows as
                        // 剩余120微客币.
                        member_Center_score.setText("剩余" + result.getData().getScore() + "微客币");

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请稍后重试", MemberCenterActivity.this);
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
     * Back closes the screen; the recharge button opens RechargePageActivity with its page extra
     * set to 2.
     */
    @Event({R.id.a_back, R.id.member_Center_list_chongzhi})
    private void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.a_back:
                this.finish();
                break;
            case R.id.member_Center_list_chongzhi:
                intent = new Intent(this, RechargePageActivity.class);
                intent.putExtra("face", logo);
                // Maps the no-membership marker to shopid "0". Any other value, including one not
                // loaded yet, is passed through unchanged.
                if ("-1".equals(VIPshopid)) {
                    intent.putExtra("shopid", "0");
                } else {
                    intent.putExtra("shopid", VIPshopid);
                }
                // The dialog path in init() sends no page extra; this button sends 2.
                intent.putExtra("page", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 微客币记录
     */
    public void getScoreRecordBymid() {

        // Loads whichever page newsQueryPage holds, which is 1 when called from onResume. On ret 1
        // it replaces the whole list with that page.
        RequestParams params = new RequestParams(Config.PREFIX + "/?api/getScoreRecordBymid/YOUR_API_KEY/1/");
        params.addParameter("mid", mid);
        params.addParameter("pages", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<VkbRecordRet>() {
            @Override
            public void onSuccess(VkbRecordRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", MemberCenterActivity.this);
                } else if (result.getRet() == 0) {
                } else if (result.getRet() == 1) {
                    // Clearing before adding leaves just this response in the list; further pages
                    // come from loadNews(LOAD_MORE).
                    memberCenterAdapter.clear();
                    memberCenterAdapter.addAll(result.getData());
                    memberCenterAdapter.notifyDataSetChanged();
                    // Moves the counter on so the next load-more asks for the following page.
                    newsQueryPage++;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络异常，请稍后重试", MemberCenterActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
