/*
 * Backs a ListView of exchange-history entries, as JindouHistory objects. Each row shows the
 * material name, the exchange time and a signed amount. Negative amounts are shown as given in
 * orange; all others get a leading plus and are shown in green. The constructor casts the context
 * to JindouHistoryList and the application context to MyApp, so the adapter must be built from
 * that activity.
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
import com.elnevan.android.taxi.passenger.activity.JindouHistoryList;
import com.elnevan.android.taxi.passenger.entity.JindouHistory;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class AdapterJindou extends BaseAdapter implements Constant{
	private LayoutInflater layout;
    private Context context;
    private List<JindouHistory> list;
    private JindouHistoryList activity;
    private MyApp myApp;
    private ListView listView;
    public AdapterJindou(Context context,List<JindouHistory> list ,ListView listView){
    	layout = LayoutInflater.from(context);
    	this.list = list;
    	this.context = context;
    	// Throws ClassCastException if the adapter is created from any other activity.
    	this.activity = (JindouHistoryList)context;	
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
			// The three layouts looked up after the text fields are stored in the holder, but no
			// listeners are attached to them in this adapter.
			convertView = layout.inflate(R.layout.view_jindou_item, null);
			
			holder.materialNameTxt = (TextView) convertView.findViewById(R.id.materialNameTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.amountTxt = (TextView) convertView.findViewById(R.id.amountTxt);
			holder.callCollectDriverLayout = (LinearLayout) convertView.findViewById(R.id.callCollectDriverLayout);
			holder.cancelCollectLayout = (LinearLayout) convertView.findViewById(R.id.cancelCollectLayout);
			holder.reserveDriverLayout = (LinearLayout) convertView.findViewById(R.id.reserveDriverLayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		JindouHistory jindouHistory = (JindouHistory)list.get(position);
		holder.materialNameTxt.setText(jindouHistory.getMaterialName());
		holder.timeTxt.setText(jindouHistory.getExchangeTime());
		// The sign test looks for a minus anywhere in the string, and the amount must not be null.
		// For example "-20" stays "-20" in orange, while "20" becomes "+20" in green.
		if(jindouHistory.getKingtouAmount().indexOf("-")>-1){
			holder.amountTxt.setText(jindouHistory.getKingtouAmount());
			// The colour is reapplied on every bind because a recycled view may still carry the
			// other colour from its previous row.
			holder.amountTxt.setTextColor(context.getResources().getColor(R.color.orange_font_color));
		}else{
			holder.amountTxt.setText("+"+jindouHistory.getKingtouAmount());
			holder.amountTxt.setTextColor(context.getResources().getColor(R.color.green_font_color));
		}
		return convertView;
	}
	static class ViewHolder{
		public ImageView callImage;
		public Button cancelBtn;
		public TextView materialNameTxt;
		public TextView timeTxt;
		public TextView amountTxt;
		public LinearLayout callCollectDriverLayout;
		public LinearLayout cancelCollectLayout;
		public LinearLayout reserveDriverLayout;
	}
}
