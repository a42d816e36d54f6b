/*
 * Shows a list of DriverImgs.ResultEntity entries as images, one ImageView per entry. A row is
 * inflated from item_driver_imgs, and on bind the entry at that position has its getPlink() value
 * loaded into the row's image view through Universal Image Loader.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.DriverImgs;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;
import com.elnevan.android.taxi.passenger.ui.view.InitView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 司机图片适配器
 *
 */
public class DriverImgAdapter extends BaseRcyAdapter<DriverImgs.ResultEntity> {

    public DriverImgAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_driver_imgs, parent, false);
        return new DriverImgViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        DriverImgs.ResultEntity info = list.get(position);
        DriverImgViewHolder iHolder = (DriverImgViewHolder) holder;
        // Uses the shared ImageLoader singleton with the display options from InitView, so every
        // row is loaded with the same settings.
        ImageLoader.getInstance().displayImage(info.getPlink(),iHolder.iv_img,InitView.getDisplayOptions());
    }

    public class DriverImgViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;

        public DriverImgViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.item_driver_imgs_img);
        }
    }
}
