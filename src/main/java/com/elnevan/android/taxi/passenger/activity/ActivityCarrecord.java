/*
 * Lists ride records in a ListView through AdapterCarrecord and routes a tapped record by its
 * order status text. The records come from getList, which builds five Carrecord objects from fixed
 * values in code. The click handler indexes the same list that was passed to the adapter, so
 * tapped positions match the records. Tapping the back layout closes the screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterCarrecord;
import com.elnevan.android.taxi.passenger.entity.Carrecord;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityCarrecord extends Activity {
	
	private ListView listView;
	private LinearLayout backLayout;
	private LinearLayout linearLayout;
	private AdapterCarrecord adapterCarrecord;
	private List<Carrecord> list;
	
	MyApp myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrecord);
		myApp = (MyApp)getApplication();
		
		listView = (ListView)findViewById(R.id.listview);
		
		list = getList();
 		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		adapterCarrecord = new AdapterCarrecord(
					ActivityCarrecord.this,
					list,
					listView);
		listView.setAdapter(adapterCarrecord); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Status "已取消" opens the cancellation screen with the record. The statuses "已过期",
				// "待支付" and "取消预约" only show their own text as a toast. Any other status, such as
				// "已支付：16元", opens the ride details screen.
				if(list.get(position).getOrder()=="已取消")
				{
					Intent intent = new Intent(ActivityCarrecord.this,Activitycancelreservation.class);
					// The cast requires Carrecord to be Serializable; otherwise a tap throws
					// ClassCastException.
					intent.putExtra("Carrecord", (Serializable)list.get(position));
					startActivity(intent);
				}
				else if(list.get(position).getOrder()=="已过期")
				{
					Toast.makeText(ActivityCarrecord.this, "已过期", 2000).show();
				}
				else if(list.get(position).getOrder()=="待支付")
				{
					Toast.makeText(ActivityCarrecord.this, "待支付", 2000).show();
				}
				else if(list.get(position).getOrder()=="取消预约")
				{
					Toast.makeText(ActivityCarrecord.this, "取消预约", 2000).show();
				}
				else
				{
					Intent intent = new Intent(ActivityCarrecord.this,ActivitycarDetails.class);
					intent.putExtra("Carrecord", (Serializable)list.get(position));
					startActivity(intent);
				}
			}
			
		});
	backLayout.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			ActivityCarrecord.this.finish();
		}
		
	});
	}
	
	/**
	 * The list order is the on-screen order. Here the first record ("取消预约") shows a toast, the
	 * third ("已支付：16元") falls through to the details screen, and the fifth ("已取消") opens the
	 * cancellation screen.
	 */
	private List<Carrecord> getList()
	{
		List<Carrecord> listcar = new ArrayList<Carrecord>();
		Carrecord carrecord = new Carrecord();
		carrecord.setName("王师傅");
		carrecord.setPlatenumber("粤BEA67");
		carrecord.setDate1("2012-01-01 12:10");
		carrecord.setPhone("10010");
		carrecord.setAddress("高新园长虹科技大厦科技园12路");
		carrecord.setEndpoint("深圳大剧院");
		carrecord.setDate2("2012-01-01 13:40");
		carrecord.setOrder("取消预约");
		listcar.add(carrecord);
		
		Carrecord carrecord1 = new Carrecord();
		carrecord1.setName("李师傅");
		carrecord1.setPlatenumber("粤CAA67");
		carrecord1.setDate1("2012-01-01 12:10");
		carrecord1.setPhone("10086");
		carrecord1.setAddress("高新园长虹科技大厦科技园12路");
		carrecord1.setEndpoint("深圳大剧院");
		carrecord1.setDate2("2012-01-01 13:40");
		carrecord1.setOrder("已过期");
		listcar.add(carrecord1);
		
		Carrecord carrecord2 = new Carrecord();
		carrecord2.setName("孙师傅");
		carrecord2.setPlatenumber("粤CAA67");
		carrecord2.setDate1("2012-01-01 12:10");
		carrecord2.setPhone("10000");
		carrecord2.setAddress("高新园长虹科技大厦科技园12路");
		carrecord2.setEndpoint("深圳大剧院");
		carrecord2.setDate2("2012-01-01 13:40");
		carrecord2.setOrder("已支付：16元");
		// Only the last three records set a distance; the first two leave km unset.
		carrecord2.setKm("20");
		listcar.add(carrecord2);
		
		Carrecord carrecord3 = new Carrecord();
		carrecord3.setName("刘师傅");
		carrecord3.setPlatenumber("粤CAA67");
		carrecord3.setDate1("2012-01-01 12:10");
		carrecord3.setPhone("10000");
		carrecord3.setAddress("高新园长虹科技大厦科技园12路");
		carrecord3.setEndpoint("深圳大剧院");
		carrecord3.setDate2("2012-01-01 13:40");
		carrecord3.setOrder("待支付");
		carrecord3.setKm("20");
		listcar.add(carrecord3);
		
		Carrecord carrecord4 = new Carrecord();
		carrecord4.setName("刘师傅");
		carrecord4.setPlatenumber("粤CAA67");
		carrecord4.setDate1("2012-01-01 12:10");
		carrecord4.setPhone("10000");
		carrecord4.setAddress("高新园长虹科技大厦科技园12路");
		carrecord4.setEndpoint("深圳大剧院");
		carrecord4.setDate2("2012-01-01 13:40");
		carrecord4.setOrder("已取消");
		carrecord4.setKm("20");
		listcar.add(carrecord4);
		return listcar;
	}
	
   
}
