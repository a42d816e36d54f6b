/*
 * Lists AddressInfo entries as rows of name and address, and reports a tapped row's entry to an
 * optional ItemClickListener. Rows come from item_place_choose. The click handler is attached once
 * per holder in its constructor and reads the entry at the holder's current adapter position when
 * tapped.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

public class PlaceListAdapter extends BaseRcyAdapter<AddressInfo> {

    /**
     * Null until setListener is called; taps before then are ignored.
     */
    private ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public PlaceListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_place_choose, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only text is set per bind, since the click handler already exists on the holder.
        PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
        AddressInfo info = list.get(position);
        placeViewHolder.tv_name.setText(info.getName());
        placeViewHolder.tv_addr.setText(info.getAddr());
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        TextView tv_addr;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_place_name);
            tv_addr = (TextView) itemView.findViewById(R.id.item_place_addr);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The position is read at tap time, so the reported entry is the one this
                        // row currently shows, not one fixed when the listener was attached.
                        listener.onItemClick(list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface ItemClickListener{
        void onItemClick(AddressInfo info);
    }
}
