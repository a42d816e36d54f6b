/*
 * Shows the passenger's credits and the list of materials that can be exchanged for them. onCreate
 * finds the views and calls refresh, which shows the loading GIF and wait dialog and starts
 * GetDataTask. The task appends parsed Material entries to the shared list on a worker thread,
 * then posts 701 or 703. handleMessage runs on the main thread and calls processData, which either
 * binds an AdapterMaterial or shows the empty layout. lookDetail opens the detail screen for a
 * result and refreshes the credit text when it returns RESULT_OK. deleteCollect runs
 * DeleteCollectTask on its own thread.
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
import com.elnevan.android.taxi.passenger.adapter.AdapterMaterial;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Material;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表
 * 
 */

public class MaterialListActivity extends Activity implements Handler.Callback, Constant {

	/**
	 * Request code for the detail screen; onActivityResult updates the credit text only for
	 * replies that carry it.
	 */
	private static final int REQUEST = 1376;

	private ProgressDialog dialog = null;

	MyApp myApp;
	Handler handler;
	Button leftBtn;
	TextView creditTv;
	private LinearLayout backLayout;
	private LinearLayout nonContentLayout;
	private LinearLayout jindouInfoLayout;
	private LinearLayout jindouHistoryLayout;
	TextView tvTitle;
	Thread thread;
	private ListView listView;
	private Button moreBtn;
	private View moreView;
	private ProgressBar morePb;
	private AdapterMaterial adapterMaterial;
	/**
	 * Built in findViews with the page size from the row_per_page resource; the more button
	 * advances its current page.
	 */
	private PageList pageList;
	private GifView loadingGif;
	
	/*
	 * 
	 * 传递消息处理类
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_list);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		findViews();
		setListeners();
		refresh();
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// The list is created only when it is null, so each successful fetch adds to the
			// entries already there. Two fetches of 3 items without a reset hold 6 entries, and
			// code 4001 sets the list to null first so the reload starts empty.
			if (list == null) {
				list = new ArrayList<Material>();
			}
			System.out.println("list2=="+list);

			// 发送请求
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// The URL is the base string from resources with the fixed suffix
			// "&module=KongtouStore&action=MaterialList" added.
			url += new StringBuilder("&module=KongtouStore&action=MaterialList").toString();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			String response = null;
			Message msg = new Message();
			msg.what = 703;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					// getJSONArray throws if the "MaterialList" key is missing; the general catch
					// then handles it, so 703 is still sent.
					JSONArray array = jsonObj.getJSONArray("MaterialList");

					// An empty array adds nothing but still leads to 701, so processData then
					// shows the empty layout.
					for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.opt(i);
						Material material = new Material(obj);
						System.out.println("material=="+material);
						System.out.println("list=="+list);
						list.add(material);
					}
					msg.what = 701;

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
				// Both steps are in finally, so the connection manager is shut down and the
				// message is sent on success and on each catch path alike.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

		}
	}

	private List<Material> list;

	private void refresh() {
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
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(this.getResources().getString(R.string.taxi_credit));
		creditTv = (TextView) findViewById(R.id.credit);
		// The credit text is filled only for a logged-in passenger; otherwise it keeps whatever
		// the layout sets.
		if(myApp.isLogin()){
			creditTv.setText(myApp.getCurPassenger().getCredits());
		}
		listView = (ListView) findViewById(R.id.listview);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);
		jindouInfoLayout = (LinearLayout) findViewById(R.id.jindouInfoLayout);
		jindouHistoryLayout = (LinearLayout) findViewById(R.id.jindouHistoryLayout);
		
		// This footer holds the more button and its progress bar, and showMoreBtn switches between
		// them.
		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// parseInt throws if the resource string is not a whole number.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));

	}

	private void processData() {
		// On every call the adapter is rebuilt from the whole list, and a null or empty list swaps
		// the list view for nonContentLayout.
		if (list != null && list.size() > 0) {
			adapterMaterial = new AdapterMaterial(this, list,listView);
			listView.setAdapter(adapterMaterial);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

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
				
				Intent intent = new Intent(MaterialListActivity.this,KingtouInfoListActivity.class);
				startActivity(intent);
			}
		});
		
		jindouHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialListActivity.this,JindouHistoryList.class);
				startActivity(intent);
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// The next page is requested by advancing the page counter before refresh; the
				// progress bar replaces the button until showMoreBtn runs.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 201:
			myApp.displayToast("取消成功！");
			processData();
			closeWaitDialog();

			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 203:
			myApp.displayToast("取消失败，请稍候再试！");
			closeWaitDialog();
			break;

		case 701:
			processData();
			closeWaitDialog();
			break;
		case 708:
			processData();
			closeWaitDialog();
			// Only code 708 restores the paging footer; 701 leaves it as it is.
			showMoreBtn();

			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 4001:
			closeWaitDialog();
			list = null;
			refresh();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		}

		return false;
	}

	public void showMoreBtn() {
		// On the last page or with zero pages the footer is removed. For example, page 3 of 3
		// removes it, while page 2 of 3 shows the button again.
		if (pageList.getCurPage() == pageList.getTotalPage() || pageList.getTotalPage() == 0) {
			listView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示等待对话框
	 */
	protected void showWaitDialog(String title) {
		// The loading GIF is shown with the progress dialog, and closeWaitDialog hides both
		// together.
		loadingGif.setVisibility(View.VISIBLE);
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * 关闭等待对话框
	 */
	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The credit text is re-read only while the passenger is still logged in, since
		// getCurPassenger supplies the value.
		if (requestCode == REQUEST && resultCode == RESULT_OK && myApp.isLogin()) {
			creditTv.setText(myApp.getCurPassenger().getCredits());
		}
	}

	public void lookDetail(Material material) {
		Intent intent = new Intent(this, MaterialDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("material", material);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST);
	}

	public void deleteCollect(Car car) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在提交，请稍后..");
			// 启动线程提交，关闭请求对话框
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}

			thread = new Thread(new DeleteCollectTask(this, car));
			thread.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
