/*
 * Binds Voucher items to rows showing title, shop name, validity dates, code and a status colour.
 * getView inflates a row once, keeps its child views in a ViewHolder on the view's tag, and fills
 * them from the item at that position. Begin and end times are epoch-second strings turned into
 * yyyy-MM-dd dates, and the status number picks the background colour resource.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Voucher;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyVoucherAdapter extends ArrayAdapter<Voucher> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MyVoucherAdapter(Context context, int textViewResourceId, List<Voucher> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Voucher voucher = getItem(position);
        ViewHolder viewHolder = null;
        View view = null;
        // A new row is inflated against the parent without attaching, and its child views are
        // looked up once. A recycled row returns its holder from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.my_voucher_quan= (TextView) view.findViewById(R.id.my_voucher_quan);
            viewHolder.my_voucher_shopname = (TextView) view.findViewById(R.id.my_voucher_shopname);
            viewHolder.my_voucher_time = (TextView) view.findViewById(R.id.my_voucher_time);
            viewHolder.my_voucher_endtime = (TextView) view.findViewById(R.id.my_voucher_endtime);
            viewHolder.my_voucher_quantext_namber = (TextView) view.findViewById(R.id.my_voucher_quantext_namber);
            viewHolder.my_voucher_background = (TextView) view.findViewById(R.id.my_voucher_background);
            view.setTag(viewHolder);

        }else{
            view = convertView;
            viewHolder=(ViewHolder) view.getTag();
        }


        viewHolder.my_voucher_quan.setText(voucher.getTitle());
        viewHolder.my_voucher_shopname.setText(voucher.getShopName());
        // One formatter serves both dates. It is built per bind and uses the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both times are seconds since the epoch, multiplied by 1000 to get milliseconds. A
        // non-numeric or null string throws NumberFormatException before any date is set.
        long begin_time = Long.parseLong(voucher.getBegin_time()) * 1000;
        long end_time = Long.parseLong(voucher.getEnd_time()) * 1000;
        viewHolder.my_voucher_time.setText(sdf.format(new Date(begin_time)));
        viewHolder.my_voucher_endtime.setText(sdf.format(new Date(end_time)));

        viewHolder.my_voucher_quantext_namber.setText(voucher.getCode());

        // Statuses 0 and 2 share the status2 colour, and 1 uses status1. Any other value leaves
        // the background as it was, which on a recycled row is the previous voucher's colour.
        if (voucher.getStatus() == 0){
            viewHolder.my_voucher_background.setBackgroundResource(R.color.status2);
        }else if (1 == voucher.getStatus()){
            viewHolder.my_voucher_background.setBackgroundResource(R.color.status1);
        }else if (2 == voucher.getStatus()){
            viewHolder.my_voucher_background.setBackgroundResource(R.color.status2);
        }


        return view;
    }
    /**
     * Caches the six child views found at inflation so rebinds only set content.
     */
    class ViewHolder{
        TextView  my_voucher_quan;//抵金券
        TextView  my_voucher_shopname;//店铺名称
        TextView my_voucher_time;//开始时间
        TextView my_voucher_endtime;//结束时间
        TextView  my_voucher_quantext_namber;//数字
        TextView my_voucher_background;//背景
    }
}
