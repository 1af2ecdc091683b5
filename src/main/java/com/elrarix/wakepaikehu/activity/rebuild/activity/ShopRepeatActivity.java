/*
 * A shop search screen. Each non-blank edit of the search field posts the trimmed text and shows
 * up to ten matching shops in a RecyclerView, or a no-result label when none match. The list that
 * is handed to the adapter is cleared and refilled by each accepted reply, and the adapter is then
 * notified. The screen always finishes with result code SHOP_REPEAT. Back and cancel return empty
 * shop fields. The public intent method returns the shop it is given.
 */
package com.elrarix.wakepaikehu.activity.rebuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.BaseActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.ShopRepeatAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.bean.SearchShopRepeatBean;
import com.elrarix.wakepaikehu.activity.rebuild.bean.ShopResultBean;
import com.elrarix.wakepaikehu.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopRepeatActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result code for every way the screen closes, whether a shop was chosen or not. The caller
     * tells the two apart by whether the returned shopId is empty.
     */
    public static final int SHOP_REPEAT = 1;

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etSearch;
    private ImageView ivClean;
    private TextView tvCancel;
    private RecyclerView rvSearchResult;
    private TextView tvNoResult;

    /**
     * Given to the adapter once in setRecyclerView. Replies clear and refill this same list rather
     * than replacing it, before notifying the adapter.
     */
    private List<ShopResultBean> mList = new ArrayList<ShopResultBean>();
    private ShopRepeatAdapter mAdapter;

    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before the other setup steps, because they all use the view fields.
        // setRecyclerView must run before setEvent so that mAdapter exists before any search reply
        // can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_repeat);
        findViews();
        setRecyclerView();
        setHeader();
        setEvent();
    }

    private void setHeader(){
        tvTitle.setText("店铺重复");
    }

    private void setEvent(){
        ivBack.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty: the clean
                // icon and results are hidden and no request is sent.
                if(s.toString().trim().length() > 0){
                    type = 1;
                    ivClean.setVisibility(View.VISIBLE);
                    if(!s.toString().trim().equals("")){
                        // A request is sent on every edit with no delay between them. Typing "abc"
                        // sends three requests, and only the reply for the text still in the field
                        // is shown.
                        getSearchText(s.toString().trim());
                    }
                }else{
                    ivClean.setVisibility(View.GONE);
                    // Restores the cancel label whenever the field becomes blank.
                    tvCancel.setText("取消");
                    type = 0;
                    rvSearchResult.setVisibility(View.GONE);
                }
            }
        });
    }

    private void sendHttp(){
        mList.clear();
    }

    private void getSearchText(String text){
        // Only the first page is requested, so at most ten shops are shown for any query.
        RequestParams params = new RequestParams(Config.PREFIX+"/?api/getsearchtip/YOUR_API_KEY/1/");
        params.addParameter("searchkey",text);
        params.addParameter("page",1);
        params.addParameter("pagesize",10);
        x.http().post(params, new Callback.CommonCallback<SearchShopRepeatBean>() {
            @Override
            public void onSuccess(SearchShopRepeatBean result) {
                // Only ret 1 for the text still in the field changes what is shown, so a late reply
                // to an older text is dropped. Any other ret leaves the previous results in place,
                // and so does a failure, which is only logged.
                if(result.getRet() == 1 && text.equals(etSearch.getText().toString().trim())){
                    mList.clear();
                    for(int i = 0;i<result.getData().size();i++){
                        mList.add(result.getData().get(i));
                    }
                    // When the list is empty, the adapter is not notified and the hidden
                    // RecyclerView keeps its old rows until the next non-empty result.
                    if(mList.size() > 0){
                        tvNoResult.setVisibility(View.GONE);
                        rvSearchResult.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        tvNoResult.setVisibility(View.VISIBLE);
                        rvSearchResult.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("---","onError: "+ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setRecyclerView(){
        rvSearchResult.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ShopRepeatAdapter(context,mList);
        rvSearchResult.setAdapter(mAdapter);
    }

    private void findViews(){
        ivBack = (ImageView) findViewById(R.id.a_back);
        tvTitle = (TextView) findViewById(R.id.a_title);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivClean = (ImageView) findViewById(R.id.iv_clean);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        rvSearchResult = (RecyclerView) findViewById(R.id.rv_search_result);
        tvNoResult = (TextView) findViewById(R.id.tv_no_result);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel build the same result, with all four keys set to empty strings.
        switch (v.getId()){
            case R.id.a_back:
                Intent intent = new Intent();
                intent.putExtra("shopId", "");
                intent.putExtra("shopName", "");
                intent.putExtra("shopAddress", "");
                intent.putExtra("shopLogo", "");
                setResult(SHOP_REPEAT, intent);
                finish();
                break;
            case R.id.iv_clean:
                // Clearing the text fires afterTextChanged with empty text, which hides the clean
                // icon and the results. The no-result label is hidden here because the watcher
                // does not hide it.
                etSearch.setText("");
                tvNoResult.setVisibility(View.GONE);
                rvSearchResult.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra("shopId", "");
                cancelIntent.putExtra("shopName", "");
                cancelIntent.putExtra("shopAddress", "");
                cancelIntent.putExtra("shopLogo", "");
                setResult(SHOP_REPEAT, cancelIntent);
                finish();
                break;
        }
    }

    /**
     * The parameters come in the order id, title, logo, address, but they are stored under shopId,
     * shopName, shopLogo and shopAddress. The screen then closes with SHOP_REPEAT.
     */
    public void intent(String id,String title,String shopLogo, String shopAddress){
        Intent intent = new Intent();
        intent.putExtra("shopId",id);
        intent.putExtra("shopName",title);
        intent.putExtra("shopLogo",shopLogo);
        intent.putExtra("shopAddress",shopAddress);
        setResult(SHOP_REPEAT,intent);
        finish();
    }

}
