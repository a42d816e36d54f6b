/*
 * Backs a ListView of KingtouInfo entries. Each row shows a title and a detail text built by
 * joining the entry's detail strings with line breaks. The constructor casts the context to
 * KingtouInfoListActivity and the application context to MyApp, and it reads the list size at
 * once, so the list must not be null. Rows are recycled through a ViewHolder.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.KingtouInfoListActivity;
import com.elnevan.android.taxi.passenger.entity.KingtouInfo;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.HashMap;
import java.util.List;

public class AdapterKingtouInfo extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<KingtouInfo> list;
    private KingtouInfoListActivity activity;
    private MyApp myApp;
    private ListView listView;
    private HashMap<String,List<String> > map ;
    public AdapterKingtouInfo(Context context,List<KingtouInfo> list ,ListView listView){
    	// The map field has not been assigned at this point, so this prints its default null.
    	System.out.println("map==="+map);
    	layout = LayoutInflater.from(context);
    	this.list = list;
    	// Reads the size right away, so a null list fails here with NullPointerException rather
    	// than later in getCount.
    	System.out.println("list.size==="+list.size());
    	this.context = context;
    	this.activity = (KingtouInfoListActivity)context;	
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
			convertView = layout.inflate(R.layout.view_kingtouinfo_item, null);
			
			holder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
			holder.detailTxt = (TextView) convertView.findViewById(R.id.detailTxt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		KingtouInfo kingtouInfo = (KingtouInfo)list.get(position);
		// Prints each bound title to standard output.
		System.out.println("Title=="+kingtouInfo.getTitle());
		holder.titleTxt.setText(kingtouInfo.getTitle());
		// The detail list must not be null. An empty list leaves the text empty.
		String detail = "";
		// The first string is taken as is, and each later one is added after a newline, for
		// example ["a","b","c"] gives "a\nb\nc". The empty check compares references against the
		// initial literal, which holds only until the first assignment.
		for (String str : kingtouInfo.getDetailList()) {
			if(detail==""){
				detail = str;
			}else{
				detail+="\n"+str;
			}
		}
		// The joined text replaces whatever a recycled view showed before.
		holder.detailTxt.setText(detail);
		return convertView;
	}
	static class ViewHolder{
		public ImageView callImage;
		public Button cancelBtn;
		public TextView titleTxt;
		public TextView detailTxt;
		public LinearLayout callCollectDriverLayout;
		public LinearLayout cancelCollectLayout;
		public LinearLayout reserveDriverLayout;
	}
}
