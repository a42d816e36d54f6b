/*
 * Shows a catalogue of Material entries, each row with a name, an amount and a picture. Rows are
 * inflated from item_material_list. Binding copies the name and getKingtouAmount() text as they
 * are, then loads getMaterialPhoto() into the icon through Universal Image Loader with InitView's
 * shared display options.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.Material;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MaterialListAdapter extends BaseRcyAdapter<Material> {

    public MaterialListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_material_list, parent, false);
        return new MaterialViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        MaterialViewHolder mHolder = (MaterialViewHolder) holder;
        Material info = list.get(position);
        mHolder.tv_name.setText(info.getMaterialName());
        // The amount is shown unchanged, with no sign or color applied.
        mHolder.tv_count.setText(info.getKingtouAmount());
        // Each bind loads the photo for the current position into the recycled ImageView.
        ImageLoader.getInstance().displayImage(info.getMaterialPhoto(),mHolder.iv_icon, InitView.getDisplayOptions());
    }

    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;  //商品名称
        TextView tv_count;  //金豆数量
        ImageView iv_icon;
        Button bt_details;

        /**
         * Resolves the row's views once, when the holder is created, so binding only sets their
         * content.
         */
        public MaterialViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_material_name);
            tv_count = (TextView) itemView.findViewById(R.id.item_material_jdcount);
            iv_icon = (ImageView) itemView.findViewById(R.id.item_material_icon);
            bt_details = (Button) itemView.findViewById(R.id.item_material_xq);
        }
    }
}
