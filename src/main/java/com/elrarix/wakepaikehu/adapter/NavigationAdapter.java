package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.bean.Navigation;

import java.util.List;

import org.xutils.x;

/**
 * Category grid cells: icon and name. On the home page (row layout item_navigation) the grid has
 * at most two rows of five and its last cell, at pos, is "全部" (all categories).
 */
public class NavigationAdapter extends ArrayAdapter<Navigation> {

    private static final int HOME_CELLS = 10;

    /**
     * Position of the home grid's "全部" cell, -1 while the grid is empty.
     */
    public static int pos = -1;

    private int resource;

    public NavigationAdapter(Context context, int textViewResourceId, List<Navigation> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (resource == R.layout.item_navigation) {
            count = Math.min(count, HOME_CELLS);
            pos = count - 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nav_img = (ImageView) view.findViewById(R.id.nav_img);
            viewHolder.nav_name = (TextView) view.findViewById(R.id.nav_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (resource == R.layout.item_navigation && position == pos) {
            viewHolder.nav_name.setText("全部");
            viewHolder.nav_img.setImageResource(R.mipmap.ic_launcher);
        } else {
            Navigation navigation = getItem(position);
            viewHolder.nav_name.setText(navigation.getName());
            x.image().bind(viewHolder.nav_img, navigation.getImage());
        }
        return view;
    }

    class ViewHolder {
        ImageView nav_img;//图标
        TextView nav_name;//分类名
    }
}
