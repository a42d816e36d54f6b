/*
 * Renders the replies to one complaint as a chat thread. Each row shows a reply time plus either a
 * left bubble or a right container, chosen by who sent the reply. Both branches of the bind set
 * every visibility they touch, because holders are recycled across rows from either side. The
 * holder caches the five views once, when the row is created.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.ComplaintList;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

/**
 * 投诉详情回复Adapter
 */
public class CompaintReplayAdapter extends BaseRcyAdapter<ComplaintList.ComplaintListEntity.ReplyListEntity> {

    public CompaintReplayAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_chat_complaint, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items are ReplyListEntity objects nested in ComplaintList.ComplaintListEntity.
        ComplaintList.ComplaintListEntity.ReplyListEntity info = list.get(position);
        ReplyViewHolder rholder = (ReplyViewHolder) holder;

        rholder.tv_date.setText(info.getReplyTime());
        // replyFrom is a numeric string. "0" shows the left bubble and any other number, for
        // example "1", shows the right container. A null or non-numeric value makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(info.getReplyFrom()) == 0) {
            // Both views are set explicitly; otherwise a row recycled from the other side would
            // keep its old visibility.
            rholder.tv_left.setVisibility(View.VISIBLE);
            rholder.ll_right.setVisibility(View.GONE);
            rholder.tv_left.setText(info.getReplyContent());
        } else {
            rholder.tv_left.setVisibility(View.GONE);
            rholder.ll_right.setVisibility(View.VISIBLE);
            rholder.tv_right.setText(info.getReplyContent());
            // The icon is shown only for replies where isMainReplay is true, and is reset to GONE
            // otherwise so recycled rows do not keep it.
            if (info.isMainReplay()) {
                rholder.iv_frie.setVisibility(View.VISIBLE);
            } else {
                rholder.iv_frie.setVisibility(View.GONE);
            }
        }
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_left, tv_right;
        LinearLayout ll_right;
        ImageView iv_frie;

        /**
         * Each field is bound to its view id in item_chat_complaint.
         */
        public ReplyViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.item_chat_complaint_time);
            tv_left = (TextView) itemView.findViewById(R.id.item_chat_complaint_platform);
            tv_right = (TextView) itemView.findViewById(R.id.item_chat_complaint_self);
            ll_right = (LinearLayout) itemView.findViewById(R.id.item_chat_complaint_self_con);
            iv_frie = (ImageView) itemView.findViewById(R.id.item_chat_complaint_self_frie);
        }
    }
}
