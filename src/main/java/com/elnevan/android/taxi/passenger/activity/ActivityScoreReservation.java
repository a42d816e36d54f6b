/*
 * Shows a driver-rating page for one reservation order. The intent supplies the order id, driver
 * id, time and both addresses, and a background task fetches the driver's details over HTTP.
 * GetDataTask parses a comma-separated reply into shared fields and posts a code to the
 * main-thread handler. The handler closes the wait dialog and then either fills the driver views
 * or shows a toast and finishes. The good, bad and miss buttons record a comment type and open
 * ActivitySubmitComment for a result, and that result decides what this page reports to its own
 * caller.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivityScoreReservation extends MyBaseActivity implements 
		Constant, View.OnClickListener, Handler.Callback{
	private MyApp myApp = null;
	private Button btnReturn;
	private TextView tvTitle;
	private ImageButton btnAddContacts;
	private ImageButton btnCall;

	private TextView tvDriverName;
	private TextView tvCarNumber;
	private TextView tvOrderTime;
	private TextView tvOrderType;
	private TextView tvOrderWait;
	private TextView tvOrderDes;
	private TextView tvSucOrderCount;
	private TextView tvGoodCount;
	private TextView tvBadCount;
	private TextView tvMissCount;
	private Button btnGood;
	private Button btnBad;
	private Button btnMiss;
	
	/**
	 * Fixed label for the order-type row; nothing in this class changes it.
	 */
	private String orderType = "预约";
	
	private Handler handler;
	private int jsonArrayIndex;
	
	private ProgressDialog dialog = null;
	

	
	private JSONObject obj;
	
	private int driverId;
	
	private String orderTime;
	private String orderWait;
	private String orderDes;
	
	private String driverRealName;
	private String phoneNum;
	private String carNumber ;
	private String sucOrderCount;
	private String goodCount;
	private String badCount;
	private String missCount;
	
	/**
	 * Set by onClick to "good", "bad" or "miss" just before it is sent as an extra to the comment
	 * page.
	 */
	private String commentType;
	
	private int orderId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		myApp = (MyApp) getApplication();
		
		handler =new Handler(this); //只传入主线程
		
		// Missing extras default to 0 for the ids and null for the strings; only a zero driver id
		// stops the page.
		orderId = getIntent().getIntExtra("orderId", 0);
		driverId = getIntent().getIntExtra("driver_id", 0);
		orderTime = getIntent().getStringExtra("time");
		orderWait = getIntent().getStringExtra("from_addr");
		orderDes = getIntent().getStringExtra("to_addr");
		
		// Finishes before findViews runs, so no view is looked up and no request is started when
		// no driver was passed.
		if (driverId == 0){
			finish();
			myApp.displayToast("请指定司机！");
			return;
		}
				
		findViews();
		
		setListeners();
		
		// Order rows are filled from the intent data at once, while the driver rows wait for the
		// network reply.
		freshOrderInfo();
		
		// The dialog is shown before the task starts so that handleMessage has a dialog to close;
		// cancelling it finishes the page.
		showWaitDialog();
		new GetDataTask().execute();
	}
	
	private void freshOrderInfo(){
		tvOrderTime.setText(myApp.formatTime3(orderTime));
		tvOrderType.setText(orderType);
		tvOrderWait.setText(orderWait);
		tvOrderDes.setText(orderDes);
	}
	
	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivityScoreReservation.this.finish();
			}
		});		
		
		btnAddContacts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses phoneNum and driverRealName, which are written by GetDataTask; until a
				// reply has been parsed they are still null.
				String tel = phoneNum;

				if (myApp.isExistInContacts(tel)){
					myApp.displayToast("该号码已存在！");
					return;
				}
				else{
					myApp.addContact(tel, driverRealName);
				}
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tel = phoneNum;
				Log.d("TAXI_PASSENGER", "call:"+tel);
				Uri uri = Uri.parse("tel:"+tel);
				// ACTION_CALL places the call directly instead of opening the dialer, and it needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,uri);
				startActivity(intent);
			}
		});
		
		btnGood.setOnClickListener(this);
		btnBad.setOnClickListener(this);
		btnMiss.setOnClickListener(this);
	}

	private void findViews() {
		btnReturn = (Button)findViewById(R.id.btn);
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.score_driver));
		
		btnAddContacts = (ImageButton)findViewById(R.id.btn_add_contacts);
		btnCall = (ImageButton)findViewById(R.id.btn_call);
		
		tvDriverName = (TextView)findViewById(R.id.driver_name);
		tvCarNumber = (TextView)findViewById(R.id.car_number);
		tvOrderTime = (TextView)findViewById(R.id.time);
		tvOrderType = (TextView)findViewById(R.id.type);
		tvOrderWait = (TextView)findViewById(R.id.wait_pos);
		tvOrderDes = (TextView)findViewById(R.id.des_pos);
		tvSucOrderCount = (TextView)findViewById(R.id.suc_num);
		tvGoodCount = (TextView)findViewById(R.id.good_num);
		tvBadCount = (TextView)findViewById(R.id.bad_num);
		tvMissCount= (TextView)findViewById(R.id.miss_num);
		btnGood = (Button)findViewById(R.id.btn_good);
		btnBad = (Button)findViewById(R.id.btn_bad);
		btnMiss= (Button)findViewById(R.id.btn_miss);
	}
	
            
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 matches startSubmitCommentActivity. Result 102 means the comment went
		// through, so result 12 is passed on to this page's caller. Any other result, including
		// backing out, just closes the page.
		if(requestCode==11 ){
			if (resultCode==102){
				setResult(12);
				finish();//评价完成，结束全部评价
			}else{
				finish();//放弃评价
			}
		}	    
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {

		// Only btnGood, btnBad and btnMiss use this listener, so anything other than the first two
		// falls through to "miss".
		Button btnComment = (Button)v;
		if(btnComment==btnGood){
			commentType = "good";
		}else if (btnComment==btnBad){
			commentType = "bad";
		}else{
			commentType = "miss";
		}
		
		startSubmitCommentActivity();
	
	}

	private void startSubmitCommentActivity() {
		Intent i = new Intent(this, ActivitySubmitComment.class);
		i.putExtra("comment_order_id", orderId);
		i.putExtra("comment_type", commentType);
		// The order kind is fixed to "reservation" for every comment started from this page.
		i.putExtra("comment_order_type", "reservation");
		//启动子Activity，并且等待返回结果
		startActivityForResult(i , 11);
	}



	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread because the handler was created there in onCreate; every code,
		// even an unknown one, closes the wait dialog first.
		closeWaitDialog();
		
		switch(msg.what){
		// 701 means a body was received. 702 means an I/O failure. 703 covers everything else,
		// including "error" or "forbidden" bodies and HTTP error statuses.
		case 701:			
			getAndSetDriverInfo();
			break;
		case 702:
			myApp.displayToast("网络不稳定，请稍候再试！");
			finish();
			break;
		case 703:
			myApp.displayToast("获取司机信息失败，请稍候再试！");
			finish();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; that method does
		// nothing here.
		return false;
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
        	
    		HttpClient httpclient = new DefaultHttpClient();
    		
    		String driverDetailUrl =getResources().getString(R.string.driver_detail_url);
    		// Account entry 1 is sent as the phone number, and entry 2 is sent as its MD5 string.
    		driverDetailUrl += "?phone_num="+myApp.getAccount()[1];
    		driverDetailUrl += "&password="+MD5.makeMD5Str(myApp.getAccount()[2]);
    		driverDetailUrl += "&driver_id="+driverId;
    				
    		Log.d("TAXI_PASSENGER", "driver_id:"+driverId);
    		HttpGet request = new HttpGet(driverDetailUrl);
    		
    		Message msg = new Message();
    		// Defaults to 703 so that every early return still reports a failure through the
    		// finally block.
    		msg.what = 703;
    		try{
    			// Execute a request
    			String response = (String) httpclient.execute(request, new BasicResponseHandler());

    			Log.d("TAXI_PASSENGER", "response text:"+response);
    			
    			if (response != null){    				   				
    				response = response.trim();
    				if (response.equals("error") || response.equals("forbidden")){
						return null;
					}
    				
    				// Fields by index are 0 car number, 1 real name, 2 phone, 4 successful orders,
    				// 5 good, 6 bad and 7 miss; index 3 is not read. The fields are assigned only
    				// when exactly eight parts come back.
    				String[] array = response.split(",");
    				if (array.length == 8){
    					phoneNum = array[2];  				
    					driverRealName = array[1];
    				    carNumber = array[0] ;
    				    sucOrderCount = array[4];
    				    goodCount = array[5];
    				    badCount = array[6];
    				    missCount = array[7];
    				}

    				// Set for any non-null body that is not "error" or "forbidden".
    				msg.what = 701;
    			}
    			
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			return null;
    		} catch (IOException e) {
    			e.printStackTrace();
    			// Only I/O failures get the unstable-network message; the finally block still
    			// sends it.
    			msg.what = 702;
    			return null;
    		}catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}finally{
        		// Runs on every path after the catch blocks have chosen the code, so the handler
        		// hears back exactly once per task.
        		handler.sendMessage(msg);
        	}
    		
    		// Returns null on every path. Results reach the UI only through the shared fields and
    		// the handler message, so onPostExecute gets nothing.
    		return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result){
        	super.onPostExecute(result);               
        }
	}

	/**
	 * Reads fields written on the background thread. It is called only for code 701, after the
	 * reply has been handled.
	 */
	private void getAndSetDriverInfo() {
		tvDriverName.setText(driverRealName);
		tvCarNumber.setText(carNumber);
		tvSucOrderCount.setText(sucOrderCount+"");
		tvGoodCount.setText(goodCount+"");
		tvBadCount.setText(badCount+"");
		tvMissCount.setText(missCount+"");	
	}

	protected void showWaitDialog() {

			dialog = ProgressDialog.show(this, null, "正在获取资料，请稍后..");
			// Cancelable so that back dismisses it; onCancel also finishes the activity, while the
			// request may still complete and post its message.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					ActivityScoreReservation.this.finish();
				}			
			});

	}


	protected void closeWaitDialog() {
		// Nulled after dismissing so that repeated calls do nothing.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}	

}
