/*
 * Feeds city names to an AdapterView and draws the selected city in larger text. Row views are
 * reused through a ViewHolder kept in the view's tag. The selected index comes from a static field
 * of ShopIntoActivity that is read on every getView. Changing that field and then notifying the
 * adapter is what moves the highlight.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopIntoActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.LocationBean;

import java.util.List;

public class CityAdapter extends ArrayAdapter<LocationBean.Address> {
    private final List<LocationBean.Address> mList;
    private final Context mContext;
    /**
     * Index of the highlighted row. It is only set when the context is exactly a ShopIntoActivity;
     * otherwise it stays 0, which enlarges the first row.
     */
    private int select_item;

    public CityAdapter(@NonNull final Context context, List<LocationBean.Address> list) {
        // Resource 0 is passed because getView inflates its own layout and never relies on the
        // base class to create views.
        super(context, 0, list);
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LocationBean.Address getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LocationBean.Address address = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_text,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.simple_option = (TextView) convertView.findViewById(R.id.simple_option);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (address != null) {
            viewHolder.simple_option.setText(address.getName());
            // Compares exact classes, so a subclass of ShopIntoActivity does not match and the
            // previous select_item value is kept.
            if (mContext.getClass() == ShopIntoActivity.class) {
                select_item = ShopIntoActivity.select_item2;
            }
            try {
                // Both sizes are set on every bind so a recycled row that was highlighted goes
                // back to 16sp. For example, with select_item 2, row 2 is drawn at 20sp and every
                // other row at 16sp.
                if (select_item == position) {
                    viewHolder.simple_option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    viewHolder.simple_option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView simple_option;
    }
}
