/*
 * Binds each ListCard to a row showing the bank name, logo, card type and last four card
 * characters. A tap on the row's delete view opens CardDetailsActivity carrying that card's
 * details. Logos load through Universal Image Loader with options built once in the constructor
 * and shared by all rows. deleteShop posts a removal request for a bank record with the stored mid
 * and shows the server's message on success.
 */
package com.elrarix.wakepaikehu.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.MyCardActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.CardDetailsActivity;
import com.elrarix.wakepaikehu.bean.ListCard;
import com.elrarix.wakepaikehu.bean.ret.ResultRet;
import com.elrarix.wakepaikehu.util.Config;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.elrarix.wakepaikehu.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BankCardAdapter extends ArrayAdapter<ListCard> {

    private List<ListCard> listCards;
    private MyCardActivity context;
    private int resource;
    private String logoUrl;
    private String cardName;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int select_item;
    private int mid;

    public BankCardAdapter(MyCardActivity context, int resource, List<ListCard> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.listCards = objects;
        this.context = context;
        this.mid = mid;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Caching on disk only and using RGB_565 (two bytes per pixel instead of four for
        // ARGB_8888) keeps logo memory low. resetViewBeforeLoading clears a recycled ImageView so
        // the previous row's logo is not shown while the new one loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListCard listCard = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) view.findViewById(R.id.bank_card_management_tubiao);
            viewHolder.card_type=(TextView)view.findViewById(R.id.card_type);
            viewHolder.card_num=(TextView)view.findViewById(R.id.card_num);
            viewHolder.name = (TextView) view.findViewById(R.id.bank_card_management_name);
            viewHolder.delete = (RelativeLayout) view.findViewById(R.id.delete_card);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.name.setText(listCard.getName());
        imageLoader.displayImage(listCard.getLogo(), viewHolder.logo, options);
        // The raw type code is shown first and then replaced with a fixed label for "1" and "2".
        // Any other code, such as "3", stays on screen as the code itself.
        viewHolder.card_type.setText(listCard.getType());
        if ("1".equals(listCard.getType())){
            viewHolder.card_type.setText("借记卡");
        }else if ("2".equals(listCard.getType())){
            viewHolder.card_type.setText("信用卡");
        }
        String code = listCard.getCardNumber();
        // Keeps the last four characters, so a number ending 12345678 gives "5678". A number
        // shorter than four characters makes substring throw.
        final String bankCode = code.substring(code.length() - 4);
        viewHolder.card_num.setText(bankCode);
        String holder = listCard.getCardholder();
        // Replaces the holder's first character with an asterisk, so "ABC" becomes "*BC". An empty
        // name makes substring(1, 0) throw, so every card needs a non-empty holder.
        final String name = "*" +holder.substring(1, holder.length());
        // A new listener is set on every bind, replacing the one from the row's previous item.
        // This way the final values captured here always match the card at this position.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CardDetailsActivity.class);
                intent.putExtra("account",bankCode);
                intent.putExtra("bank",listCard.getName());
                intent.putExtra("phone",listCard.getMobile());
                // Appending "" makes the id a String extra, so the receiving screen must read it
                // as a string.
                intent.putExtra("id",listCard.getId()+"");
                intent.putExtra("holder",name);
                context.startActivity(intent);
            }
        });



        return view;
    }

    class ViewHolder {
        ImageView logo;
        TextView card_type;
        TextView card_num;

        TextView name;
        RelativeLayout delete;
    }

    private void deleteShop(String bank_id) {
        RequestParams requestParams = new RequestParams(Config.PREFIX + "/?api/delshopbank/YOUR_API_KEY/1/");
        requestParams.addParameter("shopbankid", bank_id);
        requestParams.addParameter("mid", mid);
        // The callback runs when the request completes. Only ret equal to 1 counts as success, and
        // any other code shows nothing.
        x.http().post(requestParams, new Callback.CommonCallback<ResultRet>() {
            @Override
            public void onSuccess(ResultRet result) {
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(), context);
                    // Redraws rows from listCards as the list stands. Nothing is removed from it
                    // in this method.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast appends the throwable's toString(), so the text includes its class
                // name and message.
                ToastUtil.showToast("删除失败" + ex, context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

}
