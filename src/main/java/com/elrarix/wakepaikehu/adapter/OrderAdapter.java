/*
 * Binds a list of orders to list rows, reusing inflated rows through a ViewHolder stored in each
 * row's tag. Each bind loads the shop logo through the shared image loader and fills the price,
 * time, order number and coin deduction texts. It derives the amount spent from paid price plus
 * discount, and sets the review button from the order's review flag. Tapping that button opens
 * ReleaseEvaluateActivity with the order's shop id and order id as string extras.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.ReleaseEvaluateActivity;
import com.elrarix.wakepaikehu.bean.Order;
import com.elrarix.wakepaikehu.util.DateUtils;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Order> {

    private int resource;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;


    public OrderAdapter(Context context, int textViewResourceId, List<Order> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.context = context;
        imageLoader = ImageLoadWrap.getImageLoader(context
                .getApplicationContext());
        // Logos are cached on disk only, decoded as RGB_565 with in-sample scaling to keep bitmaps
        // small. resetViewBeforeLoading clears a recycled row's old logo before the new one
        // arrives.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Order order = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Rows are inflated and their children looked up only when the list view offers no
        // recycled row; otherwise the holder saved in the tag supplies the same views.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.shop_name);
            viewHolder.logo = (ImageView) view.findViewById(R.id.shop_img);
            viewHolder.price = (TextView) view.findViewById(R.id.buy_money);
            viewHolder.time = (TextView) view.findViewById(R.id.buy_time);
            viewHolder.state = (TextView) view.findViewById(R.id.state) ;
            viewHolder.order_code = (TextView) view.findViewById(R.id.order_code);
            viewHolder.all_money = (TextView) view.findViewById(R.id.all_money);
            viewHolder.no_discount_money = (TextView) view.findViewById(R.id.no_discount_money);
            viewHolder.use_wkb = (TextView) view.findViewById(R.id.use_wkb);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        imageLoader.displayImage(order.getLogo(), viewHolder.logo, options);
        viewHolder.title.setText(order.getTitle());
        viewHolder.price.setText("向商家支付金额：￥" + order.getPayprice());
        viewHolder.time.setText("订单时间：" + DateUtils.timedate(order.getPaytime()));
        // Both strings are parsed as doubles, so a non-numeric value throws NumberFormatException.
        // For payprice "45.00" and discount "5.00" the text shows 50.0, in Java's default double
        // format.
        double  allMoney = Double.valueOf(order.getPayprice())+Double.valueOf(order.getDiscount()) ;
        // The parenthetical is skipped only for the exact text "0.00"; a value such as "0" still
        // shows it, and a null undiscount throws.
        if(!order.getUndiscount().equals("0.00")){
            viewHolder.no_discount_money.setText("消费金额："+(allMoney)+"(不参与优惠金额："+order.getUndiscount()+")");
        }else{
            viewHolder.no_discount_money.setText("消费金额："+(allMoney));
        }
        viewHolder.order_code.setText("订单号："+order.getOrdercode());
        viewHolder.use_wkb.setText("微客币抵扣："+order.getDiscount());
        // A reviewed order hides the button. A flag other than 0 or 1 leaves the text, visibility
        // and background from whatever order this recycled row showed before.
        if (order.getPingjia()==1){
            viewHolder.state.setText("已评价");
            viewHolder.state.setVisibility(View.GONE);
            viewHolder.state.setBackgroundResource(R.drawable.order_gray);
        }else if (order.getPingjia()==0){
            viewHolder.state.setText("评价");
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.state.setBackgroundResource(R.drawable.order_red);
        }
        // The listener is replaced on every bind so that it captures this position's order, not
        // the order the recycled row first held.
        viewHolder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ReleaseEvaluateActivity.class);
                int shopId = order.getShopid();
                int order_id = order.getOid();
                intent.putExtra("shopid", String.valueOf(shopId));
                intent.putExtra("order_id", String.valueOf(order_id));
                getContext().startActivity(intent);
            }
        });



        return view;


    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
        ImageView logo;
        TextView price, time ,state ,order_code,all_money,no_discount_money ,use_wkb;

    }


}
