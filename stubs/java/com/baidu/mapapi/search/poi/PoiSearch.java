// Stand-in for Baidu map's PoiSearch (map search service): searches the place list in <stubs.data>/places.json by city and keyword and answers on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: answers still on their way reach no listener. */
    public void destroy() {
        listener = null;
    }

    /** Places whose city is the option's city (with or without "市") and whose name or address contains the keyword. */
    public boolean searchInCity(final PoiCitySearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult(find(option));
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static List<PoiInfo> find(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        if (option.city == null || option.keyword == null || option.keyword.trim().isEmpty()) {
            return found;
        }
        File file = new File(System.getProperty("stubs.data", "stubs/data"), "places.json");
        try {
            JSONArray places = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String name = place.getString("name");
                String address = place.getString("address");
                if (cityName(place.getString("city")).equals(cityName(option.city))
                        && (name.contains(option.keyword) || address.contains(option.keyword))) {
                    PoiInfo info = new PoiInfo();
                    info.name = name;
                    info.location = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                    found.add(info);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
        return found;
    }

    private static String cityName(String city) {
        String name = city.trim();
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
