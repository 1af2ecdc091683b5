/*
 * Renders each coupon of a list as a checkout row, draws it as usable or greyed out, and reports
 * pay amounts and selections back to the hosting CheckActivity. onBindViewHolder parses the
 * coupon's numeric string fields and checks the current weekday and the seconds since midnight
 * against the coupon's window. It then checks the issuance limit and compares the order amount
 * with the coupon's threshold before calling setShow or setHide and the activity's setPay, setPay2
 * or setShow. The Context must be a CheckActivity, because binding casts it. The selected index
 * from the constructor decides which coupon is flagged isSelected, and getPosition reads those
 * flags when a row is clicked.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.CheckActivity;
import com.elrarix.wakepaikehu.bean.ret.CheckRet;
import com.elrarix.wakepaikehu.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class CheckAdapter2 extends RecyclerView.Adapter<CheckAdapter2.ViewHolder> {
    private final Context mContext;
    private final List<CheckRet.Coupon> mList;
    /**
     * Order amount compared with each coupon's equal_price; zero and the marker value -19865.8
     * take their own branches during binding.
     */
    private final Double allMoney;
    /**
     * Index of the preselected coupon; 100000 and negative values pick different activity calls
     * when a usable coupon is bound.
     */
    private final int selected;
    private int mPosition=0;
    private CheckRet.Coupon lastCoupon;
    private Integer lastMoney=0;

    /**
     * The list reference is stored as is, so the isSelected flags written during binding land on
     * the caller's coupon objects.
     */
    public CheckAdapter2(Context mContext, List<CheckRet.Coupon> list, Double allMoney, int selected) {
        this.mContext = mContext;
        this.mList = list;
        this.allMoney=allMoney;
        this.selected=selected;
        Log.e("输入的金额", "CheckAdapter2: "+allMoney );
    }
    private int mIndex=0;
    /**
     * 第一步 创建管理者 负责加载item视图
     *
     * @param parent 代表RecyclerView
     * @param viewType
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //1 加载item布局
        final View itemView = View.inflate(mContext, R.layout.item_rv_check, null);

        //2 创建管理者
        return new ViewHolder(itemView);
    }

    /**
     * @param holder 管理者
     * @param position //集合中对应项的位置
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 第三步 绑定数据
        //1到集合中找实体对象，在通过对象得到数据，赋值给view
        final CheckActivity activity= (CheckActivity) mContext;

        // flag set true makes setShow(holder, flag) do nothing, so a row already greyed by setHide
        // stays greyed; isNew marks coupons allowed to get a click listener.
        boolean flag=false;
        boolean isNew=false;
        final CheckRet.Coupon coupon = mList.get(position);
        // Holders are recycled, so the listener and check mark are cleared first; otherwise a row
        // could keep the previous coupon's click action or tick.
        holder.view.setOnClickListener(null);
        holder.iv_checked.setVisibility(View.GONE);

        // The flag is rewritten on every bind from the constructor's selected index, so
        // getPosition only sees what was set by rows bound so far.
        if (position==selected){
            coupon.isSelected = true;
        }
        else {
            coupon.isSelected = false;
        }

        int nowWeek= DateUtil.getWeek();

        // Integer.valueOf throws NumberFormatException on null or non-numeric text, so each of
        // these coupon fields must hold digits.
        int bWeek=Integer.valueOf(coupon.getBegin_week());
        int eWeek=Integer.valueOf(coupon.getEnd_week());
        int userTotal=Integer.valueOf(coupon.getUsertotal());
        int allNumber=Integer.valueOf(coupon.getNumber());
        int bHI=Integer.valueOf(coupon.getBegin_hi());
        int eHI=Integer.valueOf(coupon.getEnd_hi());

        Calendar calendar=Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Seconds since midnight, the same unit as begin_hi and end_hi; for example 14:05:09 gives
        // 14*3600+5*60+9 = 50709.
        int nowTime=hour*60*60+minute*60+second;

        if ("1".equals( coupon.getType() )){

            holder.check_list_image1.setVisibility(View.VISIBLE);
            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.GONE);

            holder.check_list_text_2.setText( "新用户优惠" + " " + "会员仅限使用一次" );

        }else if ("2".equals( coupon.getType() )){

            holder.check_list_image1.setVisibility(View.GONE);

            // Digits 1 to 7 map to Monday to Sunday labels; any other value leaves the label
            // empty.
            String beginWeek="";
            String endWeek="";
            if ("1".equals( coupon.getBegin_week() )){
                beginWeek="周一";
            }else if ("2".equals( coupon.getBegin_week() )){
                beginWeek="周二";
            }else if ("3".equals( coupon.getBegin_week() )){
                beginWeek="周三";
            }else if ("4".equals( coupon.getBegin_week() )){
                beginWeek="周四";
            }else if ("5".equals( coupon.getBegin_week() )){
                beginWeek="周五";
            }else if ("6".equals( coupon.getBegin_week() )){
                beginWeek="周六";
            }else if ("7".equals( coupon.getBegin_week() )){
                beginWeek="周日";
            }

            if ("1".equals( coupon.getEnd_week() )){
                endWeek="周一";
            }else if ("2".equals( coupon.getEnd_week() )){
                endWeek="周二";
            }else if ("3".equals( coupon.getEnd_week() )){
                endWeek="周三";
            }else if ("4".equals( coupon.getEnd_week() )){
                endWeek="周四";
            }else if ("5".equals( coupon.getEnd_week() )){
                endWeek="周五";
            }else if ("6".equals( coupon.getEnd_week() )){
                endWeek="周六";
            }else if ("7".equals( coupon.getEnd_week() )){
                endWeek="周日";
            }

            String beginHour="";
            String endHour="";
            // Builds a zero-padded HH:mm from seconds and drops the seconds; for example begin_hi
            // 34200 gives 34200/3600 = 9, so "09", and 34200/60 = 570, 570%60 = 30, giving
            // "09:30".
            if (Integer.valueOf(coupon.getBegin_hi())/60/60>9){
                beginHour=beginHour+""+Integer.valueOf(coupon.getBegin_hi())/60/60;
            }else{
                beginHour=beginHour+"0"+Integer.valueOf(coupon.getBegin_hi())/60/60;
            }
            if (Integer.valueOf(coupon.getBegin_hi())/60%60 >9){
                beginHour=beginHour+":"+Integer.valueOf(coupon.getBegin_hi())/60%60;
            }else{
                beginHour=beginHour+":0"+Integer.valueOf(coupon.getBegin_hi())/60%60;
            }
            if (Integer.valueOf(coupon.getEnd_hi())/60/60>9){
                endHour=endHour+""+Integer.valueOf(coupon.getEnd_hi())/60/60;
            }else{
                endHour=endHour+"0"+Integer.valueOf(coupon.getEnd_hi())/60/60;
            }
            if (Integer.valueOf(coupon.getEnd_hi())/60%60 >9){
                endHour=endHour+":"+Integer.valueOf(coupon.getEnd_hi())/60%60;
            }else{
                endHour=endHour+":0"+Integer.valueOf(coupon.getEnd_hi())/60%60;
            }
            holder.check_list_text_2.setText( beginWeek + "至" + endWeek + " " + beginHour + "~" + endHour);

            // An empty or null restrictions value hides the third line; otherwise it is shown with
            // the raw text.
            if ( "".equals( coupon.getRestrictions() )||coupon.getRestrictions()==null ){
                holder.check_list_text_3.setVisibility(View.GONE);
            }else {
                holder.check_list_text_3.setVisibility(View.VISIBLE);
                holder.check_list_text_3.setText(coupon.getRestrictions());
            }

        }

        // Only "0" and "1" set this text; other values leave whatever the recycled view showed.
        if ("0".equals( coupon.getShared() )){
            holder.check_list_text_4.setText("不与其他优惠同享");
        }else if ("1".equals( coupon.getShared() )){
            holder.check_list_text_4.setText("可与其他优惠同享");
        }

        // Style 1 is a single threshold (满) and shows text_5; style 2 applies per multiple of the
        // threshold (每满) and hides text_5.
        if ("1".equals( coupon.getStyle() )){

            holder.check_list_image2.setVisibility(View.VISIBLE);
            holder.check_list_image3.setVisibility(View.GONE);

            holder.check_list_text_1.setText("满"+coupon.getEqual_price()+"元可使用微客币抵"+coupon.getMinus_price()+"元");
            holder.check_list_text_5.setVisibility(View.VISIBLE);
        }else if ("2".equals( coupon.getStyle() )){

            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.VISIBLE);

            holder.check_list_text_1.setText("每满"+coupon.getEqual_price()+"元可使用微客币抵"+coupon.getMinus_price()+"元");
            holder.check_list_text_5.setVisibility(View.GONE);
        }

        // The style block above may have made image2 or image3 visible, so type 1 coupons are
        // switched back to image1 only.
        if ("1".equals( coupon.getType() )){

            holder.check_list_image1.setVisibility(View.VISIBLE);
            holder.check_list_image2.setVisibility(View.GONE);
            holder.check_list_image3.setVisibility(View.GONE);

        }

// A zero amount is first drawn as usable; later branches in this method may restyle the row.
if (allMoney==0){
    setShow(holder);
}
        //是否在使用日期内
        if (bWeek<=nowWeek&&nowWeek<=eWeek&&nowTime<eHI&&nowTime>bHI){

            Log.e("tag", "onBindViewHolder: "+position+"---"+userTotal+"---"+allNumber + coupon.getType());
            //优惠券没过期的
            //判断发行量
            if (allNumber==0){
                //没有发行量限制的

                setShow(holder);
                isNew=true;

                if ("1".equals( coupon.getType() )){
                }else if ("2".equals( coupon.getType() )){
                }
            }
            else{
                //限制发行量的

                if (userTotal<allNumber){

                    if ("2".equals( coupon.getType() )){
                        //发行量内的
                        setShow(holder);
                        isNew=true;
                    }else {
                        setHide(holder);
                        flag=true;
                    }
                }
                else {
                    setHide(holder);
                    flag=true;
                }

            }
            //未达到使用金额
            if (allMoney< Double.valueOf(coupon.getEqual_price()) ){
                Log.e("tag", "onBindViewHolder: "+allMoney );

                // -19865.8 为特殊标记金额，加回后得到实际金额
                if (allMoney==-19865.8){
                    // Unlike positive or zero amounts, the marker amount keeps the row
                    // usable-looking unless flag is set; other negative amounts change nothing
                    // here.
                    activity.setPay(allMoney+19865.8);
                    setShow(holder,flag);
                }else if (allMoney>0){
                    activity.setPay( allMoney);
                    setHide(holder);
                }
                else if (allMoney==0){
                    activity.setPay( allMoney);
                    setHide(holder);
                }

            }else {
                //可以开始使用，在生效日期中，价格在额度中

                setShow(holder,flag);

                // The tick only appears on coupons that passed every check above.
                if (coupon.isSelected){
                    holder.iv_checked.setVisibility( View.VISIBLE );
                }else {
                    holder.iv_checked.setVisibility( View.GONE );
                }

                Log.e("selected", "onBindViewHolder: "+selected );
                // This runs on every bind of a usable row, so the activity is told again each time
                // such a row scrolls in; a selected value from 0 upward must be below the list
                // size for mList.get.
                if (selected==100000){
                    activity.setPay2(allMoney);
                }else if (selected>=0){
                    activity.setShow( mList.get( selected ) );
                }else {

                    activity.setPay2(allMoney,-1);
                }

                // Repeats the issuance test so that rows greyed by the limit never get a listener.
                if (allNumber==0||(userTotal<allNumber)){
                    if (isNew){
                        // isNew is set for unlimited issuance and for type 2 coupons still within
                        // their issuance, so only those get a click listener here.
                        holder.view.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                //取出现在在选中项的位置，与点击项的位置进行对比，如果一样则说明要取消
                                int index=getPosition();

                                // getPosition returns the first flagged row, so clicking that row
                                // cancels the selection and restores the full amount, while any
                                // other row selects its coupon.
                                if (index==position){
                                    activity.setPay2( allMoney );
                                    activity.cancelSelected(position);
                                }else {
                                    activity.setShow( coupon );
                                    activity.setSelected(position,coupon);
                                }
                            }
                        } );
                    }
                }

            }
        }else {
            // Outside the window the activity hears about the pay amount only when nothing is
            // preselected; the marker amount is converted back before setPay.
            if (selected==-1){
                if (allMoney==-19865.8){
                    activity.setPay(allMoney+19865.8);
                }else {
                    activity.setPay2(allMoney);
                }
            }

            //不在使用时间内
            setHide(holder);
        }
    }

    /**
     * Returns the first index whose coupon has isSelected set, or -1 when none does.
     */
    private int getPosition() {
        int index=-1;
        for (int i = 0;i<mList.size();i++){
            if (mList.get( i ).isSelected){
                index=i;
                return index;
            }
        }
        return index;
    }



    /**
     * Always styles the row as usable.
     */
    private void setShow(ViewHolder holder) {
        setShow( holder,false );
    }

    /**
     * With flag true nothing changes, which keeps an earlier setHide look.
     */
    private void setShow(ViewHolder holder,boolean flag) {
        if (!flag){

            holder.check_list_text_1.setTextColor( mContext.getResources().getColor(R.color.black ));
            holder.check_list_text_2.setTextColor( mContext.getResources().getColor(R.color.grey ));
            holder.check_list_text_3.setTextColor( mContext.getResources().getColor(R.color.grey ));
            holder.check_list_text_4.setTextColor( mContext.getResources().getColor(R.color.grey ));
            holder.check_list_text_5.setTextColor( mContext.getResources().getColor(R.color.grey ));

            holder.ll_bg.setBackgroundResource(R.mipmap.iv_dk_1);
            holder.check_list_image1.setBackgroundResource(R.mipmap.iv_check_xin);
            holder.check_list_image2.setBackgroundResource(R.mipmap.iv_check_man);
            holder.check_list_image3.setBackgroundResource(R.mipmap.iv_check_mei);
        }
    }

    /**
     * Greys all text and swaps each background for its _2 drawable; it never clears listeners,
     * which onBindViewHolder does itself.
     */
    private void setHide(ViewHolder holder) {

        holder.check_list_text_1.setTextColor( mContext.getResources().getColor(R.color.gray ));
        holder.check_list_text_2.setTextColor( mContext.getResources().getColor(R.color.gray ));
        holder.check_list_text_3.setTextColor( mContext.getResources().getColor(R.color.gray ));
        holder.check_list_text_4.setTextColor( mContext.getResources().getColor(R.color.gray ));
        holder.check_list_text_5.setTextColor( mContext.getResources().getColor(R.color.gray ));

        holder.ll_bg.setBackgroundResource(R.mipmap.iv_dk_2);
        holder.check_list_image1.setBackgroundResource(R.mipmap.iv_check_xin_2);
        holder.check_list_image2.setBackgroundResource(R.mipmap.iv_check_man_2);
        holder.check_list_image3.setBackgroundResource(R.mipmap.iv_check_mei_2);

    }

    /**
     * 2 返回条目个数的总数
     */
    @Override
    public int getItemCount() {
        // The list must not be null; its size is the row count.
        return mList.size();
    }

    /**
     * Caches the row's views; the three check_list_image fields are TextViews whose backgrounds
     * carry the badge drawables swapped by setShow and setHide.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView check_list_image1;
        TextView check_list_image2;
        TextView check_list_image3;
        TextView check_list_text_1;
        TextView check_list_text_2;
        TextView check_list_text_3;
        TextView check_list_text_4;
        TextView check_list_text_5;
        public ImageView iv_checked;
        public LinearLayout ll_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            check_list_image1 = (TextView) itemView.findViewById( R.id.check_list_image1 );
            check_list_image2 = (TextView) itemView.findViewById( R.id.check_list_image2 );
            check_list_image3 = (TextView) itemView.findViewById( R.id.check_list_image3 );
            check_list_text_1 = (TextView) itemView.findViewById( R.id.check_list_text_1 );
            check_list_text_2 = (TextView) itemView.findViewById( R.id.check_list_text_2 );
            check_list_text_3 = (TextView) itemView.findViewById( R.id.check_list_text_3 );
            check_list_text_4 = (TextView) itemView.findViewById( R.id.check_list_text_4 );
            check_list_text_5 = (TextView) itemView.findViewById( R.id.check_list_text_5 );
            iv_checked = (ImageView) itemView.findViewById( R.id.iv_checked );
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);
        }

    }

}
