/*
 * Binds each MyErrorBean.MyError in the given list to a row from item_rv_my_error and makes the
 * row open MyErrorDetailsActivity for that report. The list is kept by reference, not copied, so
 * the caller must call a notify method after changing it.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.MyErrorDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyErrorBean;

import java.util.List;

import org.xutils.x;

/**
 * One submitted shop-error report per row: shop logo, name, address, submit time and status. A tap
 * opens the report's details.
 */
public class MyErrorAdapter extends RecyclerView.Adapter<MyErrorAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The row count is always this list's current size.
     */
    private final List<MyErrorBean.MyError> mList;

    public MyErrorAdapter(Context context, List<MyErrorBean.MyError> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_my_error, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyErrorBean.MyError myError = mList.get(position);
        if (myError != null) {
            // xUtils loads the logo from its URL into the view without blocking the bind.
            x.image().bind(holder.ivLogo, myError.getLogo());
            holder.tvName.setText(myError.getShopname());
            holder.tvAddress.setText(myError.getShopaddress());
            // The submit time is shown as the server sent it, with 提交 appended.
            holder.tvTime.setText(myError.getSubmittime() + " 提交");
            // The server's own status text (审核中 / 已采纳 / 未采纳).
            holder.tvStatus.setText(myError.getIs_deal_info());
            // The listener is replaced on every bind and captures this entry, so a recycled row
            // opens the report it now shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyErrorDetailsActivity.class);
                    // The details screen gets the report id under the key reportID.
                    intent.putExtra("reportID", myError.getReportid());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivLogo;
        TextView tvName;
        TextView tvAddress;
        TextView tvTime;
        TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept as view for the click listener; the other views are looked up
            // once here.
            view = itemView;
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
