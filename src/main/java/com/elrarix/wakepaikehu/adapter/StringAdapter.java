package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;

import java.util.List;

/**
 * Plain text rows: search history entries and the sort options of the filter bars.
 */
public class StringAdapter extends ArrayAdapter<String> {

    private int resource;

    /**
     * textViewResourceId is the row layout (item_history), not a TextView id.
     */
    public StringAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = getItem(position);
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
        viewHolder.option.setText(text);
        return view;
    }

    class ViewHolder {
        TextView option;
    }
}
