/*
 * Lists CheckRet.Coupon items. Each row shows one of two marker views, chosen by coupon type, and
 * a line of text built from the coupon's two prices.
 */
package com.elrarix.wakepaikehu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.CheckActivity;
import com.elrarix.wakepaikehu.bean.ret.CheckRet;

import java.util.List;

public class CheckAdapter extends ArrayAdapter<CheckRet.Coupon> {

    private List<CheckRet.Coupon> memberDatas;
    private CheckActivity context;
    private int resource;

    public CheckAdapter(CheckActivity context, int resource, List<CheckRet.Coupon> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.memberDatas = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckRet.Coupon list = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.check_list_image1 = (TextView) view.findViewById(R.id.check_list_image1);
            viewHolder.check_list_image2 = (TextView) view.findViewById(R.id.check_list_image2);
            viewHolder.check_list_text = (TextView) view.findViewById(R.id.check_list_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Type "1" shows the first marker and hides the second. Any other type, including null,
        // shows the second. Both views are set every time so a recycled row loses its earlier
        // state.
        if ("1".equals(list.getType())){
            viewHolder.check_list_image1.setVisibility(View.VISIBLE);
            viewHolder.check_list_image2.setVisibility(View.GONE);
        }else {
            viewHolder.check_list_image1.setVisibility(View.GONE);
            viewHolder.check_list_image2.setVisibility(View.VISIBLE);
        }
        // With equal_price 100 and minus_price 10 this reads 满100元可使用微客币抵10元. A null price is
        // printed as the text null by string concatenation.
        viewHolder.check_list_text.setText("满"+list.getEqual_price()+"元可使用微客币抵"+list.getMinus_price()+"元");

        return view;
    }

    class ViewHolder {
        TextView check_list_image1;
        TextView check_list_image2;
        TextView check_list_text;

    }


}
