/*
 * Shows the current passenger's record list, fetched from the RecordList action of the HTTP API.
 * onCreate calls refresh, which opens a wait dialog and runs GetDataTask. The task turns each JSON
 * entry into a JindouHistory, appends it to the shared list field, and posts 701 on success or 703
 * on failure to the handler. handleMessage then runs on the UI thread, rebuilds the adapter or
 * shows the empty layout, and closes the dialog. pageList and the more button keep a page number
 * that each click advances before calling refresh again.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterJindou;
import com.elnevan.android.taxi.passenger.entity.JindouHistory;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.entity.Passenger;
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

public class JindouHistoryList extends Activity implements Handler.Callback,Constant {
	private GifView loadingGif;
	private AdapterJindou adapterJindou;
	/**
	 * Created by the first GetDataTask run and only ever appended to, so each refresh adds entries
	 * to those already loaded.
	 */
	private List<JindouHistory> list;
	private ListView listView;
	private LinearLayout backLayout;
	private Button moreBtn;
	private View moreView;
	private ProgressBar morePb;
	private LinearLayout nonContentLayout;
	Button leftBtn;
	TextView tvTitle;
	Handler handler;
	Thread thread;
	MyApp myApp;
	/**
	 * Built with the page size from the row_per_page resource; parseInt throws if that string is
	 * not a number, which fails onCreate.
	 */
	private PageList pageList;
	/**
	 * Wait dialog currently on screen, or null after closeWaitDialog.
	 */
	private ProgressDialog dialog = null;

	public Handler getHandler() {
		return handler;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jindou_history_list);
		myApp = (MyApp) getApplication();
		// Created on the UI thread, so the message GetDataTask sends from its worker thread is
		// handled by handleMessage on the UI thread.
		handler = new Handler(this);
		findViews();
		setListeners();
		refresh();
	}

	
	private void refresh() {
		// Without network only a toast appears; no dialog opens and list keeps its current
		// contents.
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
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.jindou_history_title));
		listView = (ListView) findViewById(R.id.listview);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		// Paging footer inflated without a parent; moreBtn and morePb are found inside it.
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}

	private void processData() {
		// A new adapter is built over the whole list on every load. With a null or empty list the
		// list view is hidden and nonContentLayout shown instead.
		if (list != null && list.size() > 0) {
			adapterJindou = new AdapterJindou(this, list,
					listView);
			listView.setAdapter(adapterJindou);
			listView.setVisibility(ListView.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(ListView.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is swapped for its spinner while the next page is requested, so it
				// cannot be tapped again during the request.
				morePb.setVisibility(ProgressBar.VISIBLE);
				moreBtn.setVisibility(Button.GONE);
				// 执行分页
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 701 and 708 both redraw the list. 703 only shows a toast, so any entries already shown
		// stay on screen, and other codes are ignored.
		switch (msg.what) {
		case 708:
		case 701:
			processData();
			closeWaitDialog();
			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		}
		return false;
	}

	/**
	 * 展现或隐藏更多按钮
	 */
	public void showMoreBtn() {
		// Removes the footer on the last page or when there are no pages. For example, at page 2
		// of 2 it goes away, while at page 1 of 3 the button shows again.
		if (pageList.getCurPage() == pageList.getTotalPage()
				|| pageList.getTotalPage() == 0) {
			listView.removeFooterView(moreView);
			morePb.setVisibility(ProgressBar.GONE);
		} else {
			morePb.setVisibility(ProgressBar.GONE);
			moreBtn.setVisibility(Button.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void showWaitDialog(String text) {
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null,text);
		dialog.setCancelable(true);
		// Cancelling the wait dialog also finishes the activity, but the running task still sends
		// its message to handler afterwards.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	protected void closeWaitDialog() {
		// Also hides the loading gif that showWaitDialog made visible.
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 覆写回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 *  消费记录
	 *
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		/**
		 * Runs on a worker thread. msg starts as 703 and becomes 701 only after every entry is
		 * parsed, so an empty body, a missing RecordList key or any exception reports failure.
		 * Entries added before an exception remain in list.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
			if (list == null) {
				list = new ArrayList<JindouHistory>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			Passenger passenger = myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "__from=android&module=KongtouStore&action=RecordList";
			// Parameters are appended directly to the api_http_url resource, so that string must
			// already end where a parameter can follow.
			url += "&userID=" + passenger.getId();// 会员id
			Log.d("TAXI_PASSENGER", "KongtouStore url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					if (!response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						JSONArray array = jsonObj.getJSONArray("RecordList");
						for (int i = 0; array != null && array.length() > 0
								&& i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.opt(i);
							JindouHistory jindouHistory = new JindouHistory(obj);
							list.add(jindouHistory);

						}
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent in finally so every outcome closes the dialog; the connection manager is
				// then shut down to release the client's connections.
				handler.sendMessage(msg);
				httpclient.getConnectionManager().shutdown();
			}
			// Results reach the UI through list and the handler rather than the return value, so
			// onPostExecute receives null.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}
}
