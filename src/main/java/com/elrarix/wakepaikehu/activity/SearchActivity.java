/*
 * Search entry screen that draws queries from three sources. The first is a history list saved in
 * the "history" preferences under "text", kept as one comma-joined string with the newest entry
 * first. The second is hot searches that gethotsearch loads into a flow layout. The third is
 * suggestions that getSearchText fetches as the user types. Whatever the source, the screen opens
 * SearchResultActivity with the query under "key" and then finishes. The type field decides
 * whether the search button submits or closes, and mSearchStr keeps a chosen suggestion from
 * triggering another suggestion request.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.library.AutoFlowLayout;
import com.example.library.FlowAdapter;
import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.bean.SearchHelpBean;
import com.elrarix.wakepaikehu.adapter.SearchHelpAdapter;
import com.elrarix.wakepaikehu.adapter.StringAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.Data;
import com.elrarix.wakepaikehu.bean.ret.UploadRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.search_back)
	private ImageView search_back;
	@ViewInject(R.id.search_text)
	private EditText et_search;
	@ViewInject(R.id.clear)
	private ImageView clear;
	@ViewInject(R.id.search)
	private TextView search;
	@ViewInject(R.id.hot_search)
	private AutoFlowLayout autoFlowLayout;
    @ViewInject(R.id.search_list)
    private ListView history;
	@ViewInject(R.id.rl_view)
	private RelativeLayout rlView;
    private StringAdapter adapter;
    private SharedPreferences sp;
    /**
     * The raw stored history string, read once in init. New queries are prepended to it, and the
     * clear button resets it to "".
     */
    private String hitory;
    private List<Data> data;
    private List<String> historyList;
	/**
	 * Set to 1 while the box holds non-blank text, so the button submits. Set to 0 while the box
	 * is blank, so the button closes the screen.
	 */
	private int type = 0;
	//搜索联想
	@ViewInject(R.id.lv_search)
	private ListView lvSearch;
	private SearchHelpAdapter mAdapter;
	List<SearchHelpBean.SearchHelp> mList = new ArrayList<SearchHelpBean.SearchHelp>();
	/**
	 * Title of the last suggestion picked. afterTextChanged skips the suggestion request when the
	 * trimmed box text equals it.
	 */
	private String mSearchStr = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Myapplication myapplication = (Myapplication) getApplication();
		myapplication.getCurrentUser();
		setSearch();
		init();
	}



	/**
	 * The suggestion list starts hidden, and tapping the surrounding layout hides it again. Its
	 * row taps go to this class's onItemClick.
	 */
	private void setSearch()
	{
		setHide();
		setSearchListView();
		setListViewEvent();
	}

	private void setListViewEvent()
	{
		lvSearch.setOnItemClickListener(this);
	}

	private void setHide() {
		lvSearch.setVisibility(View.GONE);
		rlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lvSearch.setVisibility(View.GONE);
			}
		});
	}
	private void setSearchListView() {
		mAdapter = new SearchHelpAdapter(context,R.layout.item_lv_search_help,mList);
		lvSearch.setAdapter(mAdapter);
	}

	private void init(){
        // New entries are later built from this copy of the stored string, not from a fresh read.
        sp = getSharedPreferences("history", MODE_PRIVATE);
        hitory = sp.getString("text", "");
        historyList = new ArrayList();
        adapter=new StringAdapter(SearchActivity.this,R.layout.item_history,historyList);
        // With no stored history, the history list and the clear button are hidden.
        if(!hitory.equals("")&&!hitory.equals(null)){
            // Arrays.asList gives a fixed-size list, so historyList is only read after this point. A
            // query that contains a comma comes back as several entries on the next load.
            historyList= Arrays.asList(hitory.split(","));
            adapter.addAll(historyList);
            history.setAdapter(adapter);
        }else{
            history.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }
        gethotsearch();
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				finish();
			}
		});
	    autoFlowLayout.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
		    @Override
		    public void onItemClick(int i, View view) {
			    Intent intent = new Intent();
			    intent.setClass(SearchActivity.this,SearchResultActivity.class);
                boolean has = false;
                // data holds the items from the last hot-search response, indexed by the tapped
                // position.
                String text = data.get(i).getContent();
                // A query already in the loaded history is not stored again; only new ones are
                // saved and added to the list.
                for(int a=0;a<historyList.size();a++){
                    if(text.equals(historyList.get(a))){
                        has=true;
                    }
                }
                if(!has){
                    SharedPreferences.Editor editor = sp.edit();
                    // A second duplicate check, this time against the string now in preferences,
                    // split on commas the same way as in init.
                    List<String> strings=Arrays.asList(sp.getString("text","").split(","));
                    for(;i<strings.size();i++){
                        if(text.equals(strings.get(i))){
                            has=true;
                        }
                    }
                    if (!has){
                        StringBuilder builder=new StringBuilder(text);
                        // hitory is the string read in init, or "" once clear was tapped. Every path
                        // that writes history finishes the screen, so each instance prepends at most
                        // one entry.
                        // Example: stored "b,a" and query "c" gives "c,b,a".
                        if(!hitory.equals("")&&!hitory.equals(null)){
                            builder.append(","+hitory);
                        }
                        editor.putString("text",builder.toString());
                        editor.commit();//必须加上
                    }
                    // The entry is added to the visible list even when the preference already held
                    // it.
                    adapter.add(text);
                    clear.setVisibility(View.VISIBLE);
                }
                intent.putExtra("key", text);
                startActivity(intent);
			    finish();
		    }
	    });
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                // Tapping a history entry goes straight to the result screen without changing the
                // stored order.
                String text = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this,SearchResultActivity.class);
                clear.setVisibility(View.VISIBLE);
                intent.putExtra("key", text);
                startActivity(intent);
                finish();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the editor removes every key in the "history" file, not only "text".
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                // Resetting hitory and historyList makes later saves and duplicate checks start
                // from an empty history.
                hitory = "";
                historyList = new ArrayList<String>();
                adapter.clear();
                adapter.notifyDataSetChanged();
                clear.setVisibility(View.GONE);
            }
        });
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if("".equals(et_search.getText().toString().trim())){
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only the trimmed length counts, so a box holding only spaces behaves as empty.
				if(editable.toString().trim().length()>0){
					search.setText("搜索");
					type = 1;
					// Setting the box to a picked suggestion fires this watcher. Comparing with
					// mSearchStr avoids fetching suggestions for text that was just chosen.
					if (!editable.toString().trim().equals(mSearchStr)) {
						getSearchText(editable.toString().trim());
					}
				}else{
					search.setText("取消");
					type = 0;
					lvSearch.setVisibility(View.GONE);
				}
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(type == 1){
					toNext();
				}else if(type == 0){
					finish();
				}
			}
		});


	}

	private void toNext() {
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this,SearchResultActivity.class);
		boolean has = false;
		// The text is used untrimmed for both the duplicate check and the "key" extra, while
		// suggestions were requested with trimmed text.
		String text = et_search.getText().toString();
		// The match is exact. With "a" stored, typing "a" saves nothing, but "a " with a trailing
		// space counts as a new entry.
		for(int i=0;i<historyList.size();i++){
			if(text.equals(historyList.get(i))){
				has=true;
			}
		}
		if(!has){
			SharedPreferences.Editor editor = sp.edit();
			StringBuilder builder=new StringBuilder(text);
			if(!hitory.equals("")&&!hitory.equals(null)){
				builder.append(","+hitory);
			}
			editor.putString("text",builder.toString());
			editor.commit();//必须加上
			adapter.add(text);
			clear.setVisibility(View.VISIBLE);
		}
		intent.putExtra("key", et_search.getText().toString());
		startActivity(intent);
		finish();
	}

	private void getSearchText(String string) {
		RequestParams params = new RequestParams(Config.PREFIX + "/?api/getsearchtip/YOUR_API_SIGN/1/");
		params.addParameter("searchkey", string);
		// Always asks for the first page of at most 10 tips.
		params.addParameter("page", 1);
		params.addParameter("pagesize", 10);
		x.http().post(params, new Callback.CommonCallback<SearchHelpBean>() {
			@Override
			public void onSuccess(SearchHelpBean result) {
				// Any ret other than 1 leaves the previous suggestions and their visibility
				// unchanged.
				if(result.getRet() == 1){
					// mList is refilled in place because it is the list object handed to mAdapter
					// in setSearchListView.
					mList.clear();
					for (int i = 0 ; i < result.getData().size() ; i++){
						mList.add(result.getData().get(i));
					}
					mAdapter.notifyDataSetChanged();
					lvSearch.setVisibility(View.VISIBLE);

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



    @Override
    protected void onResume() {
        super.onResume();
    }

    public  void  gethotsearch(){
		RequestParams params = new RequestParams(Config.PREFIX + "/?api/gethotsearch/YOUR_API_SIGN/1/");
		x.http().post(params, new Callback.CommonCallback<UploadRet>() {
			@Override
			public void onSuccess(UploadRet result) {
				if(result.getRet() == 1){
					// Kept in a field because the flow layout's click handler reads it by index.
					data = result.getData();
					autoFlowLayout.setAdapter(new FlowAdapter(data) {
						@Override
						public View getView(int i) {
							View rootView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot, null);
							TextView title = (TextView) rootView.findViewById(R.id.hot_text);
							title.setText(data.get(i).getContent().trim());
							return rootView;
						}
					});
				}else {
					ToastUtil.showToast(result.getMsg(),SearchActivity.this);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showToast("无法上传图片，请检查网络连接",SearchActivity.this);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mSearchStr is set before setText so that the text watcher sees the same text and skips a
		// new request. The watcher still sets type to 1.
		mSearchStr = mList.get(position).getTitle();
				et_search.setText(mSearchStr);
				lvSearch.setVisibility(View.GONE);

				// toNext reads the suggestion title back from the box and handles history and
				// navigation as for a typed query.
				toNext();
	}
}
