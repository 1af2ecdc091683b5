/*
 * Binds ShopResultBean entries to rows of the shared item_rv_shop_repeat layout and makes each row
 * open that shop's detail page in WebViewActivity. The shop id comes from the entry. City id and
 * coordinates are read from Myapplication when the row is tapped, so they are the values current
 * at that moment. The list is held by reference, as passed in.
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
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.ShopResultBean;
import com.elrarix.wakepaikehu.application.Myapplication;
import com.elrarix.wakepaikehu.util.Config;

import java.util.List;

import org.xutils.x;

/**
 * Lists the shops reported as duplicates of the shop in error: logo, name and address. Same row as
 * ShopRepeatAdapter, but the logo is shown instead of the location icon and a tap opens the shop's page.
 */
public class ShopErrorRepeatAdapter extends RecyclerView.Adapter<ShopErrorRepeatAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ShopResultBean> mList;

    public ShopErrorRepeatAdapter(Context context, List<ShopResultBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_shop_repeat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShopResultBean shopResultBean = mList.get(position);
        if (shopResultBean != null) {
            holder.tvName.setText(shopResultBean.getTitle());
            holder.tvAddress.setText(shopResultBean.getAddress());
            // The layout also has a location icon. Setting both visibilities on each bind keeps
            // the logo-only form on every recycled row.
            holder.ivLogo.setVisibility(View.VISIBLE);
            holder.ivLocation.setVisibility(View.GONE);
            // xUtils fetches the logo from its URL without blocking the bind.
            x.image().bind(holder.ivLogo, shopResultBean.getLogo());
            // The listener is set again on every bind and captures this entry, so a recycled row
            // opens the shop it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built as MyErrorDetailsActivity builds the reported shop's page.
                    Myapplication app = (Myapplication) mContext.getApplicationContext();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    // For shop id 12 and city id 5 the query is
                    // shopdetailAPP&shop_id=12&city_id=5&lon=…&lat=…, appended to Config.PREFIX.
                    // The values are concatenated without URL encoding.
                    intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + shopResultBean.getId()
                            + "&city_id=" + app.getCityid() + "&lon=" + app.getLontitude() + "&lat=" + app.getLatitude());
                    intent.putExtra("title", "商家详情");
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo, ivLocation;
        TextView tvName, tvAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            ivLocation = (ImageView) itemView.findViewById(R.id.iv_location);
        }
    }
}
