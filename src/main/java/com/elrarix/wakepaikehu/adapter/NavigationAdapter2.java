package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Navigation;

import java.util.List;

/**
 * Rows for the category filter list of the shop lists: one category name per row.
 */
public class NavigationAdapter2 extends ArrayAdapter<Navigation> {

    private int resource;

    public NavigationAdapter2(Context context, int textViewResourceId, List<Navigation> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Navigation navigation = getItem(position);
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
        viewHolder.option.setText(navigation.getName());
        return view;
    }

    class ViewHolder {
        TextView option;
    }
}
