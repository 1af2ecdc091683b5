/*
 * Lists Card names, one per text row, and enlarges the row whose position equals the selected
 * index. When hosted by AddCardActivity, it reads that index from AddCardActivity.select_item on
 * every getView.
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
import com.elrarix.wakepaikehu.activity.AddCardActivity;
import com.elrarix.wakepaikehu.bean.Card;

import java.util.List;

/**
 * 选择银行的适配器: bank names in a plain text list, the row at AddCardActivity.select_item drawn
 * in a larger font.
 */
public class BankAdapter extends ArrayAdapter<Card> {

    private final Context mContext;
    /**
     * Selected position. It stays 0, so the first row is the enlarged one, unless the context is
     * AddCardActivity.
     */
    private int select_item;

    public BankAdapter(@NonNull Context context, List<Card> list) {
        // Resource id 0 is never used, because getView inflates list_text itself.
        super(context, 0, list);
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Card card = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // The holder is built once per new view and stored as its tag, so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_text, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.simple_option = (TextView) convertView.findViewById(R.id.simple_option);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (card != null) {
            viewHolder.simple_option.setText(card.getName());
            // The class must be exactly AddCardActivity; a subclass context does not match. The
            // static is read on each call, so once it changes and the list is redrawn, the
            // enlarged row follows it.
            if (mContext.getClass() == AddCardActivity.class) {
                select_item = AddCardActivity.select_item;
            }
            // 20sp for the selected row, 16sp for the rest, so a recycled row loses its old size.
            if (select_item == position) {
                viewHolder.simple_option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                viewHolder.simple_option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView simple_option;
    }
}
