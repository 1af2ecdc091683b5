/*
 * Shows Baidu map PoiInfo results as single text rows of the given layout, writing each place's
 * name into the simple_option TextView.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elrarix.wakepaikehu.R;

import java.util.List;

/**
 * Rows for the places found by the map search: one place name per row.
 */
public class String1Adapter extends ArrayAdapter<PoiInfo> {

    public String1Adapter(Context context, int textViewResourceId, List<PoiInfo> objects) {
        // ArrayAdapter uses this id to find the text view, so the layout must contain
        // simple_option.
        super(context, textViewResourceId, R.id.simple_option, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.simple_option)).setText(getItem(position).name);
        return view;
    }
}
