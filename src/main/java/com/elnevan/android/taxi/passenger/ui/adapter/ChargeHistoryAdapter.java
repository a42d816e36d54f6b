/*
 * Binds ChargeDetails entries from the inherited list into item_recharge_history rows, one per
 * recharge record. Each row shows the trade amount and the trade time. The holder looks up both
 * TextViews once, when the row is created.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.ChargeDetails;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

/**
 * 个人钱包: 充值记录RecyclerView适配器
 */
public class ChargeHistoryAdapter extends BaseRcyAdapter<ChargeDetails> {

    public ChargeHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View view = inflater.inflate(R.layout.item_recharge_history, parent, false);
        return new ChargeItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is used directly as an index into list.
        ChargeDetails info = list.get(position);
        ChargeItemViewHolder itemViewHolder = (ChargeItemViewHolder) holder;
        itemViewHolder.tv_money.setText(info.getTradeFair());
        itemViewHolder.tv_date.setText(info.getTradeTime());
    }

    public class ChargeItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cached once per holder so binding a recycled row does no view lookups.
         */
        TextView tv_money, tv_date;

        public ChargeItemViewHolder(View itemView) {
            super(itemView);
            tv_money = (TextView) itemView.findViewById(R.id.item_recharge_money);
            tv_date = (TextView) itemView.findViewById(R.id.item_recharge_date);
        }
    }
}
