/*
 * Backs a list of Baidu place-suggestion results, typically for choosing a destination. Each row
 * shows the suggestion keyword as the address and the city followed by the district on a second
 * line. Rows are recycled through a ViewHolder, and each freshly inflated row gets a background
 * that changes when it is pressed. Only the application context is cast, to MyApp, so any Context
 * from this app can create the adapter.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAddress;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterEndPlaceSuggestionAddress extends BaseAdapter implements Constant{
	private LayoutInflater layout;
	private Context context;
	private List<SuggestionInfo> list;
	private ActivityAddress activty;
	private MyApp myApp;

	public AdapterEndPlaceSuggestionAddress(Context context,List<SuggestionInfo> list ){
		layout = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Throws ClassCastException if the application class is not MyApp.
		this.myApp = (MyApp)context.getApplicationContext();
	}
	@Override
	public int getCount() {
		return this.list.size();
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
		if(convertView==null){
			holder = new ViewHolder();
			convertView = layout.inflate(R.layout.suggestion_list_item, null);
			//设置选中的背景状态
			convertView.setBackgroundResource(R.drawable.rect_layout_white_to_gray_selector);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
			holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SuggestionInfo info =  (SuggestionInfo)list.get(position);
		// A null entry skips binding, so a recycled view keeps the text of the suggestion it
		// showed before.
		if(info!=null){
			holder.addressName.setText(info.key);
			// The parts are joined with no separator, and a null city or district becomes the text
			// "null" by Java string concatenation.
			holder.cityName.setText(info.city+info.district);
		}
		return convertView;
	}
	static class ViewHolder{
		TextView addressName;
		TextView cityName;
	}
}
