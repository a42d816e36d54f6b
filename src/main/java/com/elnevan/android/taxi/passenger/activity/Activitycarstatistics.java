/*
 * Shows the current passenger's ride statistics for one chosen year, or for all years, fetched
 * from the server. findViews labels three year tabs with the current year and the two years before
 * it, then loads the current year. refresh stores selectYear, opens a wait dialog and starts
 * GetDataTask. The task fills the shared list from the response and always posts a message to
 * handler, so handleMessage runs on the UI thread. There it either renders through processData or
 * shows a failure toast, and it closes the dialog in both cases. The header toggle switches
 * modelData between "month" (year tabs shown) and "year" (tabs hidden, "ALL" queried).
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.Adaptestatisticslist;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.Statistics;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 乘车统计页面
 * 
 */
public class Activitycarstatistics extends MyBaseActivity implements Handler.Callback {

	private TextView tvLoading;
	
	private LinearLayout backLayout;
	private LinearLayout nonContentLayout;
	
	MyApp myApp;
	ListView listView;
	/**
	 * Shared by both threads. GetDataTask replaces it with a new list at the start of each fetch
	 * and fills it, and processData binds it later on the UI thread. The click handlers set it to
	 * null before each refresh.
	 */
	private List<Statistics> list;
	private Adaptestatisticslist listViewAdapter;
	/**
	 * 等待框
	 */
	private ProgressDialog dialog = null;
	Handler handler;
	private TextView tvyears;
	private LinearLayout layoutyears;
	private LinearLayout layout;
	private LinearLayout firstYearLayout;
	private LinearLayout secondYearLayout;
	private LinearLayout thirdYearLayout;
	private TextView firstYearText;
	private TextView secondYearText;
	private TextView thirdYearText;
	
