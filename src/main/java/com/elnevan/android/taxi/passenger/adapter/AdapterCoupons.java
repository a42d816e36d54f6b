/*
 * Binds Coupons entries to view_coupons rows and marks which coupon is selected. Rows with status
 * "0" get a green status bar and the layout's original text colours. Every other status greys the
 * row out, and status "2" also shows the used label. The original ColorStateLists are captured
 * when a row is inflated, so a recycled grey row can get them back. When selectCoupon is set, each
 * row shows the select or no_select image depending on whether its ID matches; when it is null the
 * image is hidden.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.TicketListActivity;
import com.elnevan.android.taxi.passenger.entity.Coupons;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Date;
import java.util.List;

/**
 * 优惠券列表适配器
 *
 */
public class AdapterCoupons extends BaseAdapter implements Constant {
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private LayoutInflater layout;
	private List<Coupons> list;
	private Context context;
	/**
	 * Cast from the context in the constructor, so the adapter must be created from a
	 * TicketListActivity.
	 */
	private TicketListActivity activity;
	private MyApp myApp;
	/**
	 * Public and read on every bind, so after a new coupon is assigned, a refresh of the list
	 * moves the selection mark.
	 */
	public Coupons selectCoupon;
	private ListView listView;
	
	public AdapterCoupons(Context context, List<Coupons> list,ListView listView,Coupons selectCoupon) {
		this.layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.activity=(TicketListActivity)context;
		this.myApp = (MyApp)context.getApplicationContext();
		this.selectCoupon=selectCoupon;
		this.listView = listView;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A fresh row is inflated only when none can be recycled; its widgets and original
			// colours go into a new holder.
			convertView = layout.inflate(R.layout.view_coupons, null);
			holder.couponsPriceTv = (TextView) convertView.findViewById(R.id.couponsPriceTv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.validityDateTv = (TextView) convertView.findViewById(R.id.validityDateTv);
			holder.commentTv = (TextView) convertView.findViewById(R.id.commentTv);
			holder.statusShowLayout = (LinearLayout) convertView.findViewById(R.id.statusShowLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.selectImage);
			holder.priceUnitTv = (TextView) convertView.findViewById(R.id.priceUnitTv);
			holder.usedTv = (TextView) convertView.findViewById(R.id.usedTv);
			// Captures the layout's original text colours before any greying. Available rows
			// restore these, since a recycled row may have been greyed out before.
			holder.priceUnitColor = holder.priceUnitTv.getTextColors();
			holder.validityDateColor = holder.validityDateTv.getTextColors();
			holder.commentColor = holder.commentTv.getTextColors();
			holder.couponsPriceColor = holder.couponsPriceTv.getTextColors();
			holder.titleColor = holder.titleTv.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupons coupons = list.get(position);
		holder.couponsPriceTv.setText(coupons.getDenomination());
		holder.titleTv.setText(coupons.getTitle());
		holder.validityDateTv.setText("有效期至"+coupons.getValidityDate());
		holder.commentTv.setText(coupons.getComment());
        CommMethod.convertStrToDate(coupons.getValidityDate(),"");
        new Date();
		//状态为0则是可用的
		if(coupons.getStatus().equals("0")){
			holder.statusShowLayout.setBackgroundColor(myApp.getResources().getColor(R.color.green_font_color));
			holder.priceUnitTv.setTextColor(holder.priceUnitColor);
			holder.validityDateTv.setTextColor(holder.validityDateColor);
			holder.commentTv.setTextColor(holder.commentColor);
			holder.couponsPriceTv.setTextColor(holder.couponsPriceColor);
			holder.titleTv.setTextColor(holder.titleColor);
			holder.usedTv.setVisibility(View.GONE);
		}else{
            // Among the greyed-out statuses, only "2" shows the used label; any other non-zero
            // status hides it.
            if(coupons.getStatus().equals("2")){
                holder.usedTv.setVisibility(View.VISIBLE);
            }else{
                holder.usedTv.setVisibility(View.GONE);
            }
			holder.statusShowLayout.setBackgroundColor(myApp.getResources().getColor(R.color.gray_color));
			holder.priceUnitTv.setTextColor(myApp.getResources().getColor(R.color.gray_white));
			holder.validityDateTv.setTextColor(myApp.getResources().getColor(R.color.gray_white));
			holder.commentTv.setTextColor(myApp.getResources().getColor(R.color.gray_white));
			holder.couponsPriceTv.setTextColor(myApp.getResources().getColor(R.color.gray_white));
			holder.titleTv.setTextColor(myApp.getResources().getColor(R.color.gray_white));
		}
		if(selectCoupon!=null){

			//是否是选中的优惠券
			ImageView imageView = holder.imageView;
			// The selected coupon's ID must not be null, since equals is called on it; each row's
			// ID is compared to it with equals.
			if(selectCoupon.getID().equals(coupons.getID())){
				imageView.setImageDrawable(myApp.getResources().getDrawable(R.drawable.select));
			}else{
				imageView.setImageDrawable(myApp.getResources().getDrawable(R.drawable.no_select));
			}
			holder.imageView.setVisibility(View.VISIBLE);
		}else{
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder stored in the row tag, together with the original ColorStateLists captured at
	 * inflation.
	 */
	static class ViewHolder {
		public TextView couponsPriceTv;
		public TextView titleTv;
		public TextView validityDateTv;
		public TextView commentTv;
		public Button cancelBtn;
		public ImageView imageView;
		public LinearLayout statusShowLayout;
		public TextView priceUnitTv;
		public TextView usedTv;
		public ColorStateList priceUnitColor, validityDateColor, commentColor, couponsPriceColor, titleColor;
	}

}
