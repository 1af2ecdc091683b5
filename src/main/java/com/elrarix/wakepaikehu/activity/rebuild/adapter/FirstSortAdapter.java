/*
 * Feeds Navigation names to an AdapterView as one-line text rows and enlarges the row whose
 * position equals ShopIntoActivity.select_item4. Row views are recycled through a ViewHolder
 * stored as the view's tag. The highlight index is read again each time a row is bound.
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
import com.elrarix.wakepaikehu.bean.Navigation;

import java.util.List;

public class FirstSortAdapter extends ArrayAdapter<Navigation> {
    private final List<Navigation> mList;
    private final Context mContext;
    /**
     * Highlight index, copied from select_item4 only when the context's class is exactly
     * ShopIntoActivity. With any other context it remains 0.
     */
    private int select_item;

    public FirstSortAdapter(@NonNull final Context context, List<Navigation> list) {
        super(context, 0, list);
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Navigation getItem(int position) {
        // Reads the held list directly. getCount, getItem and getItemId all use that list, and the
        // item id is simply the position.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Navigation navigation = getItem(position);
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
        // For a null Navigation the row is returned unchanged and keeps the text and size from its
        // last binding.
        if (navigation != null) {
            viewHolder.simple_option.setText(navigation.getName());
            if (mContext.getClass() == ShopIntoActivity.class) {
                select_item = ShopIntoActivity.select_item4;
            }
            try {
                // For example, select_item4 set to 3 draws row 3 at 20sp. Every other row gets
                // 16sp, so reused views lose an old highlight.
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
