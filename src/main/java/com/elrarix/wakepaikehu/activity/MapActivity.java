/*
 * Shows a shop's name and coordinates from the intent and, on the navigation button, asks an
 * installed map app to show that point.
 */
package com.elrarix.wakepaikehu.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商家位置：名称、经纬度，交给手机上的地图应用导航
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.map_name)
    private TextView map_name;
    @ViewInject(R.id.map_location)
    private TextView map_location;

    /**
     * lat and lon stay the strings they arrived as, and go into the label and the geo URI without
     * being parsed.
     */
    private String lat;
    private String lon;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        name = Uri.decode(getIntent().getStringExtra("title")); // 取自网页链接，经过 URL 编码
        a_title.setText("商家位置");
        map_name.setText(name);
        map_location.setText("纬度 " + lat + "，经度 " + lon);
    }

    @Event({R.id.a_back, R.id.map_navigation})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.map_navigation: // 导航
                // Builds a geo URI with a labelled query. For lat 30.5, lon 114.3 and name A B it
                // is geo:30.5,114.3?q=30.5,114.3(A%20B). The name is encoded again here because
                // onCreate decoded it.
                Uri uri = Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + Uri.encode(name) + ")");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast("未找到可用的地图应用", context);
                }
                break;
        }
    }
}
