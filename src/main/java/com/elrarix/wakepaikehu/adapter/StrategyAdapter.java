/*
 * Binds Strategy guides to rows of the given layout: the photo url is loaded through xUtils and
 * the title and read count are set as text. Rows are recycled with a ViewHolder in the view tag,
 * so each inflated row looks up its three views once.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Strategy;

import java.util.List;

import org.xutils.x;

/**
 * Rows for guides (攻略): photo, title and how many people read it.
 */
public class StrategyAdapter extends ArrayAdapter<Strategy> {

    private int resource;

    public StrategyAdapter(Context context, int textViewResourceId, List<Strategy> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Strategy strategy = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a fresh row is inflated; a recycled one reuses its holder, and title and count are
        // rebound below, so no old text remains.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.strategy_img = (ImageView) view.findViewById(R.id.strategy_img);
            viewHolder.strategy_title = (TextView) view.findViewById(R.id.strategy_title);
            viewHolder.strategy_sum = (TextView) view.findViewById(R.id.strategy_sum);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Needs xUtils to be set up by x.Ext.init, which Myapplication.onCreate does at start.
        x.image().bind(viewHolder.strategy_img, strategy.getPhoto());
        viewHolder.strategy_title.setText(strategy.getTitle());
        viewHolder.strategy_sum.setText(strategy.getSum());
        return view;
    }

    class ViewHolder {
        ImageView strategy_img;//图片
        TextView strategy_title;//标题
        TextView strategy_sum;//浏览人数
    }
}
