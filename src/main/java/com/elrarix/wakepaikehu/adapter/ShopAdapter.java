/*
 * Binds shops to list rows. Each row shows the logo, name, average price per person, type, address
 * and distance, a one-line offer summary, a five-star rating and up to four tag labels. Rows are
 * recycled through a ViewHolder kept in the view's tag. The offer line comes from the first member
 * offer or, when there is none, from the first new-user offer. The star strip is rebuilt from
 * scratch on each bind, and tags pass through the shared tagList field, which is cleared and
 * refilled for every row.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends ArrayAdapter<Shop> {

    private int resource;
    private final Context mContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Scratch list reused across getView calls. It holds only the current row's labels because it
     * is cleared at the start of each tag step.
     */
    private List<String> tagList = new ArrayList<String>();

    public ShopAdapter(Context context, int textViewResourceId, List<Shop> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.mContext = context;
        imageLoader = ImageLoadWrap.getImageLoader(context
                .getApplicationContext());
        // Unlike the order list, logos here are cached in memory as well as on disk. RGB_565 and
        // in-sample scaling shrink the decoded size, and resetViewBeforeLoading blanks a recycled
        // row's old logo.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Shop shop = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and kept in the holder; recycled rows
        // take them back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.shop_name);
            viewHolder.back = (ImageView) view.findViewById(R.id.shop_img);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.sptype = (TextView) view.findViewById(R.id.sptype);
            viewHolder.area = (TextView) view.findViewById(R.id.area);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.img_one = (ImageView) view.findViewById(R.id.img_one);
            viewHolder.text_one = (TextView) view.findViewById(R.id.info_one);

            viewHolder.more_num = (TextView) view.findViewById(R.id.more_num);
            viewHolder.star = (LinearLayout) view.findViewById(R.id.star);
            viewHolder.info_lin = (LinearLayout) view.findViewById(R.id.info_lin);
            viewHolder.item_shop_list = (RelativeLayout) view.findViewById(R.id.item_shop_list);
            //标签
            viewHolder.ll_tag_cloud_view  = (LinearLayout) view.findViewById(R.id.ll_tag_cloud_view);
            viewHolder.tv_tag_1  = (TextView) view.findViewById(R.id.tv_tag_1);
            viewHolder.tv_tag_2  = (TextView) view.findViewById(R.id.tv_tag_2);
            viewHolder.tv_tag_3  = (TextView) view.findViewById(R.id.tv_tag_3);
            viewHolder.tv_tag_4  = (TextView) view.findViewById(R.id.tv_tag_4);


            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.title.setText(shop.getTitle());
        imageLoader.displayImage(shop.getLogo(), viewHolder.back, options);
        // The average is concatenated as given, so an average of 80 renders as "￥80/人".
        viewHolder.price.setText("￥" + shop.getAverage() + "/人");
        viewHolder.sptype.setText(shop.getTypeName());
        viewHolder.area.setText(shop.getAddress());
        viewHolder.distance.setText(shop.getJuli());
        // Counts member and new-user offers together; 2 member offers plus 1 new-user offer shows
        // "（等3个优惠）". The text is only shown when the count is above 1.
        int num = shop.getMember().size() + shop.getAppNew().size();
        if (num > 1) {
            viewHolder.more_num.setText("（等" + num + "个优惠）");
        } else {
            viewHolder.more_num.setText("");
        }
        if (shop.getMember().size() > 0) {

            // Style "1" reads as a single threshold: equal_price 100 and minus_price 10 give
            // "满100元可使用微客币抵10元". Any other style, including null, reads as a per-threshold
            // deduction ("每满100元..."). The member icon is set in both cases.
            if ("1".equals(shop.getMember().get(0).getStyle())) {
                viewHolder.text_one.setText("满" + shop.getMember().get(0).getEqual_price() +
                        "元可使用微客币抵" + shop.getMember().get(0).getMinus_price() + "元");
                viewHolder.img_one.setImageResource(R.mipmap.huiyuan);
            } else {
                viewHolder.text_one.setText("每满"+shop.getMember().get(0).getEqual_price()
                        +"元可使用微客币抵"+shop.getMember().get(0).getMinus_price()+"元");
                viewHolder.img_one.setImageResource(R.mipmap.huiyuan);
            }
        }
        // New-user offers are shown only when the shop has no member offers, and only the first
        // one, with the same style rule. With neither, the offer line is empty.
        if (shop.getMember().size() <= 0) {
            if (shop.getAppNew().size() > 0) {
                if ("1".equals(shop.getAppNew().get(0).getStyle())) {
                    viewHolder.text_one.setText("满" + shop.getAppNew().get(0).getEqual_price() +
                            "元可使用微客币抵" + shop.getAppNew().get(0).getMinus_price() + "元");
                    viewHolder.img_one.setImageResource(R.mipmap.xin);
                } else {
                    viewHolder.text_one.setText("每满"+shop.getAppNew().get(0).getEqual_price()
                    +"元可使用微客币抵"+shop.getAppNew().get(0).getMinus_price()+"元");
                    viewHolder.img_one.setImageResource(R.mipmap.xin);
                }
            } else {
                viewHolder.text_one.setText("");
                viewHolder.img_one.setImageDrawable(null);
            }
        }
        //星星
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ToastUtil.dip2px(getContext(), 17),ToastUtil.dip2px(getContext(), 17));
        lp.setMargins(ToastUtil.dip2px(getContext(), 3), 0,0,0);
        // The strip is emptied first because a recycled row still holds the previous shop's five
        // stars; without this step they would pile up.
        viewHolder.star.removeAllViewsInLayout();
        for(int i=0;i<5;i++){
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(lp);
            // Star i is filled when i + 1 does not exceed the score. A score of 3 fills stars 1 to
            // 3 and greys out 4 and 5, and a score of 0 or less greys out all five.
            if(i + 1<=shop.getScore() ){
                iv.setImageResource(R.mipmap.xing);
            }else{
                iv.setImageResource(R.mipmap.huixing);
            }
            viewHolder.star.addView(iv);
        }
        //标签
        tagList.clear();
        // Fills the list with four labels, "标签0" through "标签3", so the checks below see a size of
        // 4.
        for (int i = 0; i < 4; i++) {
            tagList.add("标签" + i);
        }
        if(tagList.size()==0){
            viewHolder.ll_tag_cloud_view.setVisibility(View.GONE);
            viewHolder.tv_tag_1.setVisibility(View.GONE);
            viewHolder.tv_tag_2.setVisibility(View.GONE);
            viewHolder.tv_tag_3.setVisibility(View.GONE);
            viewHolder.tv_tag_4.setVisibility(View.GONE);
        }
        // The container is shown whenever there is at least one label. Each of the four text views
        // is then shown with its label only if that label is non-empty and non-null, and hidden
        // otherwise. Because the empty-string test runs first, a null label fails the second test
        // and is hidden instead of throwing.
        if(tagList.size()>0){
            viewHolder.ll_tag_cloud_view.setVisibility(View.VISIBLE);
            if (tagList.size()>=1){
                if(!"".equals(tagList.get(0))&&  tagList.get(0)!=null){
                    viewHolder.tv_tag_1.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_1.setText(tagList.get(0));
                }else{
                viewHolder.tv_tag_1.setVisibility(View.GONE);
                }
            }
            if (tagList.size()>=2){
                if(!"".equals(tagList.get(1))&&  tagList.get(1)!=null){
                    viewHolder.tv_tag_2.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_2.setText(tagList.get(1));
                }else{
                    viewHolder.tv_tag_2.setVisibility(View.GONE);
                }
            }

            if (tagList.size()>=3){
                if(!"".equals(tagList.get(2))&&  tagList.get(2)!=null){
                    viewHolder.tv_tag_3.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_3.setText(tagList.get(2));
                }else{
                    viewHolder.tv_tag_3.setVisibility(View.GONE);
                }
            }
            if (tagList.size()>=4){
                if(!"".equals(tagList.get(3))&&  tagList.get(3)!=null){
                    viewHolder.tv_tag_4.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_4.setText(tagList.get(3));
                }else{
                    viewHolder.tv_tag_4.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * Holds every looked-up child view of one shop row, including the four tag views and the star
     * strip that getView refills.
     */
    class ViewHolder {
        TextView title,area,distance,price,sptype,text_one,more_num;
        ImageView back,img_one;
        LinearLayout info_lin,star;
        RelativeLayout item_shop_list;
        LinearLayout ll_tag_cloud_view;
        TextView tv_tag_1,tv_tag_2,tv_tag_3,tv_tag_4;
    }
}
