package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

    private int resource;

    /**
     * textViewResourceId is the row layout (item_history), not a TextView id.
     */
    public String1Adapter(Context context, int textViewResourceId, List<PoiInfo> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiInfo poiInfo = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.option.setText(poiInfo.name);
        return view;
    }

    class ViewHolder {
        TextView option;
    }
}
