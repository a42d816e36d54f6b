/*
 * Shows the passenger's list of taxi coupons fetched from the server and hands a tapped coupon
 * back to the calling activity. onCreate wires the views and calls refresh, which shows a wait
 * dialog and runs GetDataTask off the main thread. The task fills the shared list field and sends
 * a result code to the handler, and handleMessage then runs on the main thread to rebuild the
 * adapter through processData and close the dialog. A coupon passed in under the "coupons" extra
 * marks the current selection and, when present, limits the fetched list to coupons whose status
 * is "0".
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.elnevan.android.taxi.passenger.adapter.AdapterCoupons;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Coupons;
import com.elnevan.android.taxi.passenger.entity.PageList;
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

public class TicketListActivity extends Activity  implements Handler.Callback,Constant{
	private AdapterCoupons adapterMaterial;
	private ListView listView;
	MyApp myApp;
	private LinearLayout backLayout;
	private LinearLayout nonContentLayout;
	TextView tvTitle;
	Button leftBtn;
	private View moreView;
	private Button moreBtn;
	private ProgressBar morePb;
	private GifView loadingGif;
	private LinearLayout jindouInfoLayout,jindouHistoryLayout;
	TextView creditTv;
	Thread thread;
	Handler handler;
	/**
	 * Set from the incoming extra and again on each tap; passed to every new AdapterCoupons, and
	 * while non-null it turns on the status filter in doInBackground.
	 */
	Coupons selectCoupons;//选中的代金券
	public Handler getHandler() {
		return handler;
	}
	private ProgressDialog dialog = null;
	private PageList pageList;

	/**
	 * Shared by the background task, which creates it lazily and appends to it, and the UI thread,
	 * which reads it; it is only reset when handleMessage gets code 4001.
	 */
	private List<Coupons> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_list);
		myApp = (MyApp) getApplication();
		// A Handler built with this callback on the main thread runs handleMessage there, so
		// messages sent from GetDataTask can safely touch views.
		handler=new Handler(this);
		findViews();
		setListeners();
		refresh();
	}

	
	/**
	 * 刷新
	 */
	private void refresh() {
		// Without a network only a toast is shown and no dialog opens, so nothing is left waiting
		// for a handler message.
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}
	
	private void findViews() {
		loadingGif=(GifView)findViewById(R.id.loadingGif);
        loadingGif.setGifImage(R.drawable.loading);
		tvTitle=(TextView)findViewById(R.id.title);
		tvTitle.setText("打车券");
		creditTv=(TextView)findViewById(R.id.credit);
		if(myApp.isLogin()){
			creditTv.setText(myApp.getCurPassenger().getCredits());
		}
		listView=(ListView)findViewById(R.id.listview);
		backLayout=(LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout=(LinearLayout)findViewById(R.id.nonContentLayout);
		
		jindouInfoLayout=(LinearLayout)findViewById(R.id.jindouInfoLayout);
		jindouHistoryLayout=(LinearLayout)findViewById(R.id.jindouHistoryLayout);
		
		
		moreView=getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn=(Button)moreView.findViewById(R.id.moreBtn);
		morePb=(ProgressBar)moreView.findViewById(R.id.morePb);
		
		String rowPerPageStr = this.getResources()
				.getString(R.string.row_per_page);
		// Page size comes from a string resource; Integer.parseInt throws NumberFormatException if
		// that string is not a plain integer.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		

		// 获取上一个activity传过来的数据
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			Object obj=b.get("coupons");
			if(obj!=null){
				selectCoupons=(Coupons)obj;
				System.out.println("select couponse price:"+selectCoupons.getDenomination());
			}
		}
	}
	
	private void processData() {
		// A null or empty list hides the ListView and shows nonContentLayout instead.
		if (list != null && list.size() > 0) {
			adapterMaterial = new AdapterCoupons(this, list, listView,selectCoupons);
			listView.setAdapter(adapterMaterial);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Log.d("TAXI_PASSENGER", "position==" + position);
					// position indexes straight into list, since the adapter is built from that
					// same list.
					Coupons coupons = list.get(position);
					selectCoupons=coupons;
					listItemSelect();
					
					//屏幕跳转
					Intent i=new Intent();
					i.putExtra("coupons", coupons);
					// RESULT_OK plus the coupon extra lets the caller read the choice in its
					// onActivityResult before this screen closes.
					TicketListActivity.this.setResult(RESULT_OK, i);
					finish();

				}
			});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);

		}
	}
	
	private void setListeners() {
		jindouInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TicketListActivity.this,
						KingtouInfoListActivity.class);
				TicketListActivity.this
						.startActivity(intent);
			}
		});
		jindouHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						TicketListActivity.this, JindouHistoryList.class);
				TicketListActivity.this.startActivity(intent);
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// The next page number is stored first, so pageList already holds it when the new
				// fetch's result reaches showMoreBtn.
				pageList.setCurPage(pageList.getCurPage()+1);
				refresh();
			}
			
		});
	
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Codes 701 (loaded) and 703 (failed) come from GetDataTask; 708 also updates the footer;
		// the rest arrive from elsewhere. Returning false leaves the message unhandled for any
		// other callback.
		switch (msg.what) {
	
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4001:
			closeWaitDialog();
			// Nulling the list makes doInBackground create a fresh one instead of appending the
			// same coupons a second time.
			list=null;
			refresh();//刷新优惠券列表
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
		
			break;
		case 708:
			processData();
			closeWaitDialog();
			showMoreBtn();
			break;
		case 701:
			processData();
			closeWaitDialog();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 201:
			myApp.displayToast("取消成功！");
			 processData();
			 closeWaitDialog();
			break;
		}
		return false;
	}
	public void showMoreBtn(){
		// The footer is removed on the last page or when there are no pages, e.g. curPage 3 of
		// totalPage 3; on page 1 of 3 the more button shows again.
		if(pageList.getCurPage()==pageList.getTotalPage() ||  pageList.getTotalPage()==0){
			listView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
			

		}else{
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	protected void showWaitDialog(String msg) {
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null, msg);
		// Cancelling the dialog with back finishes the whole activity, so leaving a slow load
		// closes this screen.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();  
				TicketListActivity.this.finish();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		// The null check and reset let this be called more than once without dismissing a stale
		// dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is the value of RESULT_OK; only request code 1376 with success reloads the displayed
		// credits.
		if(requestCode==1376 && resultCode==-1){
			if(myApp.isLogin()){
				creditTv.setText(myApp.getCurPassenger().getCredits());
			}
		}
	}
	
	// 列表项选择
	public void listItemSelect() {
		// A new adapter is built so the changed selectCoupons is passed in for marking.
		adapterMaterial = new AdapterCoupons(this, list, listView,selectCoupons);
		listView.setAdapter(adapterMaterial);
		adapterMaterial.notifyDataSetChanged();
	}
	
	

	
	/**删除收藏
	 * @param car
	 */
	public void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");
			// Only one worker thread is kept in the field; an older live one is interrupted before
			// the new one starts.
			if (thread != null && thread.isAlive())
				thread.interrupt();
			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}
	
	
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		

		public GetDataTask() {
			super();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Created here on the background thread if absent; an existing list is appended to,
			// not cleared.
			if(list==null)
				list=new ArrayList<Coupons>();
			System.out.println("list2=="+String.valueOf(list));

			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
				// The request needs a current passenger; the id is appended as a query parameter
				// to the configured base URL.
				url += "&module=User&action=ReturnCouponsList&userId="+myApp.getCurPassenger().getId();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			
			Message msg = new Message();
			// The message starts as failure code 703, so an exception or a null response still
			// reports failure.
			msg.what = 703;
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(request, responseHandler);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					// 解析文件，初始化list列表数据
					response = response.trim();
					JSONObject datasObj = new JSONObject(response);
					JSONArray array = datasObj.getJSONArray("dataList");
					System.out.println("array.count=="+array.length());
					// The extra checks make an empty dataList skip the loop; getJSONArray itself
					// throws if the key is missing, which the catch turns into code 703.
					for (int i = 0; array != null && array.length() > 0
							&& i < array.length(); i++) {

						JSONObject obj = (JSONObject) array.opt(i);
						Coupons coupons = new Coupons(obj);
						System.out.println("coupons=="+coupons);
						System.out.println("list=="+String.valueOf(list));
						if(selectCoupons!=null){//选择过优惠券，判断是否是未使用状态
							// With a coupon already chosen, only coupons whose status equals "0"
							// are kept; otherwise every parsed coupon is added.
							if(coupons.getStatus().equals("0")){
								list.add(coupons);
							}
						}else{//没选择过优惠券，直接加入列表
							list.add(coupons);
						}
						
					}
					
					// Success is marked only after the whole array has parsed without an
					// exception.
					msg.what = 701;
					
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block runs even after the catch blocks return, so exactly one
				// message is sent per fetch and the client is always shut down.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
