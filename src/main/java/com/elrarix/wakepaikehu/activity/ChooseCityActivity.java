/*
 * Shows a city list fetched from the server as a two-level list that stays expanded, with the
 * current city name at the top. Tapping the current name sends it back to MainActivity unchanged.
 * Tapping a child city stores its id and name on the application object, then a background thread
 * looks up coordinates for that name over HTTP. The thread posts the result to handler, which
 * saves latitude and longitude and opens MainActivity with the new name. newName is the hand-off
 * between the steps: it is set in the child click before the thread starts, then read by both the
 * thread and the handler.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.adapter.CityAdapter;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.bean.City;
import com.elrarix.wakepaikehu.bean.ret.CityListRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_choose_city)
public class ChooseCityActivity extends BaseActivity {

	/**
	 * Shared application object; read for the current city and written with the chosen city's id,
	 * name and coordinates.
	 */
	private Myapplication application;
	private CityAdapter adapter;

	/**
	 * Name of the tapped city. It is written on the main thread before networkTask starts and read
	 * later by networkTask and handler.
	 */
	private String newName;
	@ViewInject(R.id.city_name)
	private TextView cityname;
	@ViewInject(R.id.city_list)
	private ExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Event({ R.id.a_back, R.id.city_name })
	private void onClick(android.view.View view) {
		switch (view.getId()) {
		case R.id.a_back:
			finish();
			break;
		case R.id.city_name:
			String name = cityname.getText().toString().trim();
			Intent intent = new Intent();
			intent.setClass(ChooseCityActivity.this, MainActivity.class);
			intent.putExtra("name", name);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, so that
			// instance comes to the front and receives the name extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void init() {
		application = (Myapplication) getApplication();
		cityname.setText(application.getCity());
		listView.setGroupIndicator(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		listView.setChildDivider(null);
		// 父列表点击监听事件
		listView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so tapping a group cannot collapse it;
				// getinfo expands every group after loading.
				return true;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// adapter is set only after getinfo succeeds with ret 1, and a child can be tapped
				// only once that adapter is on the list.
				City city = adapter.getlist().get(
						groupPosition).getData().get(childPosition);
				application.setCityid(city.getId());
				application.setCity(city.getName());
				newName = city.getName();
				// 在这里经纬度改变
				new Thread(networkTask).start();
				return false;
			}
		});
		getinfo();
	}

	/**
	 * 接收networkTask获取的经纬度
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created as a field initializer, so it is bound to the thread that
			// builds the activity; handleMessage runs there, where starting activities is allowed.
			Bundle data = msg.getData();
			// Either value is null when the lookup produced nothing, and is then stored as null.
			String lat = data.getString("lat");
			String lon = data.getString("lon");
			// 保存经纬度
			application.setLatitude(lat);
			application.setLontitude(lon);
			// 跳转
			Intent intent = new Intent();
			intent.setClass(ChooseCityActivity.this, MainActivity.class);
			intent.putExtra("name", newName);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	/**
	 * 内部类里面定义了一个线程的活动任务networkTask
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {

			// 这里从网络中获取经纬度
			String[] location = getLocationByCityName(newName);
			// location always has two slots; both stay null if the request or the parsing failed.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("lat", location[0]);
			data.putString("lon", location[1]);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	private void getinfo() {
		RequestParams params = new RequestParams(Config.PREFIX
				+ "/?api/getCityList/YOUR_API_KEY/1/");
		x.http().get(params, new CommonCallback<CityListRet>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			// Errors and cancellation are not reported to the user; the list simply stays empty.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(CityListRet result) {
				// A null result gives a connection toast, ret 0 shows the server's message, ret 1
				// fills the list, and any other ret changes nothing.
				if (result == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", ChooseCityActivity.this);
				} else if (result.getRet() == 0) {
					ToastUtil.showToast(result.getMsg(), ChooseCityActivity.this);
				} else if (result.getRet() == 1) {
					adapter = new CityAdapter(ChooseCityActivity.this,
							result.getData());
					listView.setAdapter(adapter);
					// Every group is expanded, for example indices 0, 1 and 2 for three groups;
					// with the consuming group listener, the whole list stays open.
					for (int i = 0; i < result.getData().size(); i++) {
						listView.expandGroup(i);
					}
				}
			}
		});
	}

	/**
	 * 根据地名，获得经纬度
	 */
	private String[] getLocationByCityName(String cityName) {

		String[] Zlocation = new String[2];
		// 根据地名从谷歌获得经纬度
		String url = "http://maps.google.com/maps/geo?q=" + cityName;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse r = client.execute(get);
			int status = r.getStatusLine().getStatusCode();
			// Any status other than 200 returns the array with both entries null.
			if (status == 200) {
				StringBuilder location = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						r.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					location.append(line);
				}
				// The body lines are joined without separators and then parsed as a single JSON
				// object.
				JSONObject jsonObject = new JSONObject(location.toString());
				JSONArray jsonArray = jsonObject.getJSONArray("Placemark");
				// Each placemark overwrites the same two slots, so with several matches the last
				// one's first two coordinates are returned.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject placemark = (JSONObject) jsonArray.opt(i);
					JSONObject point = new JSONObject(
							placemark.getString("Point"));
					JSONArray coordinates = point
							.getJSONArray("coordinates");
					// getString accepts a coordinate given as a JSON string or number.
					Zlocation[0] = coordinates.getString(0);
					Zlocation[1] = coordinates.getString(1);
				}
			}

		} catch (ClientProtocolException e) {
			// Every failure is only logged, and the method then returns whatever was filled in,
			// normally two nulls.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return Zlocation;
	}
}
