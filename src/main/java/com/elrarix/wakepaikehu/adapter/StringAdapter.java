package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elrarix.wakepaikehu.R;

import java.util.List;

/**
 * Plain text rows (layout item_history or item_city2): search history entries and the sort options of the
 * filter bars.
 */
public class StringAdapter extends ArrayAdapter<String> {

    public StringAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, R.id.simple_option, objects);
    }
}
