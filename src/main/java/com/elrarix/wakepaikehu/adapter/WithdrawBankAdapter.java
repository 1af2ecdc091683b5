/*
 * Lists the user's bank cards for choosing a withdrawal card, one row per ListCard. getView
 * inflates the row layout only when no view is given to reuse, and keeps its four child views in a
 * ViewHolder stored as the view's tag. Each call then marks the selected row, loads the bank logo,
 * and writes the card name and a short card summary. The selected row is fixed at construction by
 * index and compared with the row position as text.
 */
package com.elrarix.wakepaikehu.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.ChoiceCardActivity;
import com.elrarix.wakepaikehu.bean.ListCard;
import com.elrarix.wakepaikehu.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 提现- 选择银行卡
 */

public class WithdrawBankAdapter extends ArrayAdapter<ListCard> {
    private int resource;
    private List<ListCard> listCards;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ChoiceCardActivity context;
    /**
     * Position of the checked row as a string, e.g. "2" checks the third card; null or a value
     * matching no position checks none.
     */
    private String index;
    private String cardName;
    private String logoUrl;

    public WithdrawBankAdapter(ChoiceCardActivity context, int textViewResourceId,
                               List<ListCard> objects, String index) {
        super(context, textViewResourceId, objects);
        this.resource = textViewResourceId;
        this.listCards = objects;
        this.context = context;
        this.index = index;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Logos are cached on disk only and decoded as RGB_565; resetViewBeforeLoading clears a
        // reused ImageView before the new logo loads so a previous bank's logo does not stay
        // visible.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(360)) // 设置成圆角图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListCard listCard = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            /*
             * 避免自身的重复调用 减少findviewbyid的调用次数
             */
            viewHolder = new ViewHolder();
            viewHolder.withdraw_bank_list_tubiao = (ImageView) view
                    .findViewById(R.id.withdraw_bank_list_tubiao);
            viewHolder.withdraw_bank_list_name = (TextView) view
                    .findViewById(R.id.withdraw_bank_list_name);
            viewHolder.withdraw_bank_list_details = (TextView) view
                    .findViewById(R.id.withdraw_bank_list_details);
            viewHolder.withdraw_bank_list_xuanzhong = (ImageView) view
                    .findViewById(R.id.withdraw_bank_list_xuanzhong);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set visibility because views are reused, so a reused view never keeps an
        // old check mark.
        if (String.valueOf(position).equals(index)) {
            viewHolder.withdraw_bank_list_xuanzhong.setVisibility(View.VISIBLE);
        } else {
            viewHolder.withdraw_bank_list_xuanzhong.setVisibility(View.GONE);
        }
        // An empty logo URL skips loading and clears the logo.
        if (!"".equals(listCard.getLogo())) {
            imageLoader.displayImage(listCard.getLogo(), viewHolder.withdraw_bank_list_tubiao,
                    options);
        } else {
            viewHolder.withdraw_bank_list_tubiao.setImageDrawable(null);
        }
        // Type "1" adds 借记卡 (debit card), "2" adds 信用卡 (credit card); any other type adds no
        // suffix.
        String status = "";
        if("1".equals(listCard.getType())) {
            status="借记卡";
        } else if("2".equals(listCard.getType())) {
            status="信用卡";
        }
        viewHolder.withdraw_bank_list_name.setText(listCard.getName());
        String card_str = listCard.getCardNumber();
        // Keeps the last four characters, so the number needs at least four; e.g. a debit card
        // ending in 5678 reads 尾号5678借记卡.
        String card = card_str.substring(card_str.length() - 4);
        viewHolder.withdraw_bank_list_details.setText("尾号" + card + status);
        return view;
    }

    class ViewHolder {
        ImageView withdraw_bank_list_tubiao, withdraw_bank_list_xuanzhong;
        TextView withdraw_bank_list_name, withdraw_bank_list_details;

    }
}
