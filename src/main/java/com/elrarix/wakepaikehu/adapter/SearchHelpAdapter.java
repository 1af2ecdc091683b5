/*
 * Binds SearchHelpBean.SearchHelp suggestions to rows of the given layout, one title per row, and
 * recycles rows through a ViewHolder kept in the view tag.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.bean.SearchHelpBean;

import java.util.List;

/**
 * Rows for the search suggestions shown while typing: one suggested title per row.
 */
public class SearchHelpAdapter extends ArrayAdapter<SearchHelpBean.SearchHelp> {

    private int resource;

    public SearchHelpAdapter(Context context, int textViewResourceId, List<SearchHelpBean.SearchHelp> objects) {
        super(context, textViewResourceId, objects);
        // Stored because getView inflates this layout itself rather than using ArrayAdapter's
        // default binding.
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHelpBean.SearchHelp searchHelp = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Inflates a row only when none is offered for reuse; otherwise the holder in the tag
        // gives the title view without another lookup.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.search_help_title = (TextView) view.findViewById(R.id.search_help_title);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.search_help_title.setText(searchHelp.getTitle());
        return view;
    }

    class ViewHolder {
        TextView search_help_title;
    }
}
