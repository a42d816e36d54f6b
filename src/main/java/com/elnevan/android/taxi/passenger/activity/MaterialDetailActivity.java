/*
 * Loads one material's detail from the HTTP API and shows its text and picture, then lets the
 * passenger exchange credits for it. onCreate reads the "material" extra, and refresh starts
 * GetDataTask while a wait dialog is showing. The task fills materialDetail on a background thread
 * and posts code 701 or 703 to the handler. handleMessage runs on the main thread, where it calls
 * processData and closes the dialog. The exchange button either shows a notice dialog or opens
 * ExchangeCreditActivity for a result, and a successful exchange closes this screen with
 * RESULT_OK.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterMaterial;
import com.elnevan.android.taxi.passenger.entity.Material;
import com.elnevan.android.taxi.passenger.entity.MaterialDetail;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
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
import org.json.JSONObject;

/**
 * 商品明细
 * 
 */

public class MaterialDetailActivity extends Activity implements Handler.Callback, Constant {
	/**
	 * Request code that lets onActivityResult recognise the reply from ExchangeCreditActivity.
	 */
	private static final int EXCHANGE_CREDIT_REQUEST = 161;

	private ProgressDialog dialog = null;
	/**
	 * Written by GetDataTask on its worker thread, then read by processData once message 701
	 * arrives, and passed to the exchange screen.
	 */
	MaterialDetail materialDetail = null;

	MyApp myApp;
	public ImageView imageView; // 吉买图片
	Handler handler;
	Button leftBtn;
	Material material;
	private LinearLayout backLayout;
	private LinearLayout duihuanLayout;
	TextView tvTitle;
	TextView detailTxt;
	Thread thread;
	private ListView listView;
	private Button moreBtn;
	private View moreView;
	private ProgressBar morePb;
	private AdapterMaterial adapterMaterial;
	private PageList pageList;
	private TextView tvLoading;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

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
		setContentView(R.layout.material_detail);
		myApp = (MyApp) getApplication();
		// The handler is created on the main thread with this activity as its callback, so
		// messages sent from the task's worker thread run handleMessage on the UI thread.
		handler = new Handler(this);
		// The caller must supply this Serializable extra, because its ID builds the request URL
		// and its amount is checked against the passenger's credits.
		material = (Material) getIntent().getSerializableExtra("material");

		findViews();
		setListeners();
		refresh();
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			if (list == null) {
				list = new ArrayList<Material>();
			}

			// 发送请求
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			String url = getResources().getString(R.string.api_http_url);
			// The URL is the base string from resources followed by the query, so material ID 12
			// ends the URL with "action=MaterialDetail&materialID=12".
			url += new StringBuilder("__from=android&module=KongtouStore&action=MaterialDetail&materialID=")
					.append(material.getMaterialID()).toString();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			String response = null;
			Message msg = new Message();
			// The code starts as 703 (failure) and becomes 701 only after the response parses into
			// materialDetail, so any exception reports a failure.
			msg.what = 703;
			try {
				response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					JSONObject jsonObj = new JSONObject(response);
					materialDetail = new MaterialDetail(jsonObj);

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
				// Because the send sits in finally, it also runs on the catch paths that return
				// null, so handleMessage always gets a code that closes the wait dialog.
				handler.sendMessage(msg);
			}

			// The return value is not used, since onPostExecute ignores it; results reach the UI
			// only through the handler message.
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
			// The dialog is shown after the task starts, yet it still exists before the task's
			// message is handled, because the main thread handles that message only after this
			// method returns.
			new GetDataTask().execute();

			showWaitDialog("正在获取数据…");
		}
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(this.getResources().getString(R.string.duihuan));

		detailTxt = (TextView) findViewById(R.id.detailTxt);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		duihuanLayout = (LinearLayout) findViewById(R.id.duihuanLayout);
		imageView = (ImageView) findViewById(R.id.imageView);

	}

	private void processData() {

		// This is reached only from handleMessage codes that follow a fetch, such as 701 once
		// materialDetail is set.
		detailTxt.setText(materialDetail.getMaterialDetails());

		loadImage(imageView, materialDetail.getMaterialPhoto(), R.drawable.btn_orange_2_disabled);

	}

	private void loadImage(final ImageView imageView, String imageUrl, final int id) {
		try {
			imageView.setTag(imageUrl);

			// The loader may return a drawable right away, which is used at once; otherwise the
			// placeholder id is shown until the callback supplies the image, or supplies null and
			// leaves the placeholder.
			Drawable cacheImage = loader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					} else {
						imageView.setImageResource(id);
					}
				}
			});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} else {
				imageView.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		duihuanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Both strings are compared as integers, and only a strictly greater amount blocks
				// the exchange: an amount of 500 against 300 credits shows the notice, while 300
				// against 300 proceeds.
				if(Integer.parseInt(material.getKingtouAmount())>Integer.parseInt(myApp.getCurPassenger().getCredits())){
					showDialog();
				}else{
					Intent intent = new Intent(MaterialDetailActivity.this, ExchangeCreditActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("materialDetail", materialDetail);
					intent.putExtras(b);
					startActivityForResult(intent, EXCHANGE_CREDIT_REQUEST);
				}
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

			break;
		case 703:
			myApp.displayToast("加载数据失败，请稍候再试！");
			closeWaitDialog();
			break;
		case 4001:
			closeWaitDialog();
			// Clearing the list before refresh makes the next fetch start from an empty list.
			list = null;
			refresh();
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well, and this plain Handler
		// adds nothing there.
		return false;
	}

	/**
	 * 显示等待对话框
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		// Cancelling the wait dialog, for example with the back key, finishes the whole activity
		// instead of leaving the screen without data.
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
		// The null check makes repeat calls harmless, and resetting the field marks that no dialog
		// is open.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful exchange is passed back as RESULT_OK to the screen that started this one;
		// MaterialListActivity then updates its credit text.
		if (requestCode == EXCHANGE_CREDIT_REQUEST && resultCode == RESULT_OK) {
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onResume() {
		list = null;
		super.onResume();
	}

	/**
	 * Inflates the notice layout into an AlertDialog with no extra padding, and its confirm area
	 * only dismisses the dialog.
	 */
	public void showDialog(){
		LayoutInflater layoutInflater = this.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View menuView = layoutInflater.inflate(R.layout.jindou_dialog, null);
		LinearLayout confirmLayout = (LinearLayout) menuView.findViewById(R.id.confirmLayout);
		
		final AlertDialog customDialog = builder.create();
		customDialog.setView(menuView, 0, 0, 0, 0);

		confirmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}
}
