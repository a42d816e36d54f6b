/*
 * Loads the city list from the URL in a string resource through MyUtil.getCityList and stores it
 * in MyApp, keeping the previous list when null comes back; the context must be an Activity whose
 * application is MyApp.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.City;

import java.util.List;

public class TaskLoadCityList implements Runnable, Constant
{
	Context  mContext;
	MyApp    myApp;
	public  TaskLoadCityList(Context context)
	{
	    mContext = context; 	
	    myApp = (MyApp)((Activity) context).getApplication();
	    Log.d(TAXI_PASSENGER,"Thread TaskLoadCityList started...");
	}
	
	public void run()
	{
		if(Thread.currentThread().isInterrupted())
			return;
		
		String path = mContext.getResources().getString(R.string.url_city);
		List<City> cityList = MyUtil.getCityList(path);
		if(cityList != null) 
			myApp.setCityList(cityList);
	}
}
