/*
 * Binds each Shop to a recycled list row: banner and round logo images, title, price, type,
 * address, distance, up to four tag labels, one or two offer lines and a five-star score. getView
 * inflates the row layout once per new view and caches its child views in a ViewHolder stored as
 * the view's tag, so recycled views skip the lookups. Each call then overwrites every field from
 * the current Shop. Images go through the shared ImageLoader with two option sets built once in
 * the constructor.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.TagAdapter;
import com.elrarix.wakepaikehu.bean.Shop;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GussAdapter extends ArrayAdapter<Shop> {
    private final Context mContext;
    private int resource;
    private ImageLoader imageLoader;
    /**
     * Options for the banner: cached in memory and on disk, decoded as RGB_565, subsampled by a
     * power of two.
     */
    private DisplayImageOptions options;
    /**
     * Options for the shop logo: disk cache only, drawn through RoundedBitmapDisplayer with corner
     * radius 360.
     */
    private DisplayImageOptions options1;

    /**
     * One list serves every row. It is cleared at the start of each tag pass, so its contents only
     * describe the row currently being bound.
     */
    private List<String> tagList = new ArrayList<String>();

    private TagAdapter mAdapter;

    public GussAdapter(Context context, int textViewResourceId, List<Shop> objects){

        super(context, textViewResourceId, objects);
        mContext=context;
        resource = textViewResourceId;
        // Uses the application context, so the loader does not hold on to the activity passed in.
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // resetViewBeforeLoading clears the target ImageView before the new image arrives, so a
        // recycled row does not keep showing the previous shop's banner.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Shop mShop=getItem(position);
        ViewHolder viewHolder=null;
        View view = null;
        // A new row is inflated against the parent without attaching, and its child views are
        // looked up once and kept in a ViewHolder. A recycled row gets the same holder back from
        // its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder=new ViewHolder();

            viewHolder.rlLike=(RelativeLayout) view.findViewById(R.id.rl_like);
            viewHolder.title=(TextView)view.findViewById(R.id.spname);
            viewHolder.back=(ImageView)view.findViewById(R.id.back_img);
            viewHolder.logo=(ImageView) view.findViewById(R.id.logo_img);
            viewHolder.price=(TextView) view.findViewById(R.id.price);
            viewHolder.sptype=(TextView) view.findViewById(R.id.sptype);
            viewHolder.area=(TextView) view.findViewById(R.id.area);
            viewHolder.distance=(TextView) view.findViewById(R.id.distance);
            viewHolder.img_one = (ImageView)view.findViewById(R.id.img_one);
            viewHolder.img_two = (ImageView)view.findViewById(R.id.img_two);
            viewHolder.text_one = (TextView) view.findViewById(R.id.info_one);
            viewHolder.text_two = (TextView) view.findViewById(R.id.info_two);
            viewHolder.more_num = (TextView) view.findViewById(R.id.more_num);
            viewHolder.star = (LinearLayout) view.findViewById(R.id.star);
            viewHolder.info_lin = (LinearLayout) view.findViewById(R.id.info_lin);
            //首页标签
            viewHolder.ll_tag_cloud_view = (LinearLayout)view.findViewById(R.id.ll_tag_cloud_view);
            viewHolder.tv_tag_1 = (TextView)view.findViewById(R.id.tv_tag_1);
            viewHolder.tv_tag_2 = (TextView)view.findViewById(R.id.tv_tag_2);
            viewHolder.tv_tag_3 = (TextView)view.findViewById(R.id.tv_tag_3);
            viewHolder.tv_tag_4 = (TextView)view.findViewById(R.id.tv_tag_4);
            // The holder stored here is what the else branch reads back. Rows must come from this
            // method for the cast to hold.
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder=(ViewHolder) view.getTag();
        }
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        // Sets the banner height to half the screen width, giving a 2:1 area, e.g. 1080 px wide
        // gives 540 px tall.
        ViewGroup.LayoutParams para = viewHolder.back.getLayoutParams();
        para.height=width/2;
        viewHolder.back.setLayoutParams(para);

        viewHolder.title.setText(mShop.getTitle());
        // The banner field holds comma-separated URLs, and only the first is shown, e.g.
        // "a.jpg,b.jpg" loads "a.jpg".
        imageLoader.displayImage(mShop.getBanner().split(",")[0], viewHolder.back, options);
        imageLoader.displayImage(mShop.getLogo(), viewHolder.logo, options1);
        // Average spend per person, e.g. 50 gives "￥50/人".
        viewHolder.price.setText("￥"+mShop.getAverage()+"/人");
        viewHolder.sptype.setText(mShop.getTypeName());
        viewHolder.area.setText(mShop.getAddress());
        viewHolder.distance.setText(mShop.getJuli());


        //标签
        tagList.clear();
        for (int i = 0; i < 2; i++) {
            tagList.add("标签"+i);
        }
        if(tagList.size() == 0 ){
            viewHolder.ll_tag_cloud_view.setVisibility(View.GONE);
            viewHolder.tv_tag_1.setVisibility(View.GONE);
            viewHolder.tv_tag_2.setVisibility(View.GONE);
            viewHolder.tv_tag_3.setVisibility(View.GONE);
            viewHolder.tv_tag_4.setVisibility(View.GONE);
        }
        // Each of the four tag slots is filled only if the list reaches that index. A slot whose
        // entry is empty or null is hidden.
        if (tagList.size() > 0){
            viewHolder.ll_tag_cloud_view.setVisibility(View.VISIBLE);
            if(tagList.size() >= 1) {
                if ("".equals(tagList.get(0)) || (tagList.get(0) == null)) {
                    viewHolder.tv_tag_1.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_tag_1.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_1.setText(tagList.get(0));
                }
            }
            if(tagList.size() >=2){
                if("".equals(tagList.get(1)) || (tagList.get(1) == null)){
                    viewHolder.tv_tag_2.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_tag_2.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_2.setText(tagList.get(1));
                }
            }
            if(tagList.size() >=3){
                if("".equals(tagList.get(2)) || (tagList.get(2) == null )){
                    viewHolder.tv_tag_3.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_tag_3.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_3.setText(tagList.get(2));
                }
            }
            if(tagList.size() >=4){
                if("".equals(tagList.get(3)) || (tagList.get(3) == null)){
                    viewHolder.tv_tag_4.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_tag_4.setVisibility(View.VISIBLE);
                    viewHolder.tv_tag_4.setText(tagList.get(3));
                }
            }
        }


        // Counts member and new-user offers together. The note is shown only for two or more, e.g. 1
        // member + 2 new gives "（等3个优惠）".
        int count  = 0;
        count = mShop.getMember().size() + mShop.getAppNew().size();

        if (count > 1){
            viewHolder.more_num.setText("（等"+count+"个优惠）");
        }else {
            viewHolder.more_num.setText("");
        }

        // Style "1" uses the "满" wording and any other style uses "每满". For example, style "1"
        // with equal price 100 and minus price 10 gives "满100元可使用微客币抵10元".
        if (mShop.getMember().size() > 0){
            if ("1".equals(mShop.getMember().get(0).getStyle())){
                viewHolder.text_one.setText("满"+mShop.getMember().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getMember().get(0).getMinus_price()+"元");
                viewHolder.img_one.setImageResource(R.mipmap.huiyuan);
            }else{
                viewHolder.text_one.setText("每满"+mShop.getMember().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getMember().get(0).getMinus_price()+"元");
                viewHolder.img_one.setImageResource(R.mipmap.huiyuan);
            }
        }
        // When both lists have entries, the first new-user offer goes on the second line. Its
        // wording follows the member offer's style, not its own. Otherwise the second line is empty.
        viewHolder.text_two.setText("");
        viewHolder.img_two.setImageDrawable(null);
        if ((mShop.getMember().size() > 0)&&(mShop.getAppNew().size() > 0)){
            if ("1".equals(mShop.getMember().get(0).getStyle())){
                viewHolder.text_two.setText("满"+mShop.getAppNew().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getAppNew().get(0).getMinus_price()+"元");
                viewHolder.img_two.setImageResource(R.mipmap.xin);
            }else{
                viewHolder.text_two.setText("每满"+mShop.getAppNew().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getAppNew().get(0).getMinus_price()+"元");
                viewHolder.img_two.setImageResource(R.mipmap.xin);
            }
        }else if ((mShop.getMember().size() <= 0)&&(mShop.getAppNew().size() >0)){
            if ("1".equals(mShop.getAppNew().get(0).getStyle())){
                viewHolder.text_one.setText("满"+mShop.getAppNew().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getAppNew().get(0).getMinus_price()+"元");
                viewHolder.img_one.setImageResource(R.mipmap.xin);
            }else{
                viewHolder.text_one.setText("每满"+mShop.getAppNew().get(0).getEqual_price()
                        +"元可使用微客币抵"+mShop.getAppNew().get(0).getMinus_price()+"元");
                viewHolder.img_one.setImageResource(R.mipmap.xin);
            }
        }

        // When both lists are empty, text_one and img_one are not rewritten above. Hiding the
        // whole offer row keeps any recycled text out of sight.
        if((mShop.getMember().size() <= 0)&&(mShop.getAppNew().size() <= 0)){
            viewHolder.info_lin.setVisibility(View.GONE);
        }else {
            viewHolder.info_lin.setVisibility(View.VISIBLE);
        }


        //自定义评分
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ToastUtil.dip2px(getContext(), 17), ToastUtil.dip2px(getContext(), 17));

        layoutParams.setMargins(ToastUtil.dip2px(getContext(), 3),0,0,0);

        // Clears the stars added on the previous bind of this recycled row. Without this, the row
        // would gain five more stars each time.
        viewHolder.star.removeAllViewsInLayout();

        // Star i is filled when i is below the score, otherwise grey. For example, a score of 3
        // gives three filled stars followed by two grey ones.
        for (int i = 0; i < 5; i++) {
            ImageView img = new ImageView(getContext());
            img.setLayoutParams(layoutParams);
            if (i < mShop.getScore())
                img.setImageResource(R.mipmap.xing);
            else
                img.setImageResource(R.mipmap.dafenhui);
            viewHolder.star.addView(img);
        }


        return view;
    }

    /**
     * Holds the child views found at inflation time, so each rebind only sets content.
     */
    class ViewHolder{
        TextView title;
        TextView price;
        TextView sptype;
        TextView area;
        TextView distance;
        ImageView back;
        ImageView logo;
        RelativeLayout rlLike;
        //优惠信息
        ImageView img_one;
        ImageView img_two;
        TextView text_one;
        TextView text_two;
        TextView more_num;
        LinearLayout star;
        LinearLayout info_lin;

        LinearLayout ll_tag_cloud_view;
        TextView tv_tag_1;
        TextView tv_tag_2;
        TextView tv_tag_3;
        TextView tv_tag_4;
    }
}
