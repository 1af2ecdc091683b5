/*
 * Shows recharge options as selectable tiles, each giving a price and the coin amount it grants.
 * The selection lives in each Recharge item's make flag. getView picks the highlighted or plain
 * background from that flag. A tap sets the flag on the tapped item only, then redraws the list
 * through notifyDataSetChanged.
 */
package com.elrarix.wakepaikehu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.bean.Recharge;

import java.util.List;

public class RechargePageAdapter extends ArrayAdapter<Recharge> {

    private int resource;
    /**
     * This is the list also handed to the base adapter. The tap handler walks it to reset the
     * flags, and getView reads the flag from it by position.
     */
    private List<Recharge> objects;
    private RechargePageActivity context;


    public RechargePageAdapter(RechargePageActivity context, int textViewResourceId, List<Recharge> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Recharge recharge = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.give_vkb = (TextView) view.findViewById(R.id.give_vkb);
            viewHolder.money = (TextView) view.findViewById(R.id.money);
            viewHolder.list_background = (RelativeLayout) view.findViewById(R.id.list_background);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        String price = recharge.getPrice();
        String score = recharge.getScore();
        viewHolder.give_vkb.setText(score);
        viewHolder.money.setText("￥"+price);
        // button_style1aa marks the selected tile and button_style1a marks the others. One of the
        // two runs on every bind, so a recycled row never keeps another item's highlight.
        if(objects.get(position).isMake()){
            viewHolder.list_background.setBackgroundResource(R.drawable.button_style1aa);
        }else
            viewHolder.list_background.setBackgroundResource(R.drawable.button_style1a);

        // Selecting an item clears the selection of all others
        viewHolder.list_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With four options and position 2 tapped, items 0, 1 and 3 end up false and item
                // 2 ends up true, so at most one item is selected afterwards.
                for (int i=0; i<objects.size();i++){
                    if(i==position){
                        objects.get(i).setMake(true);
                    }else
                        objects.get(i).setMake(false);
                }

                // Without this call, the new flags would not show until the list redrew for some
                // other reason.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    class ViewHolder {
        TextView give_vkb;
        TextView money;
        RelativeLayout list_background;

    }

}
