/*
 * Backs a ListView of city search records from the Baidu offline-map SDK, showing each city's name
 * and its download size. A record that has child cities gets a down-arrow and no tap action. A
 * record with no children keeps the layout's own status image, and tapping it passes the city id
 * to the hosting DownloadCityActivity's start method. The constructor casts the context to
 * DownloadCityActivity and the application context to MyApp, so the adapter must be created from
 * inside that activity. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.DownloadCityActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

public class AdapterDownloadCity extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<MKOLSearchRecord> list;
    private DownloadCityActivity activty;
    private MyApp myApp;
    private ListView listView;
    public AdapterDownloadCity(Context context,List<MKOLSearchRecord> list ,ListView listView){
    	layout = LayoutInflater.from(context);
    	// The list is stored by reference, not copied, so changes the caller makes show up after
    	// the adapter is told its data changed.
    	this.list = list;
    	this.context = context;
    	// Throws ClassCastException if the context is any other activity; the row tap handler
    	// depends on this reference.
    	this.activty = (DownloadCityActivity)context;	
    	this.myApp = (MyApp)context.getApplicationContext();
    	this.listView = listView;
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
			convertView = layout.inflate(R.layout.view_download_city, null);
			
			holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
			// The layout's original image is saved once, when the row is inflated, so that a
			// recycled row that last showed the arrow can be put back to it in the leaf branch.
			holder.defaultStatusImage = holder.statusImage.getDrawable();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final MKOLSearchRecord recode = (MKOLSearchRecord)list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		
		final ArrayList<MKOLSearchRecord> chileCitys= recode.childCities;
		// A null or empty child list both count as a leaf city that can be downloaded directly.
		if(chileCitys!=null&&chileCitys.size()>0){
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			// The listener is cleared because a recycled view may still hold a start listener from
			// a leaf row it showed earlier.
			holder.statusImage.setOnClickListener(null);
		}else{
			holder.statusImage.setImageDrawable(holder.defaultStatusImage);
			// The id is copied into a final local at bind time, so the listener starts the city
			// this row shows now, not whatever the view shows later.
			final int cityId = recode.cityID;
			holder.statusImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activty.start(cityId);
				}
			});
		}
		
		return convertView;
	}
	//格式化大小，输出为MB或KB
	 public String formatDataSize(int size) {
	    	String ret = "";
	    	if (size < (1024 * 1024)) {
	    		ret = String.format("%dK", size / 1024);
	    	} else {
	    		ret = String.format("%.1fM", size / (1024 * 1024.0));
	    	}
	    	
	    	return ret;
	    }
	static class ViewHolder{
		public ImageView statusImage;
		Drawable defaultStatusImage;
		TextView cityNameText;
		TextView sizeText;
	}
}
