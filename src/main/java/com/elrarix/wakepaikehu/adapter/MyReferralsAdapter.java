/*
 * Binds referral team members to rows: nickname, round avatar, join time and a "+n" count. getView
 * reads the list passed to the constructor directly by position. It inflates a row once, keeps its
 * child views in a ViewHolder on the view's tag, and rewrites every field on each bind, so
 * recycled rows never carry stale data.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.rebuild.bean.MyTeamAndNum;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyReferralsAdapter extends ArrayAdapter<MyTeamAndNum.TeamAndNum> {

    private int resource;
    private final List<MyTeamAndNum.TeamAndNum> mList;
    private ImageLoader imageLoader;
    /**
     * Avatar options: disk cache only, RGB_565, view reset before loading, and rounded corners of
     * radius 360.
     */
    private DisplayImageOptions options;


    public MyReferralsAdapter(Context context, int textViewResourceId, List<MyTeamAndNum.TeamAndNum> objects) {
        super(context, textViewResourceId, objects);
        // The same list is handed to the superclass, so getView's direct lookups match the
        // adapter's count.
        mList = objects;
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
        final MyTeamAndNum.TeamAndNum referral = mList.get(position);
        ViewHolder viewHolder = null;
        View view = null;
        // A new row is inflated without attaching and its child views are cached. A recycled row
        // gets the holder back from its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.my_referrals_name= (TextView) view.findViewById(R.id.my_referrals_name);
            viewHolder.my_referrals_xiaxian = (ImageView) view.findViewById(R.id.my_referrals_xiaxian);
            viewHolder.my_referrals_time = (TextView) view.findViewById(R.id.my_referrals_time);
            viewHolder.my_referrals_number = (TextView) view.findViewById(R.id.my_referrals_number);
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder=(ViewHolder) view.getTag();
        }


        // The nickname is set only when it is not an empty string. Otherwise the view is cleared.
        if(!"".equals(referral.getNickname()))
        {viewHolder.my_referrals_name.setText(referral.getNickname());}
        else {viewHolder.my_referrals_name.setText("");}

        // The avatar is requested only when the face URL is not an empty string. Otherwise the view
        // is cleared.
        if (!"".equals(referral.getFace())){
            imageLoader.displayImage(referral.getFace(), viewHolder.my_referrals_xiaxian, options);

        } else {
            viewHolder.my_referrals_xiaxian.setImageDrawable(null);
        }

        //根据秒值转日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The join time is epoch seconds, scaled to milliseconds for Date. A value that does not
        // parse as a long throws NumberFormatException.
        long lcc = Long.parseLong(referral.getJointime());
        Date date = new Date(lcc*1000);
        viewHolder.my_referrals_time.setText(sdf.format(date));

        // Shows the count with a plus sign, e.g. "3" gives "+3". Null and empty values both fall
        // back to "+0".
        if (!"".equals(referral.getNextnum()) && referral.getNextnum() != null){
            viewHolder.my_referrals_number.setText("+"+referral.getNextnum());
        }else {
            viewHolder.my_referrals_number.setText("+0");
        }
        return view;
    }
    /**
     * Caches the four child views found at inflation.
     */
    class ViewHolder{
        TextView  my_referrals_name;//我的推荐人1
        ImageView my_referrals_xiaxian;//下线1
        TextView  my_referrals_time;//到来时间1
        TextView my_referrals_number;//+2
    }

}
