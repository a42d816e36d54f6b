/*
 * Binds Baidu map suggestion results to suggestion_list_item rows. Each suggestion's keyword goes
 * in addressName, and its city followed by its district goes in cityName. Recycled rows keep their
 * ViewHolder as the view tag, so view lookups happen once per inflated row. getItem and getItemId
 * return fixed values, so callers read the suggestion from their own list by position.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAddress;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterSuggestionAddress extends BaseAdapter implements Constant 
{

	private LayoutInflater layout;
	private List<SuggestionResult.SuggestionInfo> list;
	private Context context;
	private ActivityAddress activty;
	private MyApp myApp;
	
	public AdapterSuggestionAddress(Context context, List<SuggestionResult.SuggestionInfo> list)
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
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.suggestion_list_item, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SuggestionResult.SuggestionInfo info = list.get(position);
		// A null entry leaves a recycled row showing its previous text.
		if (info != null) {
			holder.addressName.setText(info.key);
			// City and district are joined with no separator: city "A" and district "B" give "AB".
			// A null part is appended as the text "null".
			holder.cityName.setText(info.city + info.district);
		}

		return convertView;
	}
	
	static class ViewHolder
	{
		TextView cityName;
		TextView addressName;
	} 


}
