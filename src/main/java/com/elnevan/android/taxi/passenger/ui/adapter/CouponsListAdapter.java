/*
 * Shows the user's coupons, with an optional choose mode. In choose mode, mode 2 adds a header row
 * from header_coupon_nouse and every row shows a checkbox. Tapping a coupon stores it in
 * selectedCoupons and reports itemClick(false); tapping the header clears the selection and
 * reports itemClick(true). Binding styles each row by coupon status and checks the row whose ID
 * equals the selected coupon's ID.
 */
package com.elnevan.android.taxi.passenger.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.api.Coupons;
import com.elnevan.android.taxi.passenger.ui.base.BaseRcyAdapter;

/**
 * 大车券的列表
 */
public class CouponsListAdapter extends BaseRcyAdapter<Coupons> {

    /**
     * Tracked as an object, but rows are matched by getID, so a different Coupons instance with
     * the same ID still shows as checked.
     */
    private Coupons selectedCoupons; // 当前选中的优惠券（主要用于实现单选）
    private ItemClickListener itemClickListener;
    /**
     * Fixed at construction; it controls the header mode, checkbox visibility and listener
     * callbacks.
     */
    private boolean isChoose;       //true为可选择模式


    public CouponsListAdapter(Context context, boolean isChoose) {
        super(context);
        this.isChoose = isChoose;
        if (isChoose) {
            // mode is inherited and is changed only here; outside choose mode it keeps the base
            // class value.
            mode = 2; // 带头部的模式
        }
    }

    /**
     * Only stores the value; rows show the new check state the next time they are bound.
     */
    public void setSelectedCoupons(Coupons selectedCoupons) {
        this.selectedCoupons = selectedCoupons;
    }

    public Coupons getSelectedCoupons() {
        return selectedCoupons;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_coupons_list, parent, false);
        return new CouponsViewHolder(view);
    }

    /**
     * Builds the header row used in choose mode; tapping it means "no coupon".
     */
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.header_coupon_nouse, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponsViewHolder couponsViewHolder = (CouponsViewHolder) holder;
        // Visibility is reset on every bind because holders are recycled.
        if (isChoose) {
            couponsViewHolder.cb_choose.setVisibility(View.VISIBLE);
        } else {
            couponsViewHolder.cb_choose.setVisibility(View.GONE);
        }
        Coupons info = list.get(position);
        couponsViewHolder.commentTv.setText(info.getComment());
        couponsViewHolder.validityDateTv.setText(info.getValidityDate());
        couponsViewHolder.titleTv.setText(info.getTitle());
        // Concatenation turns the denomination into a String, so the CharSequence overload of
        // setText is used rather than the resource-id overload taken by an int.
        couponsViewHolder.couponsPriceTv.setText(info.getDenomination() + "");
        // The normal background is set first, so statuses 3 and 4, which set no background, do not
        // keep a recycled row's background.
        couponsViewHolder.ll_bg.setBackgroundResource(R.mipmap.def_coupons_use_normal);
        switch (info.getStatus()) {
            //优惠券状态：0=未用，1=已用，2=过期
            case 0:
                // Only unused coupons (status 0) get green text; every other handled status gets
                // grey. Statuses outside 0–4 keep the text colours from the row's last bind.
                setCommon(couponsViewHolder, true);
                couponsViewHolder.ll_bg.setBackgroundResource(R.mipmap.def_coupons_use);
                break;
            case 1:
                setCommon(couponsViewHolder, false);
                couponsViewHolder.ll_bg.setBackgroundResource(R.mipmap.def_coupons_used);
                break;
            case 2:
                setCommon(couponsViewHolder, false);
                couponsViewHolder.ll_bg.setBackgroundResource(R.mipmap.def_coupons_overdate);
                break;
            case 3:
            case 4:
                setCommon(couponsViewHolder, false);
                break;
        }
        // The check state is set on every bind. It is false whenever nothing is selected, and each
        // item's getID is dereferenced, so it must not be null.
        if (selectedCoupons != null && info.getID().equals(selectedCoupons.getID())) {
            couponsViewHolder.cb_choose.setChecked(true);
        } else {
            couponsViewHolder.cb_choose.setChecked(false);
        }
    }

    /**
     * emp true picks label_green and false picks gray_white. The chosen colour is applied to all
     * five text views of the row.
     */
    private void setCommon(CouponsViewHolder holder, boolean emp) {
        int colorId = R.color.gray_white;
        if (emp) {
            colorId = R.color.label_green;
        }
        holder.priceUnitTv.setTextColor(context.getResources().getColor(colorId));
        holder.validityDateTv.setTextColor(context.getResources().getColor(colorId));
        holder.commentTv.setTextColor(context.getResources().getColor(colorId));
        holder.couponsPriceTv.setTextColor(context.getResources().getColor(colorId));
        holder.titleTv.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * fromHeader is true when the "no coupon" header was tapped and false for a coupon row.
     */
    public interface ItemClickListener {
        public void itemClick(boolean fromHeader);
    }

    public class CouponsViewHolder extends RecyclerView.ViewHolder {
        TextView commentTv, validityDateTv, titleTv, couponsPriceTv, priceUnitTv;
        LinearLayout ll_bg;
        CheckBox cb_choose;

        public CouponsViewHolder(View itemView) {
            super(itemView);
            initViews();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItemPosition maps the adapter position to an index into list before the
                    // coupon is read.
                    int position = getItemPosition(getAdapterPosition());
                    cb_choose.setChecked(true);
                    // The selection is recorded in either mode, but the listener is called only in
                    // choose mode.
                    selectedCoupons = list.get(position);
                    if (isChoose) {
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(false);
                        }
                    }
                }
            });
        }


        private void initViews() {
            commentTv = (TextView) itemView.findViewById(R.id.item_coupons_comment);
            validityDateTv = (TextView) itemView.findViewById(R.id.item_coupons_date);
            titleTv = (TextView) itemView.findViewById(R.id.item_coupons_title);
            couponsPriceTv = (TextView) itemView.findViewById(R.id.item_coupons_price);
            priceUnitTv = (TextView) itemView.findViewById(R.id.item_coupons_unit);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.item_coupons_bg);
            cb_choose = (CheckBox) itemView.findViewById(R.id.item_coupons_choose);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection means no coupon is chosen; the listener is told the
                    // tap came from the header.
                    selectedCoupons = null;
                    if (isChoose) {
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(true);
                        }
                    }
                }
            });
        }
    }
}
