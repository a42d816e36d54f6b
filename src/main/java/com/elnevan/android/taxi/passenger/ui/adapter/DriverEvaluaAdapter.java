/*
 * Binds a list of DriverEvaluation records to RecyclerView rows, one row per record. The two
 * overrides create a row from item_driver_eva and fill it from the record at that position, using
 * the inflater and list inherited from BaseRcyAdapter; each row shows the phone, time, text and a
 * star rating.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.DriverEvaluation;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomFiveStars;
import com.mivarex.utils.data.StringUtils;

/**
 * 司机评价列表适配器
 *
 */
public class DriverEvaluaAdapter extends BaseRcyAdapter<DriverEvaluation> {

    public DriverEvaluaAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_driver_eva, parent, false);
        return new EvaViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        DriverEvaluation info = list.get(position);
        EvaViewHolder evaViewHolder = (EvaViewHolder) holder;
        evaViewHolder.tv_phone.setText(info.getUserTel());
        evaViewHolder.tv_date.setText(info.getTimes());
        evaViewHolder.tv_content.setText(info.getContents());
        // A missing or empty star value is shown as 0 stars; any other value must be a decimal
        // integer string such as "4", which parseInt turns into 4 for CustomFiveStars.show.
        evaViewHolder.stats.show(Integer.parseInt(StringUtils.isEmpty(info.getStars()) ? "0" : info.getStars()));
    }

    public class EvaViewHolder extends RecyclerView.ViewHolder {
        TextView tv_phone;
        TextView tv_date;
        TextView tv_content;
        CustomFiveStars stats;

        /**
         * Looks up the four child views once per row, so binding only has to set their content.
         */
        public EvaViewHolder(View itemView) {
            super(itemView);
            tv_phone = (TextView) itemView.findViewById(R.id.item_driver_eva_phone);
            tv_date = (TextView) itemView.findViewById(R.id.item_driver_eva_date);
            tv_content = (TextView) itemView.findViewById(R.id.item_driver_eva_content);
            stats = (CustomFiveStars) itemView.findViewById(R.id.item_driver_eva_level);
        }
    }
}
