package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.bean.Trace;

import java.util.List;

/**
 * Draws a progress timeline, one Trace per step. flag 0: the last step is still awaited and is
 * drawn grey; flag 1: every step has been reached and all are drawn red.
 */
public class WithdrawSuccessAdapter extends RecyclerView.Adapter<WithdrawSuccessAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Trace> mList;
    private final int mFlag;

    public WithdrawSuccessAdapter(Context context, List<Trace> list, int flag) {
        mContext = context;
        mList = list;
        mFlag = flag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_trace, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Trace trace = mList.get(position);
        boolean last = position == mList.size() - 1;
        boolean reached = mFlag == 1 || !last;
        holder.tvTitle.setText(trace.getTitle());
        holder.tvDetail.setText(trace.getDetail());
        holder.vDot.setBackgroundColor(mContext.getResources().getColor(reached ? R.color.red : R.color.gray));
        holder.tvTitle.setTextColor(mContext.getResources().getColor(reached ? R.color.black : R.color.grey));
        // The connecting line runs down to the next step, so the last step has none.
        holder.vLine.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View vDot;
        View vLine;
        TextView tvTitle;
        TextView tvDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            vDot = itemView.findViewById(R.id.v_dot);
            vLine = itemView.findViewById(R.id.v_line);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }
}
