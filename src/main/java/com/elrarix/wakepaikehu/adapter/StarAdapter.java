/*
 * Binds a list of Shop objects into RecyclerView rows for StarActivity. onCreateViewHolder
 * inflates the row layout, and ViewHolder looks up its child views once. onBindViewHolder then
 * fills those views each time a row is shown: name, logo, area, address, distance, score, type,
 * average price, an activity badge, up to four label tags and a coupon summary. Rows are recycled,
 * so every visibility that a shop can change is set on each bind. Tapping a row passes the shop id
 * to StarActivity.toIntent, so the adapter's context must be that activity.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.StarActivity;
import com.elrarix.wakepaikehu.bean.Shop;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class StarAdapter extends RecyclerView.Adapter<StarAdapter.ViewHolder> {
    /**
     * Used to inflate rows and cast to StarActivity in the click handler; any other Context type
     * makes a tap throw ClassCastException.
     */
    private final Context mContext;
    /**
     * The caller's list is stored as given, so getItemCount and binding read its current contents;
     * changes show only after the adapter is notified.
     */
    private final List<Shop> mList;

    public StarAdapter(Context context, List<Shop> shops) {
        mContext = context;
        mList = shops;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_like, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A null entry skips every step below, so its row keeps the views from its previous bind.
        final Shop shop = mList.get(position);
        if (shop != null) {
            viewHolder.shopName.setText(shop.getTitle());
            x.image().bind(viewHolder.shopImg, shop.getLogo());
            viewHolder.tvArea.setText(shop.getCountyname());
            viewHolder.tvStreet.setText(shop.getAddress());
            viewHolder.tvDistance.setText(shop.getJuli());
            viewHolder.tvStar.setText(shop.getScore() + "");
            viewHolder.tvType.setText(shop.getTypeName());
            viewHolder.tvPrice.setText("￥" + shop.getAverage());
            // Only the exact string "0" hides the activity badge; any other value, including null,
            // shows it.
            if ("0".equals(shop.getIs_activity())) {
                viewHolder.ivActive.setVisibility(View.GONE);
            } else {
                viewHolder.ivActive.setVisibility(View.VISIBLE);
            }
            // Exceptions while filling tags are printed and swallowed, so the coupon and click
            // setup below still run for this row.
            try {
                // All tag views start hidden on each bind so a recycled row never keeps another
                // shop's tags; the steps below only turn slots back on.
                viewHolder.llTagCloudView.setVisibility(View.GONE);
                viewHolder.tvTag1.setVisibility(View.GONE);
                viewHolder.tvTag2.setVisibility(View.GONE);
                viewHolder.tvTag3.setVisibility(View.GONE);
                viewHolder.tvTag4.setVisibility(View.GONE);
                if (shop.getLabel() != null) {
                    // Labels are copied into a local list and at most the first four are shown;
                    // e.g. labels ["A", "", "C"] show A in tvTag1 and C in tvTag3, while tvTag2
                    // and tvTag4 stay hidden.
                    List<String> tagLists = new ArrayList<String>();
                    for (int i = 0; i < shop.getLabel().size(); i++) {
                        String name = shop.getLabel().get(i);
                        tagLists.add(name);
                    }
                    if (tagLists.size() == 0) {
                        viewHolder.llTagCloudView.setVisibility(View.GONE);
                        viewHolder.tvTag1.setVisibility(View.GONE);
                        viewHolder.tvTag2.setVisibility(View.GONE);
                        viewHolder.tvTag3.setVisibility(View.GONE);
                        viewHolder.tvTag4.setVisibility(View.GONE);
                    }
                    if (tagLists.size() > 0) {
                        viewHolder.llTagCloudView.setVisibility(View.VISIBLE);
                        if (tagLists.size() >= 1) {
                            if ("".equals(tagLists.get(0)) || tagLists.get(0) == null) {
                                viewHolder.tvTag1.setVisibility(View.GONE);
                            } else {
                                viewHolder.tvTag1.setVisibility(View.VISIBLE);
                                viewHolder.tvTag1.setText(tagLists.get(0));
                            }
                        }
                        if (tagLists.size() >= 2) {
                            if ("".equals(tagLists.get(1)) || tagLists.get(1) == null) {
                                viewHolder.tvTag2.setVisibility(View.GONE);
                            } else {
                                viewHolder.tvTag2.setVisibility(View.VISIBLE);
                                viewHolder.tvTag2.setText(tagLists.get(1));
                            }
                        }
                        if (tagLists.size() >= 3) {
                            if ("".equals(tagLists.get(2)) || tagLists.get(2) == null) {
                                viewHolder.tvTag3.setVisibility(View.GONE);
                            } else {
                                viewHolder.tvTag3.setVisibility(View.VISIBLE);
                                viewHolder.tvTag3.setText(tagLists.get(2));
                            }
                        }
                        if (tagLists.size() >= 4) {
                            if ("".equals(tagLists.get(3)) || tagLists.get(3) == null) {
                                viewHolder.tvTag4.setVisibility(View.GONE);
                            } else {
                                viewHolder.tvTag4.setVisibility(View.VISIBLE);
                                viewHolder.tvTag4.setText(tagLists.get(3));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both getMember and getAppNew must return non-null lists, since this runs outside the
            // try block. Example: 2 member entries and 1 appNew entry give 3, so the coupon row
            // shows and the count reads (等3个优惠); with exactly 1 the row shows but the count text
            // is blank.
            int total_coupons = shop.getMember().size() + shop.getAppNew().size();
            if(total_coupons > 0){
                viewHolder.llCoupon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llCoupon.setVisibility(View.GONE);
            }
            if(total_coupons > 1){
                viewHolder.tvCouponNum.setText("(等" + total_coupons + "个优惠)");
            } else {
                viewHolder.tvCouponNum.setText("");
            }
            // Style "1" uses the 满 wording with iv_man, and any other style uses 每满 with iv_mei.
            // E.g. equal_price 100 and minus_price 10 in style "1" read 满100元…抵10元.
            if(shop.getMember().size() > 0){
                if ("1".equals(shop.getMember().get(0).getStyle())) {
                    viewHolder.tvCouponContent.setText("满" + shop.getMember().get(0).getEqual_price() + "元可使用微客币抵" + shop.getMember().get(0).getMinus_price() + "元");
                    viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_man);
                } else {
                    viewHolder.tvCouponContent.setText("每满" + shop.getMember().get(0).getEqual_price() + "元可使用微客币抵" + shop.getMember().get(0).getMinus_price() + "元");
                    viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_mei);
                }
            }
            // Runs after the member branch, so when both lists have entries the first appNew
            // coupon overwrites the text and image. With a total of zero neither branch runs and
            // llCoupon is hidden.
            if(shop.getAppNew().size() > 0){
                viewHolder.tvCouponContent.setText("满" + shop.getAppNew().get(0).getEqual_price() + "元可使用微客币抵" + shop.getAppNew().get(0).getMinus_price() + "元");
                viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_new);
            }
            // The listener is replaced on every bind and captures this bind's shop, so a recycled
            // row opens the shop it currently shows.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((StarActivity)mContext).toIntent(shop.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too; their rows skip binding.
        return mList.size();
    }

    /**
     * Caches every child of item_lv_like once per created row so binding makes no findViewById
     * calls; each id must exist in that layout or its field is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView shopImg;
        private LinearLayout infoLin;
        private TextView shopName;
        private LinearLayout llTagCloudView;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
        private LinearLayout priceLin;
        public LinearLayout llCoupon;
        private TextView tvArea;
        private TextView tvStreet;
        private TextView tvDistance;
        private TextView tvStar;
        private TextView tvType;
        private TextView tvPrice;
        private ImageView ivCouponImage;
        private TextView tvCouponContent;
        private TextView tvCouponNum;
        public ImageView ivActive;
        /**
         * Row root, used to attach the click listener.
         */
        View view;
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            shopImg = (ImageView) itemView.findViewById(R.id.shop_img);
            infoLin = (LinearLayout) itemView.findViewById(R.id.info_lin);
            shopName = (TextView) itemView.findViewById(R.id.shop_name);
            llTagCloudView = (LinearLayout) itemView.findViewById(R.id.ll_tag_cloud_view);
            tvTag1 = (TextView) itemView.findViewById(R.id.tv_tag_1);
            tvTag2 = (TextView) itemView.findViewById(R.id.tv_tag_2);
            tvTag3 = (TextView) itemView.findViewById(R.id.tv_tag_3);
            tvTag4 = (TextView) itemView.findViewById(R.id.tv_tag_4);
            priceLin = (LinearLayout) itemView.findViewById(R.id.price_lin);
            llCoupon = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
            tvArea = (TextView) itemView.findViewById(R.id.tv_area);
            tvStreet = (TextView) itemView.findViewById(R.id.tv_street);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            tvStar = (TextView) itemView.findViewById(R.id.tv_star);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            ivCouponImage = (ImageView) itemView.findViewById(R.id.iv_coupon_image);
            tvCouponContent = (TextView) itemView.findViewById(R.id.tv_coupon_content);
            tvCouponNum = (TextView) itemView.findViewById(R.id.tv_coupon_num);
            ivActive = (ImageView) itemView.findViewById(R.id.iv_active);
        }
    }
}
