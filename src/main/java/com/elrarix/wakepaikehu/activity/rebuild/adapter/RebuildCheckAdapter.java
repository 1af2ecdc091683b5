/*
 * Lists discount coupons for a checkout and drives the host RebuildCheckActivity's pay amount and
 * selection as rows are bound and tapped. Each bind compares the order amount allMoney with the
 * coupon's threshold. Below it, the row is made untappable and styled by a few special amounts. At
 * or above it, the row is active, shows a check mark when it is the chosen one and tells the
 * activity the current price. Selection lives in each coupon's isSelected flag, set from the
 * constructor's selected index on bind. Taps are reported through setSelected and cancelSelected,
 * and the context must be a RebuildCheckActivity because every bind casts it.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.activity.RebuildCheckActivity;
import com.elrarix.wakepaikehu.activity.rebuild.bean.CheckBean;
import com.elrarix.wakepaikehu.bean.ret.CheckRet;

import java.util.List;

public class RebuildCheckAdapter extends RecyclerView.Adapter<RebuildCheckAdapter.ViewHolder> {

    private final Context mContext;
    private final List<CheckBean.CouponBean> mList;
    private int mPosition = 0;
    private CheckRet.Coupon lastCoupon;
    private Integer lastMoney = 0;
    private int mIndex = 0;
    /**
     * This is the order amount compared with each coupon's threshold. It must not be null, since
     * the comparisons unbox it.
     */
    private final Double allMoney;
    /**
     * Index of the chosen coupon. 100000 or any negative value means none is chosen, and the full
     * amount goes to setPay2. Any other value must be a valid index into the list.
     */
    private final int selected;


    public RebuildCheckAdapter(Context mContext, List<CheckBean.CouponBean> list, Double allMoney, int selected) {
        this.mContext = mContext;
        this.mList = list;
        this.allMoney = allMoney;
        this.selected = selected;

        Log.e("输入的金额","CheckAdapter2: "+allMoney);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's own layout_ attributes are not turned into
        // layout params for the RecyclerView.
        View itemView = View.inflate(mContext, R.layout.item_rv_check, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        /**
         1：新人优惠
         2：规则优惠
         */
        final CheckBean.CouponBean coupon = mList.get(position);
        final RebuildCheckActivity activity = (RebuildCheckActivity) mContext;
        // Only the bound row's flag is rewritten here, so rows not yet bound keep whatever flag
        // they had.
        if (position == selected){
            coupon.isSelected = true;
        }else {
            coupon.isSelected = false;
        }

        // Type 1 shows only the first badge and a fixed text. Type 2 hides the first badge and
        // shows when, and with what limits, the coupon applies.
        if ("1".equals(coupon.getType())) {
            holder.check_list_image1.setVisibility(View.VISIBLE);
            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.GONE);
            holder.check_list_text_2.setText("新用户优惠 会员仅限使用一次");
        } else if ("2".equals(coupon.getType())) {
            holder.check_list_image1.setVisibility(View.GONE);
            String weekStr = coupon.getUse_week_final();
            // An empty week string is shown as the whole week. For begin 10:00 and end 22:00 the
            // line reads "周一至周日  10:00-22:00", with two spaces.
            if ("".equals(weekStr)) {
                weekStr = "周一至周日";
            }

            String timeStr = coupon.getBegin_hi_unix() + "-" + coupon.getEnd_hi_unix();
            String ableTimeStr = weekStr + "  " + timeStr;
            holder.check_list_text_2.setVisibility(View.VISIBLE);
            holder.check_list_text_2.setText(ableTimeStr);
            // Null fails the second test and empty fails the first, so either one hides the third
            // line.
            if (!"".equals(coupon.getRestrictions()) && coupon.getRestrictions() != null) {
                holder.check_list_text_3.setVisibility(View.VISIBLE);
                holder.check_list_text_3.setText(coupon.getRestrictions());
            } else {
                holder.check_list_text_3.setVisibility(View.GONE);
            }
        }
        // Values other than "0" or "1" leave the text the row already had.
        if ("0".equals(coupon.getShared())) {
            holder.check_list_text_4.setText("不与其他优惠同享");
        } else if ("1".equals(coupon.getShared())) {
            holder.check_list_text_4.setText("可与其他优惠同享");
        }
        // Style 1 and style 2 choose between the second and third badge, and text_5 is shown only
        // for style 1.
        if ("1".equals(coupon.getStyle())) { //满减
            holder.check_list_image2.setVisibility(View.VISIBLE);
            holder.check_list_image3.setVisibility(View.GONE);
            holder.check_list_text_1.setText("满" + coupon.getEqual_price() + "元可使用微客币抵" + coupon.getMinus_price() + "元");
            holder.check_list_text_5.setVisibility(View.VISIBLE);

        } else if ("2".equals(coupon.getStyle())) {//抵金
            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.VISIBLE);
            holder.check_list_text_1.setText("每满" + coupon.getEqual_price() + "元可使用微客币抵" + coupon.getMinus_price() + "元");
            holder.check_list_text_5.setVisibility(View.GONE);
        }
        // Repeated after the style block so a type 1 coupon ends with only its first badge, even
        // though the style block may have shown the second or third.
        if ("1".equals(coupon.getType())) {
            holder.check_list_image1.setVisibility(View.VISIBLE);
            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.GONE);
        }

        // Resets the row to the active look first; the branch below may grey it again.
        if (allMoney == 0){
            setShow(holder);
        }


        // Below the threshold the coupon cannot be used, and only the three amounts handled below
        // change the pay value and style. For example, with allMoney 50 and a threshold of 100,
        // setPay gets 50 and the row turns grey.
        if (allMoney < Double.valueOf(coupon.getEqual_price())) { //-19865.8  | 0 | 有值
            Log.e("tag", "onBindViewHolder: "+allMoney );
            // A recycled row may come from a usable coupon: its mark and tap do not stay.
            holder.iv_checked.setVisibility(View.GONE);
            holder.view.setOnClickListener(null);
            // Exact double equality, so only this literal matches. It makes setPay receive 0.0
            // while the row keeps the active look.
            if ( allMoney == -19865.8) {
                activity.setPay(allMoney+19865.8);
                setShow(holder);
            }else if(allMoney > 0){
                activity.setPay(allMoney) ;
                setHide(holder);
            }else if(allMoney == 0) {
                activity.setPay(allMoney) ;
                setHide(holder);
            }


        } else {
            // At or above the threshold the row is active and tappable, for example allMoney 120
            // with a threshold of 100.
            setShow(holder);
            if (coupon.isSelected){
                holder.iv_checked.setVisibility(View.VISIBLE);
            }else {
                holder.iv_checked.setVisibility(View.GONE);
            }

            Log.e("selected","onBindViewHolder: " + selected);

            // Runs on every bind of a usable row, so the activity can receive the same call once
            // per visible row.
            if (selected == 100000) {
                activity.setPay2(allMoney);
            } else if (selected >= 0) {
                activity.setShow(mList.get(selected));
            } else {
                activity.setPay2(allMoney);
            }

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index of the first flagged coupon, or -1 when none is flagged.
                    int index = getPosition();
                    // Tapping the row that is already chosen cancels it and passes the full amount
                    // to setPay2. Tapping any other row chooses it.
                    if (index == position) {
                        activity.setPay2(allMoney,position);
                        activity.cancelSelected(position);
                    } else {
                        activity.setShow(coupon);
                        activity.setSelected(position,coupon);
                    }
                }
            });
        }
    }

    /**
     * Linear scan in list order, so with several flagged coupons the earliest wins.
     */
    private int getPosition() {
        for (int i=0;i<mList.size();i++){
            if (mList.get(i).isSelected){
                return i;
            }
        }

        return -1;
    }

    /**
     * Always applies the active colours and images, since the second argument is false.
     */
    private void setShow(ViewHolder holder) {
        setShow(holder, false);
    }

    /**
     * Does nothing when isShow is true.
     */
    private void setShow(ViewHolder holder, boolean isShow) {
        if (!isShow) {
            holder.check_list_text_1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.check_list_text_2.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.check_list_text_3.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.check_list_text_4.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.check_list_text_5.setTextColor(mContext.getResources().getColor(R.color.grey));

            holder.ll_bg.setBackgroundResource(R.mipmap.iv_dk_1);

            holder.check_list_image1.setBackgroundResource(R.mipmap.iv_check_xin);
            holder.check_list_image2.setBackgroundResource(R.mipmap.iv_check_man);
            holder.check_list_image3.setBackgroundResource(R.mipmap.iv_check_mei);
        }
    }

    /**
     * Greys all five text lines and swaps the background and badges to their second images.
     */
    private void setHide(ViewHolder holder) {
        holder.check_list_text_1.setTextColor(mContext.getResources().getColor(R.color.gray));
        holder.check_list_text_2.setTextColor(mContext.getResources().getColor(R.color.gray));
        holder.check_list_text_3.setTextColor(mContext.getResources().getColor(R.color.gray));
        holder.check_list_text_4.setTextColor(mContext.getResources().getColor(R.color.gray));
        holder.check_list_text_5.setTextColor(mContext.getResources().getColor(R.color.gray));

        holder.ll_bg.setBackgroundResource(R.mipmap.iv_dk_2);

        holder.check_list_image1.setBackgroundResource(R.mipmap.iv_check_xin_2);
        holder.check_list_image2.setBackgroundResource(R.mipmap.iv_check_man_2);
        holder.check_list_image3.setBackgroundResource(R.mipmap.iv_check_mei_2);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per holder so binds do not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_bg;
        public ImageView iv_checked;
        TextView check_list_image1;
        TextView check_list_image2;
        TextView check_list_image3;
        TextView check_list_text_1;
        TextView check_list_text_2;
        TextView check_list_text_3;
        TextView check_list_text_4;
        TextView check_list_text_5;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            check_list_image1 = (TextView) itemView.findViewById(R.id.check_list_image1);
            check_list_image2 = (TextView) itemView.findViewById(R.id.check_list_image2);
            check_list_image3 = (TextView) itemView.findViewById(R.id.check_list_image3);
            check_list_text_1 = (TextView) itemView.findViewById(R.id.check_list_text_1);
            check_list_text_2 = (TextView) itemView.findViewById(R.id.check_list_text_2);
            check_list_text_3 = (TextView) itemView.findViewById(R.id.check_list_text_3);
            check_list_text_4 = (TextView) itemView.findViewById(R.id.check_list_text_4);
            check_list_text_5 = (TextView) itemView.findViewById(R.id.check_list_text_5);

            iv_checked = itemView.findViewById(R.id.iv_checked);
            ll_bg = itemView.findViewById(R.id.ll_bg);
        }
    }
}
