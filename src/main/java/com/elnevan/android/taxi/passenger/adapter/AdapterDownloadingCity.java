/*
 * Backs a ListView of offline maps that are being downloaded or are paused. Each row shows a
 * progress bar, a percent label and a status icon. A status of 1 gives a green "downloading" label
 * and a pause icon, and a tap on the status area calls stop on the hosting DownloadCityActivity.
 * Statuses 2 and 3 show a play icon, and a tap calls start with the city id. Any other status gets
 * the orange "paused" label without the icon or listener being set. The constructor casts the
 * context to DownloadCityActivity, so the adapter must be built from that activity.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.DownloadCityActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDownloadingCity extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<MKOLUpdateElement> list;
    private DownloadCityActivity activty;
    private MyApp myApp;
    private ListView listView;
    public AdapterDownloadingCity(Context context,List<MKOLUpdateElement> list ,ListView listView){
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
			// This row layout also holds the ratio label, the status layout and the progress bar
			// that the other download adapters lack.
			convertView = layout.inflate(R.layout.view_downloading_city, null);
			
			holder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);
			holder.ratioText =(TextView) convertView.findViewById(R.id.ratioText);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.statusImage);
			holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.statusLayout);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.downloadProgressBar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final MKOLUpdateElement recode = (MKOLUpdateElement)list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		// The SDK's ratio is fed straight to the bar and also printed with a percent sign, so it
		// is treated as a value from 0 to 100.
		holder.bar.setProgress(recode.ratio);
		
		// Only status 1 counts as downloading for the label: the literal text means "downloading",
		// for example "正在下载42%". Every other status, not just 2 and 3, gets the "paused" text in
		// orange.
		if(recode.status==1){
			holder.ratioText.setText("正在下载"+recode.ratio+"%");
			holder.ratioText.setTextColor(convertView.getResources().getColor(R.color.green_font_color));
		}else{
			holder.ratioText.setText("暂停中"+recode.ratio+"%");
			holder.ratioText.setTextColor(convertView.getResources().getColor(R.color.orange_font_color));
		}
		
		
		if(recode.status==1){
			holder.statusImage.setImageResource(R.drawable.pause);
			final int cityId = recode.cityID;
			// The listener goes on the enclosing status layout, not on the image, so the whole
			// status area responds to taps. It replaces any listener left on a recycled view.
			holder.statusLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activty.stop(cityId);
				}
			});
		}else if(recode.status==2){
			holder.statusImage.setImageResource(R.drawable.down_play);
			final int cityId = recode.cityID;
			holder.statusLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes the id to standard output before the activity call.
					System.out.println("cityId===:"+cityId );
					activty.start(cityId);
				}
			});
		}else if(recode.status==3){
			holder.statusImage.setImageResource(R.drawable.down_play);
			final int cityId = recode.cityID;
			holder.statusLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("cityId===:"+cityId );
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
		LinearLayout statusLayout;
		TextView cityNameText;
		TextView sizeText;
		ProgressBar bar;
		TextView ratioText;
	}
}
