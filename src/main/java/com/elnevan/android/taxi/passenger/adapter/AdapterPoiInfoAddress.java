/*
 * Binds a list of Baidu map POI search results to rows of the suggestion_list_item layout. Each
 * point's name goes in the addressName view and its address in the cityName view. Rows are reused
 * through a ViewHolder stored as the row's tag, so findViewById runs only when a row is first
 * inflated. Every bound row is also written to the debug log with its POI fields.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAddress;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterPoiInfoAddress extends BaseAdapter implements Constant 
{

	private LayoutInflater layout;
	private List<PoiInfo> list;
	private Context context;
	private ActivityAddress activty;
	private MyApp myApp;
	
	/**
	 * Keeps a reference to the caller's list, so changes to it appear on the next redraw once the
	 * list view is notified. The application context must be a MyApp or the cast throws.
	 */
	public AdapterPoiInfoAddress(Context context, List<PoiInfo> list)
	{		
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		myApp = (MyApp)context.getApplicationContext();
	}
	
	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		// Always returns null, so click handlers must look the POI up in their own list by
		// position.
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d("TAXI_PASSENGER","getView");
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.suggestion_list_item, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PoiInfo info = list.get(position);
		
		Log.d("TAXI_PASSENGER","address=="+info.address);
		Log.d("TAXI_PASSENGER","city=="+info.city);
		Log.d("TAXI_PASSENGER","name"+info.name);
		Log.d("TAXI_PASSENGER","phoneNum=="+info.phoneNum);
		Log.d("TAXI_PASSENGER","postCode=="+info.postCode);
		Log.d("TAXI_PASSENGER","uid=="+info.uid);
		Log.d("TAXI_PASSENGER","location.latitude=="+info.location.latitude);
		Log.d("TAXI_PASSENGER","location.longitude=="+info.location.longitude);
		
		
		if (info != null) {
			holder.addressName.setText(info.name);
			holder.cityName.setText(info.address);
		}

		return convertView;
	}
	
	static class ViewHolder
	{
		TextView cityName;
		TextView addressName;
	} 


}
