/*
 * Displays one cancelled ride record passed in the starting intent, with a fixed note that the
 * ride was cancelled by agreement with the passenger. Its back area reopens ActivityCarrecord and
 * finishes this screen, so this screen does not stay on the back stack.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Carrecord;

public class Activitycancelreservation extends Activity {
	private Carrecord carrecord;
	private LinearLayout backLayout;
	private TextView name;
	private TextView platenumber;
	private TextView date1;
	private TextView address;
	private TextView endpoint;
	private TextView date2;
	private TextView text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancelreservation);
		
		findview();
		getcarrecord();
		//返回到历史订单
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the history list anew rather than returning to an earlier instance.
				Intent intent = new Intent(Activitycancelreservation.this,ActivityCarrecord.class);
				startActivity(intent);
				Activitycancelreservation.this.finish();
			}
		});
	}
	/**
	 * Field names do not match the view ids, for example name is textView3 and platenumber is
	 * textView2. A layout change must be checked against this mapping.
	 */
	private void findview(){
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		name = (TextView) findViewById(R.id.textView3);
		platenumber = (TextView) findViewById(R.id.textView2);
		date1 = (TextView) findViewById(R.id.tv5);
		address = (TextView) findViewById(R.id.textView7);
		endpoint=  (TextView) findViewById(R.id.textView8);
		date2 = (TextView) findViewById(R.id.textView9);
		text = (TextView) findViewById(R.id.tv11);
	}
	private void getcarrecord(){
		// Requires extras holding a Carrecord under the key "Carrecord". Without extras,
		// getExtras() returns null and this line throws.
		carrecord = (Carrecord) this.getIntent().getExtras().get("Carrecord");
		name.setText(carrecord.getName());
		platenumber.setText(carrecord.getPlatenumber());
		date1.setText(carrecord.getDate1());
		address.setText(carrecord.getAddress());
		endpoint.setText(carrecord.getEndpoint());
		date2.setText(carrecord.getDate2());
		text.setText("已与乘客沟通达成一致，取消打车");
	}
}
