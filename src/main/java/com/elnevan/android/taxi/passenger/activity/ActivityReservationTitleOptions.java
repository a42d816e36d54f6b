/*
 * Shows a small screen with two choices, the others' reservations and the user's own, and returns
 * the choice as a result code: 10 for others and 11 for mine. Each choice has a marker that
 * appears only when the app state reports new items for that list.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class ActivityReservationTitleOptions extends MyBaseActivity implements Constant{

	private RelativeLayout title0;
	private RelativeLayout title1;
	private ImageView imageTitleOthersNewHint;
	private ImageView imageTitleMineNewHint;
	
	private MyApp myApp=null;	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reservation_title_dialog);
		
		myApp=(MyApp)getApplication();
		
		findViews();
		setLisenters();
		
		// Both markers start hidden, so only a list whose flag reports new items gets a visible
		// marker.
		imageTitleMineNewHint.setVisibility(View.GONE);
		imageTitleOthersNewHint.setVisibility(View.GONE);
		if(myApp.isReservationMineHasNew()){
			imageTitleMineNewHint.setVisibility(View.VISIBLE);
		}
		
		if(myApp.isReservationOthersHasNew()){
			imageTitleOthersNewHint.setVisibility(View.VISIBLE);
		}
	}
	
	private void findViews(){
		// title0 is the others container and title1 is the mine container; the result codes set
		// below follow this mapping.
		title0=(RelativeLayout)findViewById(R.id.tv_others_container);
		title1=(RelativeLayout)findViewById(R.id.tv_mine_container);
		imageTitleOthersNewHint=(ImageView)findViewById(R.id.others_new_hint_point);
		imageTitleMineNewHint=(ImageView)findViewById(R.id.mine_new_hint_point);
	}
	
	private void setLisenters(){
		title0.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
				setResult(10);
				finish();
			}
			
		});
		
		title1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				setResult(11);
				finish();
			}
			
		});
	}
	
	
	
}
