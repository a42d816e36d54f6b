/*
 * Fetches the cars around the passenger's current position for HomeActivity on a worker thread.
 * The constructor takes the activity, its application object and a company id from resources, so
 * it must be given a HomeActivity context. run reads the current address from the application and
 * sends one HTTP GET. It turns each CarList entry into a Car, stores the list back on the
 * application and posts to the activity's handler: 4001 when the request and parse finished, 4003
 * otherwise.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCarListTask implements Runnable,Constant {
	private String companyid;
	Context mContext;
	MyApp myApp;
	HomeActivity activity;
	private String phoneNum;
	private String pwd;
	public GetCarListTask(Context mContext) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		this.activity = (HomeActivity)mContext;
		this.companyid = activity.getResources().getString(R.string.companyid);
		Log.d("TAXI_PASSENGER", "Thread GetCarListTask started...");
	}
	
	
	@Override
	public void run() {
		if(!Thread.currentThread().isInterrupted()){
			
			// Without a current address there are no coordinates to query, so nothing is fetched
			// and no message is sent.
			if(myApp.getCurAddressInfo()==null){
				return ;
			}
			
			Message msg = new Message();
			msg.what =4003;
			List<Car> carList = new ArrayList<Car>();
			HttpClient httpclient = new DefaultHttpClient();
			String url = mContext.getResources().getString(R.string.api_http_url);
			
			String longi = myApp.getCurAddressInfo().getLongi();
			String lati = myApp.getCurAddressInfo().getLati();
			
			// Longitude, latitude and company id are appended unencoded to the base URL from
			// resources.
			url +="&module=MapGPS&action=AreaRadiusCar&&radius=500&mapType=1"+"&lng="+longi+"&lat="+lati+"&companyid="+companyid;
			
			
			System.out.println("url:"+url);
			try {
				HttpGet request = new HttpGet(url);
				String result = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + result);
				result = result.trim();
				// Any body containing "error" anywhere keeps code 4003 and leaves the list empty.
				if(result!=null && result.indexOf("error")>-1){
					msg.what = 4003;
				}else{
					JSONObject json= new JSONObject(result);
					if(json.has("CarList")){
						JSONArray array = (JSONArray)json.getJSONArray("CarList");
						System.out.println("array.length=="+array.length());
						for(int i=0;array!=null && array.length()>0 && i< array.length();i++){
							JSONObject jsonCar = (JSONObject)array.opt(i);
							Car car = new Car(jsonCar);
							carList.add(car);
						}
					}
					
					msg.what = 4001;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Because this is in finally, it runs on success or failure: the application
				// receives a list, empty after an error, and the handler gets the message.
				httpclient.getConnectionManager().shutdown();
				myApp.setCurCarList(carList);
				activity.getHandler().sendMessage(msg);
			}

		}
		
	}

}
