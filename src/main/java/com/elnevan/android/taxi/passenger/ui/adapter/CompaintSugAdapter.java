/*
 * Lists complaint types as single-choice rows, each with a text and a checkbox. selectItem holds
 * the chosen adapter position, or -1 for none. Clicking a row stores its position and refreshes
 * the whole list, so binding checks only the matching row.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.Complaint;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

/**
 * 投诉类型的列表
 */
public class CompaintSugAdapter extends BaseRcyAdapter<Complaint.DatalistEntity> {

    /**
     * -1 matches no position, so nothing starts checked. The field is public so the caller can
     * read the choice; for example, tapping the third row sets it to 2.
     */
    public int selectItem = -1;

    public CompaintSugAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_compaint_list, parent, false);
        return new CompaintViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Complaint.DatalistEntity info = list.get(position);
        CompaintViewHolder cholder = (CompaintViewHolder) holder;
        cholder.tv_desc.setText(info.getValue());
        // Both branches are needed because a recycled holder keeps its previous checked state.
        if (selectItem == position) {
            cholder.cb_choose.setChecked(true);
        } else {
            cholder.cb_choose.setChecked(false);
        }
    }

    public class CompaintViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_desc;
        private CheckBox cb_choose;

        public CompaintViewHolder(View itemView) {
            super(itemView);
            {
                tv_desc = (TextView) itemView.findViewById(R.id.item_comlist_desc);
                cb_choose = (CheckBox) itemView.findViewById(R.id.item_comlist_cb);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged rebinds every row, so the previously chosen row is
                        // unchecked on its next bind.
                        selectItem = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
