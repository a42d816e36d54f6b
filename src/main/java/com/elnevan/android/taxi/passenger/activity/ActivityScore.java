/*
 * Shows one finished order from the app's history list, with its driver's details and counts. The
 * passenger can call the driver, save the driver as a contact or rate the trip. onCreate reads the
 * order in getObj, binds the views, attaches listeners and then fills the views, so the fields are
 * loaded before freshOrderInfo runs. A rating button opens ActivitySubmitComment for a result;
 * when that returns 102 this screen returns 12, and otherwise it just closes.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityScore extends MyBaseActivity implements Constant,View.OnClickListener{

	private MyApp myApp = null;
	private Button btnReturn, btnGood, btnBad, btnMiss;
	private TextView tvTitle, tvDriverName, tvCarNumber, tvOrderTime, tvOrderType, tvOrderWait, tvOrderDes;
	private TextView tvSucOrderCount, tvGoodCount, tvBadCount, tvMissCount;
	private ImageButton btnAddContacts, btnCall;
	private String driverRealName, carNumber, phoneNum, orderTime, orderType, orderWait, orderDes;
	private int orderId, sucOrderCount, goodCount, badCount, missCount;
	private JSONObject obj = null;
	/**
	 * Position in the app's history orders array, taken from the jsonArray_index extra; -1 means
	 * the extra is missing.
	 */
	private int jsonArrayIndex;
	private String commentType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		
		myApp=(MyApp)getApplication();
		
		getObj();
		findViews();
		setListeners();
		freshOrderInfo();
	}

	private void freshOrderInfo() {
		tvDriverName.setText(driverRealName);
		tvCarNumber.setText(carNumber);
		tvOrderTime.setText(orderTime);
		// The counts are ints and are turned into strings here, because setText given a bare int
		// reads it as a resource id.
		tvSucOrderCount.setText(sucOrderCount+"");
		tvGoodCount.setText(goodCount+"");
		tvBadCount.setText(badCount+"");
		tvMissCount.setText(missCount+"");
		tvOrderType.setText(orderType);
		tvOrderWait.setText(orderWait);
		tvOrderDes.setText(orderDes);
	}

	private void getObj(){
		boolean flag = false;
		jsonArrayIndex = this.getIntent().getIntExtra("jsonArray_index", -1);
		System.out.println("jsonArrayIndex:"+jsonArrayIndex);
		// A missing index or any JSON error sets flag, which shows a toast and finishes. finish
		// only schedules the close, so onCreate still binds the views and fills them with whatever
		// was read.
		if(jsonArrayIndex==-1){
			flag=true;
		}else{
			try {
				obj=(JSONObject)myApp.getHistoryOrders().opt(jsonArrayIndex);
				// An index past the end makes opt return null, which is not treated as an error:
				// the fields keep their defaults of null strings and zero counts.
				if(obj!=null){
					// 获取订单信息：订单ID、司机姓名、车牌号、下单时间、订单类型、等候位置、目的地
					orderId = obj.getInt("id");
					// The driver object and its realName, carCode and username keys are required;
					// a missing key throws JSONException and takes the error path.
					driverRealName = obj.getJSONObject("driver").getString("realName");
					carNumber = obj.getJSONObject("driver").getString("carCode");
					phoneNum = obj.getJSONObject("driver").getString("username");
					// Each count is taken only when its key exists and is nonzero; otherwise the
					// field keeps its default of 0, so an absent count shows as 0.
					if(obj.getJSONObject("driver").has("sucOrderCount")&&obj.getJSONObject("driver").getInt("sucOrderCount")!=0) {
						sucOrderCount=obj.getJSONObject("driver").getInt("sucOrderCount");
					}
					if(obj.getJSONObject("driver").has("goodCount")&&obj.getJSONObject("driver").getInt("goodCount")!=0) {
						goodCount=obj.getJSONObject("driver").getInt("goodCount");
					}
					if(obj.getJSONObject("driver").has("badCount")&&obj.getJSONObject("driver").getInt("badCount")!=0) {
						badCount=obj.getJSONObject("driver").getInt("badCount");
					}
					if(obj.getJSONObject("driver").has("missCount")&&obj.getJSONObject("driver").getInt("missCount")!=0) {
						missCount=obj.getJSONObject("driver").getInt("missCount");
					}
					
					orderTime = myApp.formatTime(obj.getString("createTime"));
					orderType = myApp.convertOrderTypeCodeToText(obj.getString("type"));
					orderWait = obj.getString("addr");
					// Destination is optional; without it orderDes stays null and the destination
					// view shows nothing.
					if(obj.has("destination")&&obj.getString("destination")!=null) {
						orderDes = obj.getString("destination");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				flag = true;
			}
		}
		if(flag){
			myApp.displayToast("获取订单信息有误，请重试！");
			finish();
		}
	}

	private void setListeners(){
		
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnAddContacts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tel = phoneNum;
				// Checks the contacts first so the same number is not added twice; phoneNum is
				// read when the button is clicked.
				if(myApp.isExistInContacts(tel)){
					myApp.displayToast("该号码已存在！");
				}else{
					myApp.addContact(tel, driverRealName);
				}
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tel = phoneNum;
				Log.d("TAXI_PASSENGER", "call:"+tel);
				Uri uri = Uri.parse("tel:" + tel);  
				// ACTION_CALL places the call directly, without the dialer's confirmation, and
				// Android requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});
		
		btnGood.setOnClickListener(this);
		btnBad.setOnClickListener(this);
		btnMiss.setOnClickListener(this);
	}
	
	private void findViews(){
		btnReturn=(Button)findViewById(R.id.btn);
		
		tvTitle=(TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.score_driver));
		
		btnAddContacts=(ImageButton)findViewById(R.id.btn_add_contacts);
		btnCall=(ImageButton)findViewById(R.id.btn_call);
		
		
		tvDriverName=(TextView)findViewById(R.id.driver_name);
		tvCarNumber=(TextView)findViewById(R.id.car_number);
		tvOrderTime=(TextView)findViewById(R.id.time);
		tvOrderType=(TextView)findViewById(R.id.type);
		tvOrderWait=(TextView)findViewById(R.id.wait_pos);
		tvOrderDes=(TextView)findViewById(R.id.des_pos);
		
		tvSucOrderCount=(TextView)findViewById(R.id.suc_num);
		tvGoodCount=(TextView)findViewById(R.id.good_num);
		tvBadCount=(TextView)findViewById(R.id.bad_num);
		tvMissCount=(TextView)findViewById(R.id.miss_num);
		
		btnGood=(Button)findViewById(R.id.btn_good);
		btnBad=(Button)findViewById(R.id.btn_bad);
		btnMiss=(Button)findViewById(R.id.btn_miss);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies from the comment screen (request 11) are handled: result 102 is passed on
		// as 12, and any other result closes this screen without setting one.
		if (requestCode==11) {
			if(resultCode==102){
				setResult(12);
				finish();
			}else{
				finish();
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
		// Only the three rating buttons use this listener, so any button other than good or bad is
		// the miss button.
		Button btnComment = (Button)v;
		if (btnComment==btnGood) {
			commentType = "good";
		} else if(btnComment==btnBad){
			commentType = "bad";
		}else{
			commentType = "miss";
		}
		startSubmitCommentActivity();
	}
	
	private void startSubmitCommentActivity(){
		Intent i=new Intent(this,ActivitySubmitComment.class);
		i.putExtra("comment_order_id",orderId);
		i.putExtra("comment_type",commentType);
		// The comment is marked as being for an order, with the order id from getObj and the type
		// chosen in onClick.
		i.putExtra("comment_order_type","order");
		startActivityForResult(i,11);
	}
	
}
