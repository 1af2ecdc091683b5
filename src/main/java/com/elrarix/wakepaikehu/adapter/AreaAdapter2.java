/*
 * Shows Area items as text rows and highlights each whose selected flag is set. Selection is
 * stored on the Area objects themselves, in the list shared with ArrayAdapter, which resetData and
 * getSelection read and write.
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
import com.elrarix.wakepaikehu.bean.Area;

import java.util.List;

public class AreaAdapter2 extends ArrayAdapter<Area> {
    private List<Area> areas;

    private int resource;

    public AreaAdapter2(Context context, int textViewResourceId, List<Area> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        // The same list reference ArrayAdapter holds, so adapter add and remove calls change what
        // the loops below walk.
        areas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Area area = getItem(position);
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
        // Each bind sets text colour and background in both cases, since a reused row would
        // otherwise carry over the previous item's highlight.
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
     * Only the model flags change here. The caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void resetData() {
        for (Area ii : areas)
            ii.setSelected(false);
    }


    /**
     * getPosition finds the item by equals. If nothing is selected, the result is 0, which can't
     * be told apart from a selection at index 0.
     */
    public int getSelection(){
        for (Area ii : areas)
            if (ii.isSelected()) return getPosition(ii);
        return 0;
    }

}
