/*
 * Binds a list of RechargeRecord to two-text rows using the same ViewHolder recycling as the other
 * adapters. A row is inflated and its text views cached only when no recycled view is offered.
 */
package com.elnevan.android.taxi.passenger.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.RechargeRecord;

/** Wallet top-ups of ChongzhiRecordListActivity, one row each (item_recharge_history): time and amount. */
public class AdapterChongzhiDetail extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied.
	 */
	private List<RechargeRecord> list;

	public AdapterChongzhiDetail(Context context, List<RechargeRecord> list, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the layout file's root size
			// settings; the ListView attaches the row itself.
			convertView = inflater.inflate(R.layout.item_recharge_history, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.item_recharge_date);
			holder.money = (TextView) convertView.findViewById(R.id.item_recharge_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargeRecord record = list.get(position);
		// Both texts are set on every bind, so a recycled row never keeps an earlier record's
		// values.
		holder.date.setText(record.getTradeTime());
		holder.money.setText(record.getTradeFair());
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView money;
	}
}
