/*
 * Shows shops in an AdapterView, one row per Shop. Each row shows the shop's logo, title, county,
 * address, distance, score, type and average price, plus an activity badge, up to four label tags
 * and a coupon line. The row layout comes from the resource given to the constructor, and that
 * layout must contain the view ids bound in getView. Views are found once per new row and kept in
 * a ViewHolder set as the tag. Later binds reuse them and set visibility explicitly, so a reused
 * row takes on the new shop's state.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Shop;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class LikeAdapter extends ArrayAdapter<Shop> {

    private final List<Shop> mList;
    private final Context mContext;
    /**
     * Layout id inflated for each new row; the same id is also handed to the base class.
     */
    private final int resource;

    public LikeAdapter(@NonNull Context context, int resource, List<Shop> list) {
        super(context, resource, list);
        this.resource = resource;
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Shop getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // getItem reads the caller's list directly, so positions follow that list.
        final Shop shop = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Uses the constructor's layout rather than a fixed one, so different row designs can
            // share this adapter as long as they contain these ids.
            convertView = LayoutInflater.from(getContext()).inflate(resource,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.shopImg = (ImageView) convertView.findViewById(R.id.shop_img);
            viewHolder.infoLin = (LinearLayout) convertView.findViewById(R.id.info_lin);
            viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            viewHolder.llTagCloudView = (LinearLayout) convertView.findViewById(R.id.ll_tag_cloud_view);
            viewHolder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_tag_1);
            viewHolder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_tag_2);
            viewHolder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_tag_3);
            viewHolder.tvTag4 = (TextView) convertView.findViewById(R.id.tv_tag_4);
            viewHolder.priceLin = (LinearLayout) convertView.findViewById(R.id.price_lin);
            viewHolder.llCoupon = (LinearLayout) convertView.findViewById(R.id.ll_coupon);
            viewHolder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
            viewHolder.tvStreet = (TextView) convertView.findViewById(R.id.tv_street);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tvStar = (TextView) convertView.findViewById(R.id.tv_star);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.ivCouponImage = (ImageView) convertView.findViewById(R.id.iv_coupon_image);
            viewHolder.tvCouponContent = (TextView) convertView.findViewById(R.id.tv_coupon_content);
            viewHolder.tvCouponNum = (TextView) convertView.findViewById(R.id.tv_coupon_num);
            viewHolder.ivActive = (ImageView) convertView.findViewById(R.id.iv_active);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (shop != null) {
            viewHolder.shopName.setText(shop.getTitle());
            //使用xutils3解析图片
            x.image().bind(viewHolder.shopImg, shop.getLogo());
            viewHolder.tvArea.setText(shop.getCountyname());
            viewHolder.tvStreet.setText(shop.getAddress());
            viewHolder.tvDistance.setText(shop.getJuli());
            viewHolder.tvStar.setText(shop.getScore() + "");
            viewHolder.tvType.setText(shop.getTypeName());
            viewHolder.tvPrice.setText("￥" + shop.getAverage());
            // Only the exact string "0" hides the activity badge; null or any other value shows
            // it.
            if ("0".equals(shop.getIs_activity())) {
                viewHolder.ivActive.setVisibility(View.GONE);
            } else {
                viewHolder.ivActive.setVisibility(View.VISIBLE);
            }
            try {
                // A null label list hides the tag area, so a recycled row does not keep the tags it
                // showed before.
                if (shop.getLabel() != null) {
                    // Copies the labels one by one, and the checks below work on this copy.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < shop.getLabel().size(); i++) {
                        list.add(shop.getLabel().get(i));
                    }
                    // An empty label list hides the tag area and all four tags.
                    if (list.size() == 0) {
                        viewHolder.llTagCloudView.setVisibility(View.GONE);
                        viewHolder.tvTag1.setVisibility(View.GONE);
                        viewHolder.tvTag2.setVisibility(View.GONE);
                        viewHolder.tvTag3.setVisibility(View.GONE);
                        viewHolder.tvTag4.setVisibility(View.GONE);
                    }
                    if (list.size() > 0) {
                        viewHolder.llTagCloudView.setVisibility(View.VISIBLE);
                        // Each of the four slots shows its label only when a label exists at that
                        // index and is neither null nor empty; slots past the list size are
                        // hidden. For example, labels ["a", "", "c"] show tags 1 and 3 and hide
                        // tags 2 and 4, while the tag area stays visible.
                        if (list.size() >= 1) {
                            // equals is called on the literal, so a null label reaches the null
                            // check without throwing.
                            if (!"".equals(list.get(0)) && list.get(0) != null) {
                                viewHolder.tvTag1.setVisibility(View.VISIBLE);
                                viewHolder.tvTag1.setText(list.get(0));
                            } else {
                                viewHolder.tvTag1.setVisibility(View.GONE);
                            }
                        }
                        if (list.size() >= 2) {
                            if (!"".equals(list.get(1)) && list.get(1) != null) {
                                viewHolder.tvTag2.setVisibility(View.VISIBLE);
                                viewHolder.tvTag2.setText(list.get(1));
                            } else {
                                viewHolder.tvTag2.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.tvTag2.setVisibility(View.GONE);
                        }
                        if (list.size() >= 3) {
                            if (!"".equals(list.get(2)) && list.get(2) != null) {
                                viewHolder.tvTag3.setVisibility(View.VISIBLE);
                                viewHolder.tvTag3.setText(list.get(2));
                            } else {
                                viewHolder.tvTag3.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.tvTag3.setVisibility(View.GONE);
                        }
                        if (list.size() >= 4) {
                            if (!"".equals(list.get(3)) && list.get(3) != null) {
                                viewHolder.tvTag4.setVisibility(View.VISIBLE);
                                viewHolder.tvTag4.setText(list.get(3));
                            } else {
                                viewHolder.tvTag4.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.tvTag4.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.llTagCloudView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // An exception while reading labels is only printed, and the rest of the row is
                // still bound.
                e.printStackTrace();
            }
            // getMember and getAppNew are used outside the try block without null checks, so both
            // lists must be non-null. Their sizes add up to the coupon count.
            int couponNum = shop.getMember().size() + shop.getAppNew().size();
            if (couponNum > 0) {
                viewHolder.llCoupon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llCoupon.setVisibility(View.GONE);
            }
            // The count note appears only for two or more coupons. For example, one member entry
            // plus one appNew entry gives "(等2个优惠)", while a single coupon leaves the note empty.
            if (couponNum > 1) {
                viewHolder.tvCouponNum.setText("(等" + couponNum + "个优惠)");
            } else {
                viewHolder.tvCouponNum.setText("");
            }
            // Only the first member entry is shown. Style "1" uses the 满 wording with the iv_man
            // icon, and any other style uses the 每满 wording with iv_mei.
            if (shop.getMember().size() > 0) {
                if ("1".equals(shop.getMember().get(0).getStyle())) {
                    viewHolder.tvCouponContent.setText("满" + shop.getMember().get(0).getEqual_price() + "元可使用微客币抵" + shop.getMember().get(0).getMinus_price() + "元");
                    viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_man);
                } else {
                    viewHolder.tvCouponContent.setText("每满" + shop.getMember().get(0).getEqual_price() + "元可使用微客币抵" + shop.getMember().get(0).getMinus_price() + "元");
                    viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_mei);
                }

            }
            // Runs after the member block, so when both lists have entries, the first appNew entry
            // replaces the member text and icon. With no coupons at all, the text and icon keep
            // their old values, but the coupon area is hidden.
            if (shop.getAppNew().size() > 0) {
                viewHolder.tvCouponContent.setText("满" + shop.getAppNew().get(0).getEqual_price() + "元可使用微客币抵" + shop.getAppNew().get(0).getMinus_price() + "元");
                viewHolder.ivCouponImage.setImageResource(R.mipmap.iv_new);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private ImageView shopImg;
        private TextView shopName;
        public ImageView ivActive;
        private LinearLayout infoLin;
        private LinearLayout llTagCloudView;
        private LinearLayout priceLin;
        public LinearLayout llCoupon;
        private ImageView ivCouponImage;
        private TextView tvCouponContent;
        private TextView tvCouponNum;
        private TextView tvArea;
        private TextView tvStreet;
        private TextView tvDistance;
        private TextView tvStar;
        private TextView tvType;
        private TextView tvPrice;

        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
    }
}
