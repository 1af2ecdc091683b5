/*
 * Shows Income records in a RecyclerView, one row per record with its time, a title and a signed
 * amount, all chosen by the record's style code. onCreateViewHolder inflates a row and ViewHolder
 * looks up its views once. onBindViewHolder fills those views and attaches a click listener that
 * opens a detail screen, picked by the same style code. The adapter reads the caller's list
 * directly, so the caller must use the RecyclerView notify methods after changing that list.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawSuccessActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WkbRecordActivity;
import com.elrarix.wakepaikehu.bean.Income;
import com.elrarix.wakepaikehu.util.DateUtils;

import java.util.List;

public class BalanceDetailsAdapter extends RecyclerView.Adapter<BalanceDetailsAdapter.ViewHolder> {

    /**
     * Held by reference and not copied; getItemCount and onBindViewHolder both read it, so the
     * count and the positions follow the caller's list.
     */
    private final List<Income> mList;
    /**
     * Used both to inflate rows and to start the detail activities from row clicks.
     */
    private final Context mContext;

    public BalanceDetailsAdapter(Context context, List<Income> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // and leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_balance_details,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Income income = mList.get(position);
        // A null entry is skipped, so its row keeps the text and the click listener from its
        // previous binding.
        if (income != null) {
            holder.tvTime.setText(DateUtils.timedate(income.getTime()));
            // Styles "11", "12" and "33" are shown with a minus sign and "21" and "22" with a plus
            // sign. Any other style leaves the title and amount empty, so a recycled row keeps no
            // old text.
            if ("11".equals(income.getStyle())) {
                holder.tvTitle.setText("提现");
                holder.tvNum.setText("- ￥ " + income.getMoney());
            } else if ("12".equals(income.getStyle())) {
                holder.tvTitle.setText("店铺消费");
                holder.tvNum.setText("- ￥ " + income.getMoney());
            } else if ("21".equals(income.getStyle())) {
                holder.tvTitle.setText("下线返点");
                holder.tvNum.setText("+ ￥ " + income.getMoney());
            } else if ("22".equals(income.getStyle())) {
                holder.tvTitle.setText("提现余额返回");
                holder.tvNum.setText("+ ￥ " + income.getMoney());
            } else if ("33".equals(income.getStyle())) {
                holder.tvTitle.setText("微客币充值");
                holder.tvNum.setText("- ￥ " + income.getMoney());
            } else {
                holder.tvTitle.setText("");
                holder.tvNum.setText("");
            }

            // The listener is replaced on every bind and captures this position's final income, so
            // a click acts on the record shown in the row. Style "33" opens the record screen and
            // passes relevance under "id". Style "11" opens the success screen. Every other style,
            // including unknown ones, opens the details screen. The last two pass both relevance
            // and style.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("33".equals(income.getStyle())) {
                        Intent wkb = new Intent(mContext, WkbRecordActivity.class);
                        wkb.putExtra("id", income.getRelevance());
                        mContext.startActivity(wkb);
                    } else if ("11".equals(income.getStyle())) {
                        Intent intent = new Intent(mContext, WithdrawSuccessActivity.class);
                        intent.putExtra("relevance", income.getRelevance());
                        intent.putExtra("style", income.getStyle());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, WithdrawDetailsActivity.class);
                        intent.putExtra("relevance", income.getRelevance());
                        intent.putExtra("style", income.getStyle());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvNum;
        private TextView tvMoney;
        /**
         * The whole row view, kept so that the click listener covers the entire item.
         */
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
