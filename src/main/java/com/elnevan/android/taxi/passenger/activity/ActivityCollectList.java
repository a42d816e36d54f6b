/*
 * Shows the current passenger's collected drivers in a list loaded from the HTTP API, and lets the
 * passenger call, reserve or remove each one. onCreate binds the views and listeners, then refresh
 * runs GetDataTask off the main thread, and the task reports back only through a Message posted to
 * handler. handleMessage then updates list, which the adapter was built over, and sets the
 * list/empty views and the "more" footer. The dialog field is shared by showWaitDialog and
 * closeWaitDialog, so every path that opens the wait dialog needs a message case that closes it.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterDriverCollect;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.DeleteCollectTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCollectList extends Activity implements Handler.Callback, Constant {
	private GifView loadingGif;
    /**
     * Created in onCreate with this activity as its Callback, so messages from background work are
     * processed in handleMessage on the main thread.
     */
    Handler handler;
	TextView tvTitle;
	Button leftBtn;
	
	private ListView listView;
	private AdapterDriverCollect adapterDriverCollect;
	private ProgressDialog dialog = null;
	
	private Button moreBtn;
	private ProgressBar morePb;
	private View moreView;
	
	private LinearLayout backLayout;	
	private LinearLayout goCollectLayout;
	private LinearLayout nonContentLayout;	
	MyApp myApp;
	private List<Car> list;
	Thread thread;
	private PageList pageList;
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collect_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		
		findViews();
    	setListeners();
    	refresh();  	
	}
	
  	
	/**
	 * With no network it only shows a toast and starts no task, so no wait dialog is opened that
	 * would need closing.
	 */
	private void refresh(){
    	if (!myApp.isNetworkAvailable()) {
    		myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
  	    }
    }
	
	private void findViews() {
		loadingGif = (GifView) findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.driver_collect_title));
		
		listView = (ListView) findViewById(R.id.listview);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);		
		goCollectLayout = (LinearLayout) findViewById(R.id.goCollectLayout);
		
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		
		// The page size comes from a string resource, so a value that is not an integer makes
		// parseInt throw while the activity is being created.
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
        pageList = new PageList(Integer.parseInt(rowPerPageStr));
        
		// Creates list only when it is absent, so the adapter and the background task share one
		// instance from here on.
		if (list == null) {
			list = new ArrayList<Car>();
		}		
		adapterDriverCollect = new AdapterDriverCollect(this, list, listView);
		listView.setAdapter(adapterDriverCollect);
	}	
	
	/**
	 * Chooses between the list and the empty-state layout from the current size of list, then
	 * tells the adapter to redraw it.
	 */
	private void processData() {
		
		if (list != null && list.size() > 0) {

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            			
            	}

			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);

		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		adapterDriverCollect.notifyDataSetChanged();
	}	
	


	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		finish();
        	}
        });
		
		goCollectLayout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {        		
        		Intent i = new Intent(ActivityCollectList.this, MyOrderHistoryListActivity.class);
    	    	startActivityForResult(i, 1060);
            }
        });
	
		// Advances the page counter before reloading, and swaps the button for the spinner until
		// showMoreBtn restores the footer.
		moreBtn.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
            	morePb.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
                pageList.setCurPage(pageList.getCurPage()+1);
                refresh();
            }
        });		
		
	}

	// handle message
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 701:
			// msg.obj holds the parsed cars, which are appended to what is already shown so that
			// pages accumulate.
			list.addAll((List<Car>) msg.obj);
			processData();
			closeWaitDialog();
			showMoreBtn();
			break;
		case 708:
			processData();
			closeWaitDialog();	
			showMoreBtn();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 201:		
			closeWaitDialog();
			// The list is emptied before refresh so the reloaded entries are not appended after
			// the old ones.
			list.clear();
			refresh();
			break;
			
		case 202:			
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			
			break;		
		case 4003:			
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			
			break;
		case 203:
			myApp.displayToast("取消收藏失败！");
			closeWaitDialog();
			break;
		default:
			break;
		}
		return false;
	}
	
	public void showMoreBtn(){
		// The footer is removed when the last page is reached or there are no pages. For example,
		// with totalPage 3 and curPage 3 it is removed, and with curPage 2 the "more" button shows
		// again.
		if (pageList.getCurPage() == pageList.getTotalPage() || pageList.getTotalPage() ==0) {			
			listView.removeFooterView(moreView);			
			morePb.setVisibility(View.GONE);
		}else{
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showWaitDialog( String title){
		loadingGif.setVisibility(View.VISIBLE);
		// The dialog can be cancelled. Cancelling it closes the whole activity, not just the
		// dialog.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}			
		});
		
	}
	
	protected void closeWaitDialog(){
		loadingGif.setVisibility(View.GONE);
		// The null check and reset let this be called more than once for a single dialog without
		// error.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}		
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 908 is the request code used by reserveCollectDriver. A successful reservation is passed
		// on to this activity's caller as RESULT_OK, and this screen closes.
		if (requestCode == 908) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			}
		} else if (requestCode == 1060) {
			refresh();
		}
	}
    
    public void confirmDeleteDialog(final Car car){
    	new AlertDialog.Builder(this).setTitle("提示").setMessage("确定取消收藏？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialogInterface, int i) {
	    	  deleteCollect(car);
	      }  
	    })  
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int i) {  
	        dialog.dismiss();  
	      }  
	    })  
	    .create().show();
    }
    
    public void callCollectDriver(final Car car){    	
		callDriver(car.getContactMobile());
	}
	
	public void reserveCollectDriver(final Car car){
		Intent intent = new Intent(ActivityCollectList.this, ReserveActivity.class); 
        Bundle bundle = new Bundle();  
        bundle.putSerializable("car", car);
        intent.putExtras(bundle); 
        startActivityForResult(intent, 908); 
	}
	
	/**
	 * A delete thread that is still running is interrupted before a new one starts, so the thread
	 * field only ever tracks the newest DeleteCollectTask.
	 */
	public void deleteCollect(final Car car){
		showWaitDialog("正在提交，请稍后..");	
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
		thread = new Thread(new DeleteCollectTask(this, car));	
		thread.start(); 
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
    
    public void callDriver( final String tel){
		AlertDialog.Builder builder=new AlertDialog.Builder(ActivityCollectList.this);
		builder.setMessage("呼叫"+tel+"？");
        builder.setTitle("提示");
		final String tempTel = tel;
	    builder.setPositiveButton("确认",
	        new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // ACTION_CALL places the call directly instead of opening the dialer, which
	            // Android allows only with the CALL_PHONE permission.
	            Intent intent = new Intent(Intent.ACTION_CALL,
	                Uri.parse("tel:"+tempTel));
        	    startActivity(intent);
	          }
	        });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();	
		      }
		    });
	    builder.create().show();
	}
    
    private class GetDataTask extends
		    AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
    	
    	/**
    	 * The return value is always null. The result is delivered only through the Message sent
    	 * in the finally block.
    	 */
    	@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
    		
    		if (list == null) {
    			list = new ArrayList<Car>();
    		}    		
    		
    		HttpClient httpclient = new DefaultHttpClient();
    		Passenger passenger = myApp.getCurPassenger();
    		
    		String url = getResources().getString(R.string.api_http_url);
    		// The passenger id is appended straight to the base URL from resources. A null current
    		// passenger throws here, outside the try, so no message is sent.
    		url += "__from=android&module=User&action=DriversList&userID="+passenger.getId();
    	   	Log.d("TAXI_PASSENGER", "url:" + url);

    		HttpGet request = new HttpGet(url);
    		Message msg = new Message();
    	    // Starts as the failure code, so any exception, a null body, or an "error",
    	    // "login_error" or empty response all reach handleMessage as 703.
    	    msg.what = 703;
    		try {
    			ResponseHandler<String> responseHandler = new BasicResponseHandler();
    			String response = (String) httpclient.execute(request,responseHandler);
    	    	Log.d("TAXI_PASSENGER", "response text:" + response);
    	    	
    			if (response != null) {
    				response = response.trim();
    				if (response.equals("no_data")) {
    					msg.what = 708;
    					
    				} else if (response.equals("error") || response.equals("login_error") ||  response.equals("")) {
    				} else {	
    					// Each element of "DriversList" becomes a Car tagged "collect", handed to
    					// handleMessage to append to list. A missing key throws and falls to the failure path.
    					List<Car> cars = new ArrayList<Car>();
    					msg.obj = cars;
    					JSONArray array = new JSONObject(response).getJSONArray("DriversList");
    					for (int i = 0; ((array != null) && (array.length() > 0)) && i < (array.length()); i++) {
    						JSONObject obj = (JSONObject) array.opt(i);
    						Car collect = new Car(obj, "collect");
    						cars.add(collect);
    					}
    					msg.what = 701;
    				}
    			}
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			return null;
    		}catch (IOException e) {
    			e.printStackTrace();
    			return null;
    		}catch (Exception e) {
    			e.printStackTrace();
    			return null;	
			} finally {
	    		// Runs even when a catch block has already returned, so the UI always gets exactly
	    		// one message per request that reaches the try block.
	    		handler.sendMessage(msg);
	    	}
    		return null;  
    	}		
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			
		}
	}
    
}
