/*
 * Shows the current passenger's recharge records as a paged list loaded from an HTTP API. A
 * pull-to-refresh, load-more or "more" button action sets the page in pageList and calls refresh,
 * which runs GetDataTask in the background. The task always posts exactly one message to the UI
 * handler: 701 with the parsed records, or 703 on failure. handleMessage appends the records,
 * toggles between the list and the empty layout, and updates the footer button. The isRefreshing
 * and isLoadingMore flags keep a refresh and a load-more from overlapping, and processData clears
 * both when a load ends.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterChongzhiDetail;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.RechargeRecord;
import com.elnevan.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.elnevan.android.taxi.passenger.task.StoreDriversTask;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/*充值明细*/
public class ChongzhiRecordListActivity extends Activity implements Handler.Callback , Constant , PullDownListView.OnRefreshListioner{
	Button leftBtn;
	TextView tvTitle;
	private LinearLayout backLayout;
	/**
	 * Holds one dialog at a time; showWaitDialog and showProgressDialog both assign it, and each
	 * close method dismisses whichever is open and nulls the field.
	 */
	private ProgressDialog dialog = null;
	private Button moreBtn;

	private ListView mListView;
	private PullDownListView listView;
	private AdapterChongzhiDetail adapterChongzhiDetail;
	private LinearLayout nonContentLayout;
	/**
	 * Built in onCreate with this activity as callback on the main thread, so handleMessage runs
	 * on the UI thread even though the background task posts to it.
	 */
	Handler handler;
	MyApp myApp;
	private ProgressBar morePb;
	private View moreView;
	/**
	 * Last thread started for storing or un-storing a driver; a new request interrupts it if it is
	 * still alive.
	 */
	Thread thread;
	/*分页用*/
	private PageList pageList ;
	/*是否正在刷新*/
	private boolean isRefreshing = false;
	/*是否正在加载更多*/
	private boolean isLoadingMore = false;
	
