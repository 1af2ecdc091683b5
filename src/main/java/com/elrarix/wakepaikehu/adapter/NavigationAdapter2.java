/*
 * Shows Navigation items as single text rows of the given layout, putting each category's name
 * into the simple_option TextView.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.bean.Navigation;
import com.elrarix.wakepaikehu.R;

import java.util.List;

/**
 * Rows for the category filter list of the shop lists: one category name per row.
 */
public class NavigationAdapter2 extends ArrayAdapter<Navigation> {

    public NavigationAdapter2(Context context, int textViewResourceId, List<Navigation> objects) {
        // Passing R.id.simple_option lets ArrayAdapter find the text view inside the layout; if
        // the layout lacks it, super.getView throws.
        super(context, textViewResourceId, R.id.simple_option, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.simple_option)).setText(getItem(position).getName());
        return view;
    }
}
