/*
 * Binds Message items to rows of the given layout, hiding the title view when a message has none
 * and filling content and time exactly as given. Rows reuse a ViewHolder stored in the view tag,
 * so the three text views are found once per inflated row.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Message;

import java.util.List;

/**
 * Rows for the member's messages: title (system messages have none), content and time.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

    private int resource;

    public MessageAdapter(Context context, int textViewResourceId, List<Message> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Inflates only when the list offers no row to recycle; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mesg_title = (TextView) view.findViewById(R.id.mesg_title);
            viewHolder.mesg_content = (TextView) view.findViewById(R.id.mesg_content);
            viewHolder.mesg_time = (TextView) view.findViewById(R.id.mesg_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set the visibility, so a recycled row does not keep the old title.
        if (message.getTitle() == null || "".equals(message.getTitle())) {
            viewHolder.mesg_title.setVisibility(View.GONE);
        } else {
            viewHolder.mesg_title.setVisibility(View.VISIBLE);
            viewHolder.mesg_title.setText(message.getTitle());
        }
        // Content and time are shown exactly as received, with no formatting.
        viewHolder.mesg_content.setText(message.getContent());
        viewHolder.mesg_time.setText(message.getTime());
        return view;
    }

    class ViewHolder {
        TextView mesg_title;//标题
        TextView mesg_content;//内容
        TextView mesg_time;//时间
    }
}
