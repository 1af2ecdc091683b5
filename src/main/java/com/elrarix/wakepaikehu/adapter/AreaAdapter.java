/*
 * Shows Street items as single text rows and marks each one whose selected flag is set with a
 * different text colour and background. The flag lives on the Street objects in the same list the
 * adapter displays, so resetData and getSelection act on exactly what getView draws.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Street;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Street> {
    private List<Street> areas;

    private int resource;

    public AreaAdapter(Context context, int textViewResourceId, List<Street> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        // Keeps the same list handed to ArrayAdapter, so items added or removed through the
        // adapter are seen here as well.
        areas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Street area = getItem(position);
        View view;
        ViewHolder viewHolder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.linear = (LinearLayout) view.findViewById(R.id.simple_option_linear);
            viewHolder.option = (TextView) view.findViewById(R.id.simple_option);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.option.setText(area.getName());
        // Both branches set colour and background because a recycled row keeps whatever its last
        // item showed. Without the else branch, stale highlights would remain.
        if (area.isSelected()) {
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.red));
            viewHolder.option.setBackgroundColor(0xffededed);
        }
        else {
            viewHolder.option.setTextColor(getContext().getResources().getColor(R.color.black));
            viewHolder.option.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    class ViewHolder {

        LinearLayout linear;

        TextView option;

    }

    /**
     * Clears flags only and does not call notifyDataSetChanged, so the caller must refresh the
     * list before the change shows.
     */
    public void resetData() {
        for (Street ii : areas)
            ii.setSelected(false);
    }


    /**
     * Returns the position of the first selected item found. With none selected it also returns 0,
     * the same as when the first item is selected.
     */
    public int getSelection(){
        for (Street ii : areas)
            if (ii.isSelected()) return getPosition(ii);
        return 0;
    }

}