	private GifView loadingGif;
	public Handler getHandler(){
		return handler;
	}
	/**
	 * Rows shared with the adapter; pages are appended to it and it is cleared only by
	 * gotoFirstPage.
	 */
	private List<RechargeRecord> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chongzhi_record_list);
        myApp = (MyApp)ChongzhiRecordListActivity.this.getApplication();
		
        handler = new Handler(this);
        findViews();
        setListeners();
        if(list==null){
			list = new ArrayList<RechargeRecord>();
        }
        adapterChongzhiDetail = new AdapterChongzhiDetail(ChongzhiRecordListActivity.this, list,mListView);
        mListView.setAdapter(adapterChongzhiDetail);
        // Loads the first page; pageList is created by findViews, which must run before this.
        refresh();
	}
	private void refresh(){
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
			// With no network no request is made, but loadFailed still rolls back the page and
			// resets the refresh indicators.
			loadFailed();
		}else{
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute((Void) null);
		}
	}
	private void loadFailed(){
		if(isLoadingMore){
			// onLoadMore advanced the page before requesting, so a failed load steps back; for
			// example page 3 failing returns to 2 and the next load-more asks for 3 again.
			pageList.setCurPage(pageList.getCurPage()-1);
		}
		processData();
	}
	/*初始化控件*/
	private void findViews() {
		loadingGif = (GifView)findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);
		tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText("充值明细");
		
		listView = (PullDownListView)findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout)findViewById(R.id.nonContentLayout);

		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button)moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar)moreView.findViewById(R.id.morePb);
		/*每页加载条数*/
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Page size comes from a string resource, so a non-numeric value throws
		// NumberFormatException here during onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}
	
	public void processData(){
		// 判断是否有数据
		if(list!=null&&list.size()>0){
			//有数据则显示ListView
			mListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		// Only the indicator that was started is completed, then both flags are cleared so the
		// next refresh or load-more is accepted.
		if(isRefreshing){
			//加载完毕后，通知刷新完成
			listView.onRefreshComplete();
		}
		if(isLoadingMore){
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		adapterChongzhiDetail.notifyDataSetChanged();
	}
	/*监听事件*/
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//加载更多数据
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Advances the page without setting isLoadingMore, so loadFailed does not step
				// this page back.
				pageList.setCurPage(pageList.getCurPage()+1);
				refresh();
			}
		});
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 701:
			if(msg.obj!=null){
				// obj is null when the server returned an empty array or empty text; the message
				// is still 701 and the list keeps its rows.
				list.addAll((List<RechargeRecord>)msg.obj);
			}
			processData();
			closeWaitDialog();
			showMoreBtn();
			break;
			/*加载失败*/
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			loadFailed();
			closeWaitDialog();
			break;
		case 708:
			processData();
			break;
		}
		// Returning false reports the message as not handled by the callback, so
		// Handler.handleMessage would also receive it.
		return false;
	}
	/*显示更多,、加载更多按钮*/
	public void showMoreBtn() {
		/*如果当前页已经是最后一页 则不能再加载更多*/
		if((pageList.getCurPage()==pageList.getTotalPage())||(pageList.getTotalPage()==0)){
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		}else{
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}
	/*加载进度框*/
	protected void showWaitDialog(String message) {
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(ChongzhiRecordListActivity.this, null, message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface as) {
				as.dismiss();
				// Cancelling the loading dialog closes the whole screen rather than only the
				// request.
				ChongzhiRecordListActivity.this.finish();
			}
		});
	}
	
	/*关闭加载进度框*/
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/*异步加载上拉等数据*/
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			if(list==null){
				list = new ArrayList<RechargeRecord>();
			}
			
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// Reads the page and size at request time, so the page must be set before execute; for
			// example page 2 with size 10 sends curPage=2&pageSize=10.
			url +="&module=Pocket&action=Custormer_RechargeLists&userId="+passenger.getId()+"&curPage="+pageList.getCurPage()+"&pageSize="+pageList.getRowPerPage();
			
			Log.d("TAXI_PASSENGER", "url:" + url);
			Log.d("TAXI_PASSENGER", "加载页面:" + pageList.getCurPage());
			
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Defaults to the failure code; only a parsed, non-null response switches it to 701.
			msg.what = 703;
			try {
				// BasicResponseHandler throws for status codes of 300 and above, which ends in the
				// 703 path.
				String  response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER","response text------------:"+response);
				if(response!=null){
					response = response.trim();
					if(!response.equals("")){
						// 解析响应数据
						JSONObject obj = new JSONObject(response);
						// getJSONArray throws when RechargeList is missing or not an array; the
						// catch-all below turns that into a 703 failure.
						JSONArray array = obj.getJSONArray("RechargeList");
						if(array!=null&&array.length()>0){
							List<RechargeRecord> records = new ArrayList<RechargeRecord>();
							for(int i=0;array!=null&&array.length()>0&&i<array.length();i++){
								obj = (JSONObject)array.opt(i);
								RechargeRecord rechargeRecord = new RechargeRecord(obj);
								records.add(rechargeRecord);
							}
							msg.obj = records;
						}else{
							if(isLoadingMore){
								// Runs on the background thread, not the UI thread.
								myApp.displayToast("没有更多数据了");
							}
						}
					}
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
			}finally{
				// The finally block runs before every return above, so exactly one message is
				// posted per request whether it succeeded or failed.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 911 comes back from cancelOrder; on RESULT_OK either code reloads from page 1 so
		// the list shows the new state.
		if (requestCode == 911) {
			if (resultCode == RESULT_OK) {
				gotoFirstPage();
			}
		}else if(requestCode==1015){
			if(resultCode==RESULT_OK){
				//刷新到第一页
				gotoFirstPage();
			}
		}
	}
	public void onResume() {
		super.onResume();
	}
	private void gotoFirstPage() {
		// Clearing before page 1 is requested keeps the appended results from duplicating rows
		// already shown.
		list.clear();
		// 刷新到第一页
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}
	@Override
	public void onRefresh() {
		// While a load-more is running, a pull refresh is refused and its indicator closed at
		// once, leaving the page counter alone.
		if(isLoadingMore){
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}else{
			gotoFirstPage();
		}
	}

	@Override
	public void onLoadMore() {
		if(isRefreshing){
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}else{
			// The page is increased before the request; loadFailed undoes it if the request cannot
			// be made or fails.
			pageList.setCurPage(pageList.getCurPage()+1);
			isLoadingMore = true;
			refresh();
		}
	}
	/*取消订单*/
	public void cancelOrder(String orderId){
		Intent i = new Intent(ChongzhiRecordListActivity.this,NoGetOnReasonActivity.class);
		i.putExtra("orderId", orderId);
		startActivityForResult(i, 911);
	}
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(ChongzhiRecordListActivity.this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface as) {
				as.dismiss();
			}
		});
	}
	protected void closeProgressDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/*收藏司机*/
	public void storeDrivers(String driverId) {
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showProgressDialog();
			// 创建请求进行提交操作
			if(thread!=null&&thread.isAlive()){
				thread.interrupt();
			}
			// The task gets this activity, the driver id and a screen tag string.
			thread = new Thread(new StoreDriversTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();
		}
	}
	/*取消收藏司机*/
	public void abolirDriverStore(String driverId) {
		// 创建请求进行提交操作
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));
		}else{
			showProgressDialog();
			if(thread!=null&&thread.isAlive()){
				thread.interrupt();
			}
			thread = new Thread(new AbolirDriverStoreTask(this, driverId, "MyOrderHistoryListActivity"));
			thread.start();
		}
	}
	public void callDriver(String phoneNum) {
		new AlertDialog.Builder(this)
		.setMessage("呼叫"+phoneNum+"？").setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {             
			public void onClick(DialogInterface dialog, int which) {                    
				//为按钮绑定事件                                             
				dialog.dismiss();
				// ACTION_CALL dials directly without the dialer confirming, which needs the
				// CALL_PHONE permission; the AlertDialog above is the only confirmation.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));   
				startActivity(intent);
			}         
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {        
			public void onClick(DialogInterface dialog, int which) {                    
				dialog.dismiss();
			}       
		})
		.create()  
		.show();
	};
}
