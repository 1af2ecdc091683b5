/*
 * Lists Navigation names, one text row each, and draws one row at a larger size to mark the
 * current choice. Rows are inflated from list_text only when no recycled view is offered.
 * Otherwise the ViewHolder kept in the view's tag gives back the TextView without another lookup.
 * When hosted by ShopIntoActivity, the chosen index comes from its static select_item5 each time a
 * row is drawn, so changing that field and refreshing the list moves the highlight.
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

public class SecondSortAdapter extends ArrayAdapter<Navigation> {
    private final List<Navigation> mList;
    private final Context mContext;

    /**
     * Keeps its default 0 outside ShopIntoActivity, which leaves the first row highlighted.
     */
    private int select_item;

    public SecondSortAdapter(@NonNull Context context, List<Navigation> list) {
        // The 0 resource is unused because getView inflates list_text itself.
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
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Navigation navigation = getItem(position);
        SecondSortAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_text, parent, false);
            viewHolder = new SecondSortAdapter.ViewHolder();
            viewHolder.simple_option = convertView.findViewById(R.id.simple_option);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SecondSortAdapter.ViewHolder) convertView.getTag();
        }
        // A null entry keeps the recycled row's text as it was.
        if (navigation != null) {
            viewHolder.simple_option.setText(navigation.getName());
            // Only the exact ShopIntoActivity class matches here, not a subclass.
            if (mContext.getClass() == ShopIntoActivity.class) {
                select_item = ShopIntoActivity.select_item5;
            }
            try {
                // With select_item5 at 0, row 0 gets 20sp and rows 1, 2 and so on get 16sp.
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
