/*
 * Lists offline-map cities from a search and shows each one's download state, asking the
 * MKOfflineMap for that city's update info on every bind. The constructor casts the context to
 * DownloadCityActivity and its application to MyApp. Rows with no update info show a start button.
 * Rows with status 4 or ratio 100 show the finished text. Rows with status 1, 2 or 3 get a toggle
 * that calls the activity's stop or start with the city id. Any other unfinished status removes
 * the city from the offline map while the row is bound. For unfinished rows with ratio above zero,
 * getView also shows a ratio label and a progress bar.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.DownloadCityActivity;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

/**
 * 地图离线下载适配器
 *
 */
public class AdapterCity extends BaseAdapter  implements Constant{
	private LayoutInflater layout;
	private List<MKOLSearchRecord> list;
	private Context context;
	/**
	 * Cast from the context in the constructor, so this adapter must be created with a
	 * DownloadCityActivity or construction throws ClassCastException.
	 */
	private DownloadCityActivity activty;
    private MKOfflineMap mOffline=null;
    private MyApp myApp;

	public AdapterCity(Context context, List<MKOLSearchRecord> list,MKOfflineMap mOffline)
	{
		this.layout=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		this.activty=(DownloadCityActivity) context;
        this.mOffline=mOffline;
        // MyApp is read from the application context; the click handlers use it to check the
        // network before swapping the status icon.
        myApp = (MyApp)context.getApplicationContext();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =layout.inflate(R.layout.view_city, null);
			holder.cityNameText = (TextView)convertView.findViewById(R.id.cityNameText);
			holder.sizeText = (TextView)convertView.findViewById(R.id.sizeText);
			holder.finishText =(TextView)convertView.findViewById(R.id.finishText);
			holder.ratioText = (TextView)convertView.findViewById(R.id.ratioText);
			holder.statusImage = (ImageView)convertView.findViewById(R.id.statusImage);
			holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.statusLayout);
			holder.downloadProgressBar=(ProgressBar)convertView.findViewById(R.id.downloadProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		MKOLSearchRecord recode = list.get(position);
		holder.cityNameText.setText(recode.cityName);
		holder.sizeText.setText(formatDataSize(recode.size));
		// When curDownloadCityId equals the row's cityID, both branches query the same id, so
		// every row gets its own city's update info.
		int curDownloadCityId = activty.getCurDownloadCityId();
		MKOLUpdateElement mkolUpldate=null;
		if(curDownloadCityId>0&&curDownloadCityId==recode.cityID){
			mkolUpldate=mOffline.getUpdateInfo(curDownloadCityId);
		}else{
			mkolUpldate = mOffline.getUpdateInfo(recode.cityID);
		}
		// Copied to a final local so the anonymous click listeners below can capture this row's
		// status image.
		final ImageView statusImage = holder.statusImage;
		
		if (mkolUpldate != null) 
		{
			// Finished rows hide the toggle, ratio text and progress bar and show only the
			// finished label.
			if(mkolUpldate.status==4||mkolUpldate.ratio==100){
				holder.finishText.setVisibility(View.VISIBLE);
				holder.statusLayout.setVisibility(View.GONE);
				holder.ratioText.setVisibility(View.GONE);
				holder.downloadProgressBar.setVisibility(View.GONE);
			}else{
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.finishText.setVisibility(View.GONE);
				// Clears any listener left from the row's previous use. Statuses that set no new
				// listener below leave the toggle with none.
				holder.statusLayout.setOnClickListener(null);
				if(mkolUpldate.status==1){
					holder.statusImage.setImageResource(R.drawable.pause);
					final int  cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // The icon changes only when the network is available, but
                            // activty.stop runs either way.
                            if(myApp.isNetworkAvailable()){
							statusImage.setImageResource(R.drawable.down_play);
                            }
							activty.stop(cityId);
						}
					});
				}else if(mkolUpldate.status==2){
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int  cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            if(myApp.isNetworkAvailable()){
							statusImage.setImageResource(R.drawable.pause);
                            }
							// Status 2 and status 3 handle clicks the same way: the icon becomes
							// pause and the download starts.
							activty.start(cityId);
						}
					});
				}else if(mkolUpldate.status==3){
					holder.statusImage.setImageResource(R.drawable.down_play);
					final int  cityId=recode.cityID;
					holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            if(myApp.isNetworkAvailable()){
							statusImage.setImageResource(R.drawable.pause);
                            }
							activty.start(cityId);
						}
					});
				}else if(mkolUpldate.status==6
                        ||mkolUpldate.status==8
                        ||mkolUpldate.status==9){
                    // This branch and the final else both remove the city, so any unfinished
                    // status other than 1, 2 or 3 is removed during binding.
                    mOffline.remove(recode.cityID);
			    }else{
                    mOffline.remove(recode.cityID);
			    }
				// Ratio label example: ratio 42 with status 1 gives green "正在下载42%"; the same
				// ratio with status 2 gives orange "暂停中42%". A ratio of 0 hides both the label and
				// the bar.
				if(mkolUpldate.ratio>0){
					if(mkolUpldate.status==1){
						holder.ratioText.setText("正在下载"+mkolUpldate.ratio+"%");
						holder.ratioText.setTextColor(convertView.getResources().getColor(R.color.green_font_color));
					}else{
						holder.ratioText.setText("暂停中"+mkolUpldate.ratio+"%");
						holder.ratioText.setTextColor(convertView.getResources().getColor(R.color.orange_font_color));
					}
					holder.ratioText.setVisibility(View.VISIBLE);
					holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
				}else{
					holder.ratioText.setVisibility(View.GONE);
					holder.downloadProgressBar.setVisibility(View.GONE);
				}
			}
		} 
		else
		{
			// No update info: the row shows the next icon and offers a start for this city.
			holder.statusImage.setImageResource(R.drawable.next);
			holder.finishText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.VISIBLE);
			final int  cityId=recode.cityID;
			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(myApp.isNetworkAvailable()){
					statusImage.setImageResource(R.drawable.pause);
                    }
					activty.start(cityId);
				}
			});
		}
		return convertView;
	}

	/**
	 * Sizes under 1048576 show as whole kilobytes with the fraction truncated, so 524288 gives
	 * "512K" and 1000 gives "0K". Larger sizes show as megabytes with one decimal, so 1572864
	 * gives "1.5M". String.format uses the default locale, which may change the decimal separator.
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	/**
	 * Static holder cached in each row's tag so the widgets are looked up once per inflated view.
	 */
	static class ViewHolder {
		TextView finishText;
		TextView cityNameText;
		TextView sizeText;
		TextView ratioText;
		public ImageView statusImage;
		LinearLayout statusLayout;
		ProgressBar downloadProgressBar;
	}

}
