/*
 * Binds Follow items to list rows built from the layout resource passed in, and makes each row
 * open that shop's detail page in WebViewActivity. Rows are recycled through a ViewHolder kept in
 * the view tag, so the three views are looked up once per inflated row.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.WebViewActivity;
import com.elrarix.wakepaikehu.bean.Follow;
import com.elrarix.wakepaikehu.util.Config;

import java.util.List;

import org.xutils.x;

/**
 * Rows for the shops the user follows: logo, name and address; a row opens the shop's page.
 */
public class FollowShopAdapter extends ArrayAdapter<Follow> {

    private int resource;

    /**
     * falg is the screen's edit flag; it is always false there and the rows have no edit state.
     */
    public FollowShopAdapter(Context context, int textViewResourceId, List<Follow> objects, boolean falg) {
        super(context, textViewResourceId, objects);
        // Stored because ArrayAdapter keeps its layout id private and getView inflates this layout
        // itself.
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Follow follow = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.follow_shop_list_logo = (ImageView) view.findViewById(R.id.follow_shop_list_logo);
            viewHolder.follow_shop_list_name = (TextView) view.findViewById(R.id.follow_shop_list_name);
            viewHolder.follow_shop_list_address = (TextView) view.findViewById(R.id.follow_shop_list_address);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Loads the logo url into the ImageView through xUtils, which needs x.Ext.init to have run
        // first.
        x.image().bind(viewHolder.follow_shop_list_logo, follow.getLogo());
        viewHolder.follow_shop_list_name.setText(follow.getTitle());
        viewHolder.follow_shop_list_address.setText(follow.getAddress());
        // Set again on every bind, so a recycled row opens the shop of its current item rather
        // than the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // For a follow with id 12 the url is Config.PREFIX +
                // "/?weikepai/shopdetailAPP&shop_id=12"; the page title goes in the "title" extra.
                intent.putExtra("url", Config.PREFIX + "/?weikepai/shopdetailAPP&shop_id=" + follow.getId());
                intent.putExtra("title", "商家详情");
                // getContext() is the context given to the constructor; starting an activity from
                // a non-activity context without FLAG_ACTIVITY_NEW_TASK throws, so pass an
                // activity.
                getContext().startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView follow_shop_list_logo;//店铺图片
        TextView follow_shop_list_name;//店铺名称
        TextView follow_shop_list_address;//地址
    }
}
