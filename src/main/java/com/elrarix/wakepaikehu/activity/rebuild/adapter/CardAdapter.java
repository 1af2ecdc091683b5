/*
 * Lists bank cards, each row showing a logo, the card name, the last four characters of the card
 * number and a selected marker. Tapping a row hands that card and its bound position back to the
 * hosting WithdrawActivity through selectCard.
 */
package com.elrarix.wakepaikehu.activity.rebuild.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.wakepaikehu.R;
import com.elrarix.wakepaikehu.activity.WithdrawActivity;
import com.elrarix.wakepaikehu.bean.ListCard;

import java.util.List;

import org.xutils.x;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ListCard> mList;

    public CardAdapter(Context context, List<ListCard> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_card,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ListCard cardBean = mList.get(position);
        if (cardBean != null) {
            // Only a selected value of exactly 1 shows the marker and any other value hides it.
            // Setting both states keeps a recycled row from showing a stale marker.
            if (cardBean.getSelected() == 1) {
                holder.rlSelected.setVisibility(View.VISIBLE);
            } else {
                holder.rlSelected.setVisibility(View.GONE);
            }
            // xUtils loads the image from the address returned by getLogo into the logo view.
            x.image().bind(holder.ivCardLogo, cardBean.getLogo());
            holder.tvCardName.setText(cardBean.getName());
            // Keeps the last four characters, so "123456789" gives "6789". The card number must be
            // non-null and at least four characters long, or substring throws.
            String num = cardBean.getCardNumber().substring(cardBean.getCardNumber().length() - 4);
            holder.tvCardNum.setText(num);

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择银行卡
                    ((WithdrawActivity) mContext).selectCard(cardBean, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView ivCardLogo;
        TextView tvCardName;
        TextView tvCardNum;
        RelativeLayout rlSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivCardLogo = (ImageView) itemView.findViewById(R.id.iv_card_logo);
            tvCardName = (TextView) itemView.findViewById(R.id.tv_card_name);
            tvCardNum = (TextView) itemView.findViewById(R.id.tv_card_num);
            rlSelected = (RelativeLayout) itemView.findViewById(R.id.rl_selected);
        }
    }
}