	/**
	 * These three values are overwritten in findViews before any request or comparison reads them.
	 */
	private String firstYear="2012";
	private String secondYear="2013";
	private String thridYear="2014";
	final int RIGHT = 0;
	final int LEFT = 1;
	/**
	 * Holds "month" or "year". The layoutyears toggle flips it, and processData reads it to choose
	 * the header text and whether the year tabs are visible.
	 */
	private String modelData="month";
	/**
	 * Assigned only in refresh, before the task starts. It is sent as yearTime and compared with
	 * the tab years in processData.
	 */
	private String selectYear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carstatistics);
		findViews();
		setListeners();
	}
	
	@SuppressWarnings("deprecation")
	public void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		tvyears = (TextView) findViewById(R.id.tvyears);
		layoutyears = (LinearLayout) findViewById(R.id.layoutyears);
		
		listView = (ListView) findViewById(R.id.listview);
		layout=(LinearLayout) findViewById(R.id.layoutyear);
		
		
		firstYearLayout=(LinearLayout) findViewById(R.id.firstYearLayout);
		secondYearLayout=(LinearLayout) findViewById(R.id.secondYearLayout);
		thirdYearLayout=(LinearLayout) findViewById(R.id.thirdYearLayout);
		
		firstYearText=(TextView) findViewById(R.id.firstYearText);
		secondYearText=(TextView) findViewById(R.id.secondYearText);
		thirdYearText=(TextView) findViewById(R.id.thirdYearText);
		// If the current year is Y, the tabs read Y-2, Y-1 and Y from first to third, and the
		// first fetch below is for Y.
		Calendar dat=Calendar.getInstance();     
		thridYear=dat.get(Calendar.YEAR)+"";
		thirdYearText.setText(thridYear+"年");
		secondYear=(dat.get(Calendar.YEAR)-1)+"";
		secondYearText.setText(secondYear+"年");
		firstYear=(dat.get(Calendar.YEAR)-2)+"";
		firstYearText.setText(firstYear+"年");
		// The first load starts here, before setListeners has wired the tabs.
		refresh(thridYear);
	}
	
	/**
	 * Runs only from handleMessage, after the task has finished filling list. In month mode it
	 * highlights the tab whose year equals selectYear. A value such as "ALL" matches no tab and
	 * leaves the colours unchanged.
	 */
	private void processData() {
		if(modelData.equals("month")){
			tvyears.setText("按月份");
			layout.setVisibility(View.VISIBLE);
			if(selectYear.equals(firstYear)){
				((LinearLayout) firstYearLayout)
				.setBackgroundResource(R.color.tabBgColorSelected);
				((LinearLayout) secondYearLayout)
				.setBackgroundResource(R.color.gray_color);
				((LinearLayout) thirdYearLayout)
				.setBackgroundResource(R.color.gray_color);
			}else if(selectYear.equals(secondYear)){
				((LinearLayout) firstYearLayout)
				.setBackgroundResource(R.color.gray_color);
				((LinearLayout) secondYearLayout)
				.setBackgroundResource(R.color.tabBgColorSelected);
				((LinearLayout) thirdYearLayout)
				.setBackgroundResource(R.color.gray_color);
			}else if(selectYear.equals(thridYear)){
				((LinearLayout) firstYearLayout)
				.setBackgroundResource(R.color.gray_color);
				((LinearLayout) secondYearLayout)
				.setBackgroundResource(R.color.gray_color);
				((LinearLayout) thirdYearLayout)
				.setBackgroundResource(R.color.tabBgColorSelected);
			}	
		}else{
			tvyears.setText("按年份");
			layout.setVisibility(View.GONE);
		}
		
		// A null or empty list hides the ListView and shows the empty-content layout. Otherwise a
		// new adapter is built on every call.
		if (list == null || list.size() <= 0) {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		} else {
			listViewAdapter = new Adaptestatisticslist(this, list,
					listView);
			listView.setAdapter(listViewAdapter);
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Both 701 and 708 render the data. 703 is the code GetDataTask starts with, and it ends
		// up here on failure. Returning false lets the Handler's own handleMessage run as well.
		switch (msg.what) {
		case 701:
		case 708:
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Setting the field to null makes a second call a no-op.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}


	@SuppressWarnings("unchecked")
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... params) {

			list = new ArrayList<Statistics>();
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();

			String url = getResources().getString(R.string.api_http_url);
			// Example: for passenger id 5 in month mode the query ends with
			// userID=5&yearTime=2023, where the year is the selected tab. In year mode it ends
			// with yearTime=ALL.
			url += "&module=Order&action=GetYearHistoryOrder&userID="+passenger.getId()
					+"&yearTime="+selectYear;
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// Starts as the failure code. It becomes 701 only once a non-empty trimmed body has
			// been read.
			msg.what = 703;
			System.out.println("地址"+url);
			String response;
			try {
				response = httpclient.execute(request,
						new BasicResponseHandler());
				if (response != null) {
					response = response.trim();
					System.out.println("测试response是否有数据"+response);
					if (!response.equals("")) {
						// A body containing "error" is not parsed. msg.what still becomes 701, so
						// processData shows the empty-content layout.
						if(!response.contains("error")){
							JSONObject object = new JSONObject(response);
							JSONArray jsonArray = object
									.getJSONArray("TimeOrderList");
							if (jsonArray != null) {
								Statistics statistics;
								for (int i = 0, len = jsonArray.length(); i < len; i++) {
									// Each element of TimeOrderList becomes one Statistics object,
									// appended in array order.
									JSONObject obj = (JSONObject) jsonArray
											.opt(i);
									statistics = new Statistics(obj);
									list.add(statistics);
								}
							}	
						}	
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs after success and after every caught exception, so the wait dialog is
				// always closed. After an exception msg.what is still 703, which produces the
				// toast.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
			super.onPostExecute(result);
		}
	}

	
	
	protected void showWaitDialog(String title) {
		// Cancelling the dialog (for example with the back key) finishes the whole activity, not
		// just the load.
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Activitycarstatistics.this.finish();
			}
		});
	}
	private void setListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activitycarstatistics.this.finish();
			}

		});
		
		firstYearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("=====select year:"+firstYear);
				list=null;
				refresh(firstYear);
			}

		});
		
		secondYearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("=====select year:"+secondYear);
				list=null;
				refresh(secondYear);
			}

		});
		
		thirdYearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("=====select year:"+thridYear);
				list=null;
				refresh(thridYear);
			}

		});
		
		layoutyears.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before modelData flips, so the mode never changes without
				// a matching fetch.
				if (!myApp.isNetworkAvailable()) {
					myApp.displayToast(getResources().getString(R.string.no_network));
					return;
				}
				if(modelData.equals("year")){
					modelData="month";
					list=null;
					// Returning to month mode loads secondYear, the year before the current one,
					// and highlights that tab.
					refresh(secondYear);
				}else{
					modelData="year";
					list=null;
					refresh("ALL");
				}
			}
		});
	}
	
	/**
	 * When offline, only a toast is shown: selectYear, the list and the dialog are left unchanged.
	 */
	private void refresh(String year) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			selectYear=year;
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}
	   
}
