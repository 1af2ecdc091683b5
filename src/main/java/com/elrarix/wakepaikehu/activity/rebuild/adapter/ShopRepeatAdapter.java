/*
 * Shows shop search results as tappable rows and hands the tapped shop back to the hosting
 * activity. Each row shows the title and the bare address, hides the logo image and shows the
 * location icon. A tap calls ShopRepeatActivity.intent with the shop's id, title, logo and an
 * address built from county plus address. The context given to the constructor must therefore be
 * that activity, or the cast fails when a row is tapped.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.ShopRepeatActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.ShopResultBean;

import java.util.List;

public class ShopRepeatAdapter extends RecyclerView.Adapter<ShopRepeatAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ShopResultBean> mList;


    public ShopRepeatAdapter(Context context, List<ShopResultBean> list) {
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root's layout attributes
        // apply inside the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_shop_repeat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShopResultBean shopResultBean = mList.get(position);
        // Null entries are not bound at all.
        if (shopResultBean != null) {
            holder.tvName.setText(shopResultBean.getTitle());

            // County and address are joined with no separator, so "X区" and "Y路1号" give "X区Y路1号".
            // Only this joined form goes to the activity, while the row itself shows the address
            // alone.
            final String address = shopResultBean.getCounty() + shopResultBean.getAddress();
            holder.tvAddress.setText(shopResultBean.getAddress());
            holder.ivLogo.setVisibility(View.GONE);
            holder.ivLocation.setVisibility(View.VISIBLE);

            // The listener captures this row's bean, and a rebind replaces it with a listener for
            // the new bean.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShopRepeatActivity) mContext).intent(shopResultBean.getId(), shopResultBean.getTitle(), shopResultBean.getLogo(), address);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo, ivLocation;
        View view;
        private TextView tvName, tvAddress;

        /**
         * Looks up the four views once per holder, and view keeps the whole row as the click
         * target.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvName = itemView.findViewById(R.id.tv_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            ivLocation = itemView.findViewById(R.id.iv_location);
        }
    }

}
