/*
 * Backs a ListView of offline maps that have already been downloaded, as MKOLUpdateElement
 * entries, showing only the city name and formatted size. Rows have no tap handling. The layout is
 * the same one AdapterDownloadCity uses. The constructor requires a DownloadCityActivity context
 * and a MyApp application, and getList hands out the same list instance the adapter draws from.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.DownloadCityActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDownloadedCity extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<MKOLUpdateElement> list;
    /**
     * Returns the live list the rows are drawn from, so a caller that edits it changes what the
     * list shows after the next refresh.
     */
    public List<MKOLUpdateElement> getList() {
		return list;
	}
	private DownloadCityActivity activty;
    private MyApp myApp;
    private ListView listView;
    public AdapterDownloadedCity(Context context,List<MKOLUpdateElement> list ,ListView listView){
    	layout = LayoutInflater.from(context);
    	this.list = list;
    	this.context = context;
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
			// Shares view_download_city with the search adapter, but the status image is never
			// touched here, so it keeps whatever the layout defines.
			convertView = layout.inflate(R.layout.view_download_city, null);
			
			holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Each row reads the list entry at its position; position must be below getCount, which is
		// the list size.
		final MKOLUpdateElement recode = (MKOLUpdateElement)list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		
		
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
		TextView cityNameText;
		TextView sizeText;
	}
}
