/*
 * Shows the passenger's saved home, company and other addresses and opens EditAddressActivity for
 * each one. setAddressText fills the three text views and the three AddressInfo fields from
 * myApp.getLocalAddress(). Each click handler sends its slot's address, or a new one typed for
 * that slot, under the "address" key with request code 300. When that screen returns RESULT_OK,
 * onActivityResult clears all three slots and rebuilds them from the list. Back sets RESULT_OK for
 * the screen that started this one.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class MyAddressActivity extends MyBaseActivity implements Constant,Callback{

	private Handler handler;
	
	private MyApp myApp;
	
	private TextView tvTitle;
	
	private LinearLayout backLayout,companyLayout,homeLayout,otherLayout;
	private TextView companyText, homeText, otherText;
	
	private AddressInfo homeAddress, companyAddress, otherAddress;
	
	Thread thread;
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address);		
		
		myApp = (MyApp) getApplication();
		
		handler = new Handler(this);
		
		findViews();
		setListeners();
	}	
	
	private void findViews(){
		tvTitle = (TextView)findViewById(R.id.title);		
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		companyLayout = (LinearLayout)findViewById(R.id.companyLayout);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		otherLayout = (LinearLayout) findViewById(R.id.otherLayout);
		
		tvTitle.setText(getResources().getString(R.string.my_address_title));
		
		homeText = (TextView) findViewById(R.id.homeText);
		companyText = (TextView) findViewById(R.id.companyText);
		otherText = (TextView) findViewById(R.id.otherText);
		
		setAddressText();
		
	}	
	
	private void setAddressText(){
		List<AddressInfo> addressList = myApp.getLocalAddress();
		// The list must not be null, and each entry needs a non-null name and type name; an empty
		// list leaves every slot unset.
		for(AddressInfo address : addressList){
			String tempStr = address.getName();
			// Long names are cut for display: a 20-character name keeps its first 12 characters
			// plus "...", 15 characters in all.
			if(tempStr.length() > 12){
				tempStr = tempStr.substring(0,12)+"...";
			}
			// If two entries share a type, the later one overwrites the earlier; any type other
			// than these three is skipped.
			if(address.getTypeName().equals("home")){
				homeText.setText(tempStr);
				homeAddress = address;
			}else if(address.getTypeName().equals("company")){
				companyText.setText(tempStr);
				companyAddress = address;
			}
			else if(address.getTypeName().equals("other")){
				otherText.setText(tempStr);
				otherAddress = address;
				System.out.println("====otherAddress:"+otherAddress.getLati()+" "+otherAddress.getLongi());
			}
		}
	}
    			
	private void setListeners(){
		backLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller's onActivityResult sees RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		homeLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
				// An empty slot gets a new AddressInfo typed for it, kept in the field so later
				// taps reuse the same object.
				if(homeAddress == null){
					homeAddress = new AddressInfo();
					homeAddress.setType("home");
				}
				Bundle b = new Bundle();
				b.putSerializable("address", homeAddress);
				i.putExtras(b);
				// All three slots use request code 300, which is the only code onActivityResult
				// acts on.
				startActivityForResult(i,300); 
			}
		});
		
		companyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
				if(companyAddress == null){
					companyAddress = new AddressInfo();
					companyAddress.setType("company");
				}
				Bundle b = new Bundle();
				b.putSerializable("address", companyAddress);
				i.putExtras(b);
				startActivityForResult(i,300); 
			}
		});
		
		otherLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAddressActivity.this, EditAddressActivity.class);
				if(otherAddress == null){
					otherAddress = new AddressInfo();
					otherAddress.setType("other");
				}
				Bundle b = new Bundle();
				b.putSerializable("address", otherAddress);
				i.putExtras(b);
				startActivityForResult(i,300);				
			}
		});
	}
	
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAXI_PASSENGER", "requestCode=="+requestCode+"|"+"resultCode=="+resultCode);
		if(requestCode == 300 && resultCode== RESULT_OK){
			// Every slot is cleared first, so a type that is no longer in the list ends up blank
			// and null. It no longer keeps its old text or a placeholder made in a click handler.
			homeAddress = null;
			homeText.setText("");
			companyText.setText("");
			companyAddress = null;
			otherText.setText("");
			otherAddress = null;
			setAddressText();
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed for every message; returning false lets the Handler also run its
		// own handleMessage.
		closeProgressDialog();
		switch(msg.what){
		
		}
		return false;
	}
}
