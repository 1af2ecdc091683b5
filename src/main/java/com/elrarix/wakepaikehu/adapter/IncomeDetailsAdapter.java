/*
 * Binds Income entries to rows, and the text depends on which activity created the adapter. For
 * IncomeDetailsActivity, a row shows a rebate line, a red "+" amount and the time string as given.
 * For WithdrawRecordActivity, it shows a withdrawal line, a "-" amount and the time read as epoch
 * seconds, formatted as yyyy-MM-dd. Rows reuse their child views through a ViewHolder kept in the
 * view's tag.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.IncomeDetailsActivity;
import com.elrarix.wakepaikehu.activity.WithdrawRecordActivity;
import com.elrarix.wakepaikehu.bean.Income;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IncomeDetailsAdapter extends ArrayAdapter<Income> {

    private int resource;
    private Context context;
    private List<Income> objects;

    public IncomeDetailsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Income> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Income list = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.income_details_list_name = (TextView) view.findViewById(R.id.income_details_list_name);
            viewHolder.income_details_list_time = (TextView) view.findViewById(R.id.income_details_list_time);
            viewHolder.income_details_list_number = (TextView) view.findViewById(R.id.income_details_list_number);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Compares exact classes, so a subclass of either activity, or any other context, matches
        // no branch and the row keeps whatever text it was inflated or recycled with.
        if (context.getClass() == IncomeDetailsActivity.class) {
            viewHolder.income_details_list_name.setText(list.getName() + "办理会员返利");
            viewHolder.income_details_list_number.setTextColor(Color.parseColor("#E50111"));
            viewHolder.income_details_list_number.setText("+" + list.getMoney());
            viewHolder.income_details_list_time.setText(list.getTime());
        } else if (context.getClass() == WithdrawRecordActivity.class) {
            viewHolder.income_details_list_name.setText("提现到" + list.getName());
            viewHolder.income_details_list_number.setText("-" + list.getMoney());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Time is in seconds and is multiplied by 1000 for Date. A time that is not a number
            // throws NumberFormatException here.
            long lcc = Long.parseLong(list.getTime());
            Date date = new Date(lcc * 1000);
            viewHolder.income_details_list_time.setText(sdf.format(date));
        }
        return view;
    }

    class ViewHolder {
        TextView income_details_list_name;
        TextView income_details_list_time;
        TextView income_details_list_number;
    }
}
