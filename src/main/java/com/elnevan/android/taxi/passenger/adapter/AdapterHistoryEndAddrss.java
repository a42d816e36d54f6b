/*
 * Binds a list of AddressInfo to rows that show a name and an address. A null list is treated as
 * empty, and a row's second line is shown only for entries that have an address.
 */
package com.elnevan.android.taxi.passenger.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;

/**
 * Past destinations (AddressInfo of type "endAddr") under the destination search field, one
 * row each (suggestion_list_item): the name, and the address when it has one.
 */
public class AdapterHistoryEndAddrss extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AddressInfo> list;

	public AdapterHistoryEndAddrss(Context context, List<AddressInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		// A null list yields zero rows, so the ListView shows nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		// Unlike getCount, this expects a non-null list; the ListView asks only for positions
		// below getCount.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.suggestion_list_item, null);
			holder = new ViewHolder();
			holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressInfo info = list.get(position);
		holder.addressName.setText(info.getName());
		// Both text and visibility are reset on each bind, because a recycled row may come from an
		// entry that had an address; an entry with a null address gets empty, hidden text.
		holder.cityName.setText(info.getAddr() == null ? "" : info.getAddr());
		holder.cityName.setVisibility(info.getAddr() == null ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView addressName;
		TextView cityName;
	}
}
