/*
 * Backs a ListView of saved (collected) drivers, as Car entities, showing the driver's name and
 * car number. Each row has three tap areas, and each passes the row's Car to the hosting
 * ActivityCollectList: one calls the driver, one reserves the driver, and one asks for a
 * confirmation before removing the driver. All three listeners are rebuilt on every bind, so a
 * recycled row always acts on the Car it currently shows. The constructor casts the context to
 * ActivityCollectList.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityCollectList;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterDriverCollect extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<Car> list;
    private ActivityCollectList activity;
    private MyApp myApp;
    private ListView listView;
    public AdapterDriverCollect(Context context,List<Car> list ,ListView listView){
    	layout = LayoutInflater.from(context);
    	this.list = list;
    	this.context = context;
    	// Throws ClassCastException unless the adapter is created from ActivityCollectList; all
    	// three row actions go through this reference.
    	this.activity = (ActivityCollectList)context;	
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
			// The three tap areas are looked up once per inflated view and then reused from the
			// holder when the view is recycled.
			convertView = layout.inflate(R.layout.view_driver_collect, null);
			
			holder.nicknameText = (TextView) convertView.findViewById(R.id.nicknameText);
			holder.carCodeText = (TextView) convertView.findViewById(R.id.carCodeText);
			holder.callCollectDriverLayout = (LinearLayout) convertView.findViewById(R.id.callCollectDriverLayout);
			holder.cancelCollectLayout = (LinearLayout) convertView.findViewById(R.id.cancelCollectLayout);
			holder.reserveDriverLayout = (LinearLayout) convertView.findViewById(R.id.reserveDriverLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so the anonymous listeners below can capture the entity bound at this
		// moment.
		final Car collect = (Car)list.get(position);
		holder.nicknameText.setText(collect.getDriverName());
		holder.carCodeText.setText(collect.getCarNo());
		// Setting a new listener replaces the one attached when the view showed an earlier row, so
		// taps never reach a stale driver.
		holder.callCollectDriverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.callCollectDriver(collect);
			}
		});
		holder.reserveDriverLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.reserveCollectDriver(collect);
			}
		});
		// Removal is not done here; the activity's dialog is shown first, and the list changes
		// only through the activity.
		holder.cancelCollectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.confirmDeleteDialog(collect);
			}
		});
		
		return convertView;
	}
	static class ViewHolder{
		public ImageView callImage;
		public Button cancelBtn;
		public TextView nicknameText;
		public TextView carCodeText;
		public LinearLayout callCollectDriverLayout;
		public LinearLayout cancelCollectLayout;
		public LinearLayout reserveDriverLayout;
	}
}
