/*
 * Binds VkbRecord items to rows of the layout passed in, showing the title, time and score text
 * and colouring the score by its sign. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.VkbRecord;

import java.util.List;

/**
 * Rows for the 微客币 record: what it was for, when, and the signed amount (gains in red).
 */
public class MemberCenterAdapter extends ArrayAdapter<VkbRecord> {

    private int resource;

    public MemberCenterAdapter(Context context, int textViewResourceId, List<VkbRecord> objects) {
        super(context, textViewResourceId, objects);
        // Stored because getView inflates this layout itself instead of using ArrayAdapter's
        // default binding.
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VkbRecord record = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.member_center_list_name = (TextView) view.findViewById(R.id.member_center_list_name);
            viewHolder.member_center_list_time = (TextView) view.findViewById(R.id.member_center_list_time);
            viewHolder.member_center_list_number = (TextView) view.findViewById(R.id.member_center_list_number);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.member_center_list_name.setText(record.getTitle());
        viewHolder.member_center_list_time.setText(record.getTime());
        // The score comes signed, e.g. "+110" or "-20".
        viewHolder.member_center_list_number.setText(record.getScore());
        // Only a leading "+" counts as a gain: "+110" is red, while "-20", "0" or an unsigned
        // "110" are black, and a null score is also black instead of failing.
        if (record.getScore() != null && record.getScore().startsWith("+")) {
            viewHolder.member_center_list_number.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            viewHolder.member_center_list_number.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        return view;
    }

    class ViewHolder {
        TextView member_center_list_name;//名称
        TextView member_center_list_time;//时间
        TextView member_center_list_number;//微客币
    }
}
