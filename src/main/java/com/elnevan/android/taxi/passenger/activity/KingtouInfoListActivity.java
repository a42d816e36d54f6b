/*
 * Loads and shows a grouped list of explanation entries from the KingtouInfo action of the HTTP
 * API. Every onResume clears list and calls refresh, which starts GetDataTask and opens a wait
 * dialog. The task groups the JSON entries by Section into KingtouInfo objects in a local list,
 * assigns that list to the field only after parsing finishes, then posts 701 or 703. handleMessage
 * runs on the UI thread, then either builds an AdapterKingtouInfo or shows a no-records text, and
 * closes the dialog. pageList and the more button keep a page number that each click advances
 * before calling refresh.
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

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterKingtouInfo;
import com.elnevan.android.taxi.passenger.entity.KingtouInfo;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class KingtouInfoListActivity extends Activity implements Handler.Callback,Constant {
	private AdapterKingtouInfo adapterKingtouInfo;
	/**
	 * Replaced as a whole by GetDataTask on success and set to null on each onResume, so it holds
	 * only the latest successful load.
	 */
	private List<KingtouInfo> list;
	/**存放相关说明*/
	HashMap<String, List<String>> map;
	
	private ListView listView;
	private LinearLayout backLayout;
	private Button moreBtn;
	private View moreView;
	private ProgressBar morePb;
	Button leftBtn;
	TextView tvTitle;
	/**
	 * Created in onCreate on the UI thread, so messages from GetDataTask are handled there.
	 */
	Handler handler;
	Thread thread;
	MyApp myApp;
	private PageList pageList;
	private ProgressDialog dialog = null;
	/**
	 * Serves as loading text and, after an empty load, as the no-records message.
	 */
	private TextView tvLoading;
	/**
     * 获取Handler
     */
	public Handler getHandler() {
		return handler;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kingtouinfo_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		findViews();
		// No refresh here, because onResume always follows onCreate and does the first load.
		setListeners();
	}

	/**
	 * 连接网络获取服务器端数据
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			// Starting the task before the dialog is fine: its message is handled on the UI thread
			// only after this method returns, when the dialog already exists.
			new GetDataTask().execute();
			showWaitDialog("正在获取数据…");
		}
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.how_gain_kingdou_title));
		listView = (ListView) findViewById(R.id.listview);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// parseInt throws if the row_per_page resource is not a number, which fails onCreate.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}

	private void processData() {
		if (list != null && list.size() > 0) {
			// A new adapter is built over the grouped list on every successful load.
			adapterKingtouInfo = new AdapterKingtouInfo(this, list,listView);
			listView.setAdapter(adapterKingtouInfo);
			listView.setVisibility(ListView.VISIBLE);
			tvLoading.setVisibility(View.GONE);
		} else {
			listView.setVisibility(ListView.GONE);
			tvLoading.setText("暂无记录。");
			tvLoading.setVisibility(View.VISIBLE);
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
				// Swapping the button for its spinner keeps a second tap from arriving while the
				// next page is requested.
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
		// 701 and 708 redraw; 703 shows a toast and leaves whatever the list view already shows;
		// other codes are ignored.
		switch (msg.what) {
		
		case 701://数据加载成功
		case 708:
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
		// Removes the footer on the last page or when there are no pages. For example, at page 3
		// of 3 it goes away, while at page 1 of 3 the button shows again.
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
		// Closing any earlier dialog first keeps dialog pointing at the only one on screen, since
		// refresh runs again on every resume and every more click.
		closeWaitDialog();
		dialog = ProgressDialog.show(this, null,text);
		dialog.setCancelable(true);
		// Cancelling the wait dialog also finishes the activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}
	protected void closeWaitDialog() {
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
		// Clearing list before refresh means every return to this screen reloads all entries from
		// the server.
		list = null;
		refresh();
		super.onResume();
	}
	/**
	 *  获取服务器端数据
	 *
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		/**
		 * Builds a local list that hides the field, so a failed or partial parse never replaces
		 * the list the screen shows. msg stays 703 unless parsing completes.
		 */
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
			List<KingtouInfo> list = new LinkedList<KingtouInfo>();
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			url += "__from=android&module=KongtouStore&action=KingtouInfo";
			Log.d("TAXI_PASSENGER", "url:" + url );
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
						JSONArray array = jsonObj.getJSONArray("KingtouInfo");
						for (int i = 0; array != null && array.length() > 0
								&& i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.opt(i);
							//解析该条说明内容
							String Section = obj.getString("Section");
							// getString throws when Section, Title or Details is missing, which
							// abandons the whole load with 703.
							String Title = obj.getString("Title");
							String Detail = obj.getString("Details");
							Log.d("TAXI_PASSENGER", " obj:" + obj);
							Log.d("TAXI_PASSENGER", " Title:" + Title);
							Log.d("TAXI_PASSENGER", " Details:" + Detail);
							//遍历已有的说明项
							boolean exist = false;
							// Linear search over the groups seen so far, so sections keep the
							// order of their first appearance. For rows (A,t1,d1), (B,t2,d2),
							// (A,t3,d3) the result is A with title t1 and details [d1,d3], then B
							// with [d2]; the later title t3 is dropped.
							for(KingtouInfo k:list){
								//如果该section已经存在了那么就把这个Detail加入到这个section的DetailList中
								if(Section.equals(k.getSection())){
									exist = true;
									List<String> l = k.getDetailList();
									// Appends in place to the group's detail list, which must be
									// mutable; groups created below use a LinkedList.
									l.add(Detail);									
								}
							}
							//说明该section不存在
							if(!exist){
								KingtouInfo k = new KingtouInfo();
								k.setSection(Section);
								k.setTitle(Title);
								List<String> details = new LinkedList<String>();
								details.add(Detail);
								k.setDetailList(details);
								list.add(k);
							}
						}
						// Assigned on the worker thread just before the message is sent, so
						// handleMessage reads the new list.
						KingtouInfoListActivity.this.list = list;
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
				// Sent in finally so every outcome, success or failure, closes the wait dialog.
				handler.sendMessage(msg);
			}
			// Results reach the UI through the list field and the handler, so the null returned
			// here is what onPostExecute receives.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}
}
