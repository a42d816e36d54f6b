/*
 * Binds a list of string maps to rows, and ViewHolder keeps each row's view lookups so they are
 * reused when a row is recycled. The list is held by reference, so the screen's changes show after
 * notifyDataSetChanged.
 */
package com.elnevan.android.taxi.passenger.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;

/**
 * Saved addresses of ActivityAddress, one row each (suggestion_list_item) showing the name
 * ("addrName"); the position ("lati", "longt") is read by the screen on a tap.
 */
public class AdapterAddress extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public AdapterAddress(Context context, ArrayList<HashMap<String, String>> list, ListView listView) {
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
		// Row ids are just positions, so they change when the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the list, not the layout file's root, supplies the
			// row's layout parameters.
			convertView = inflater.inflate(R.layout.suggestion_list_item, null);
			holder = new ViewHolder();
			holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			// The holder stored on the row saves repeated findViewById calls when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.addressName.setText(map.get("addrName"));
		// The second line is hidden on every bind, for both new and recycled rows, since this list
		// shows names only.
		holder.cityName.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView addressName;
		TextView cityName;
	}
}
