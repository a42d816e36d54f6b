/*
 * Shows history orders, each a map keyed by TABLE_HISTORY_ORDER_COL constants, in recycled rows
 * for ActivityMyHistoryOrder. Each row shows the creation time (formatted through
 * MyApp.formatTime2), the start and end addresses, the car code and the driver telephone. Its
 * delete button passes the order id to confirmDeleteDialog.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityMyHistoryOrder;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.HashMap;
import java.util.List;

/**
 * Implementing Constant lets TABLE_HISTORY_ORDER_COL be used unqualified for the map keys.
 */
public class AdapterOrder extends BaseAdapter implements Constant {
	private List<HashMap<String, String>> list;
	private LayoutInflater layout;
	private Context context;
	private ActivityMyHistoryOrder activty;
	private MyApp myApp;	// 全局变量
	private ListView listView;
	
	public AdapterOrder(Context context, List<HashMap<String, String>> list, ListView listView) {
		super();
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The context must be an ActivityMyHistoryOrder or construction throws ClassCastException.
		this.activty = (ActivityMyHistoryOrder) context;
		this.myApp = (MyApp) context.getApplicationContext();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		// The ID column is parsed as the row id; a missing or non-numeric value throws
		// NumberFormatException.
		return Long.parseLong(list.get(index).get(TABLE_HISTORY_ORDER_COL.ID));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and scanned only when no recycled view is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.order_view, null);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			holder.fromAddress = (TextView) convertView.findViewById(R.id.from_address);
			holder.toAddress = (TextView) convertView.findViewById(R.id.to_address);	
			holder.carCode = (TextView) convertView.findViewById(R.id.car_code);	
			holder.driverTel = (TextView) convertView.findViewById(R.id.driver_tel);
			holder.delBtn = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the creation time is transformed, through formatTime2; the other columns are
		// displayed as stored.
		holder.createTime.setText(myApp.formatTime2(list.get(position).get(TABLE_HISTORY_ORDER_COL.CREATE_TIME)));
		holder.fromAddress.setText(list.get(position).get(TABLE_HISTORY_ORDER_COL.FROM_ADDRESS));
		holder.toAddress.setText(list.get(position).get(TABLE_HISTORY_ORDER_COL.TO_ADDRESS));
		holder.carCode.setText(list.get(position).get(TABLE_HISTORY_ORDER_COL.CAR_CODE));
		holder.driverTel.setText(list.get(position).get(TABLE_HISTORY_ORDER_COL.DRIVER_TEL));
		
		// The order's ID column is parsed here, so a bad value fails during binding; the final
		// copy gives each listener the id of the row it is bound to.
		final int addrId = Integer.parseInt(list.get(position).get(TABLE_HISTORY_ORDER_COL.ID));
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activty.confirmDeleteDialog(addrId);
				}
		});	
		
		return convertView;
	}
	
	/**
	 * Cached child views of one order row, stored in the view tag on inflation.
	 */
	static class ViewHolder {
		TextView createTime;
		TextView fromAddress;
		TextView toAddress;	
		TextView carCode;
		TextView driverTel;
		Button delBtn;
	}

}
