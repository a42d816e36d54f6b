/*
 * Lists JindouRecord entries as rows showing the material name, the exchange time and a signed
 * amount. Rows come from item_jindouhistory, and binding colors the amount by its sign.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.JindouRecord;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

public class JindouHistoryAdapter extends BaseRcyAdapter<JindouRecord> {

    public JindouHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_jindouhistory, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        JindouRecord info = list.get(position);
        viewHolder.tv_desc.setText(info.getMaterialName());
        viewHolder.tv_date.setText(info.getExchangeTime());
        // A minus sign anywhere in the amount string marks it as a deduction: "-20" is shown red
        // as "-20", while "15" is shown green as "+15", with the plus sign added here.
        if(info.getKingtouAmount().indexOf("-") > -1){
            // The color is set in both branches because a recycled row would otherwise keep the
            // color of the record it last showed.
            viewHolder.tv_count.setTextColor(context.getResources().getColor(R.color.app_red));
            viewHolder.tv_count.setText(info.getKingtouAmount());
        }else{
            viewHolder.tv_count.setTextColor(context.getResources().getColor(R.color.label_green));
            viewHolder.tv_count.setText("+" + info.getKingtouAmount());
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView tv_desc;
        TextView tv_count;
        TextView tv_date;

        /**
         * Finds the three text views once, when the row is created.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            tv_desc = (TextView) itemView.findViewById(R.id.item_jindouhistory_desc);
            tv_count = (TextView) itemView.findViewById(R.id.item_jindouhistory_count);
            tv_date = (TextView) itemView.findViewById(R.id.item_jindouhistory_date);
        }
    }
}
