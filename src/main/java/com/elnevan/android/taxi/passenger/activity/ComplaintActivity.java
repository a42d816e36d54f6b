/*
 * Shows the complaint thread for one order and lets the passenger file a complaint or reply to it.
 * onCreate reads the Order extra and calls refresh, which runs GetDataTask off the main thread.
 * The task rebuilds the shared list from the server response and posts what=1 to the handler in
 * its finally block; handleMessage then closes the dialog and rebinds the list through ListVw. The
 * submit button hands a new ComplaintEntibity to a worker thread. Messages with codes 40101,
 * 40102, 40103 and 40105 on the same handler drive toasts, and 40101 also triggers another
 * refresh.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.ComplaintAdapter;
import com.elnevan.android.taxi.passenger.entity.Complaint;
import com.elnevan.android.taxi.passenger.entity.ComplaintEntibity;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.Reply;
import com.elnevan.android.taxi.passenger.task.ComplaintReply;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 投诉/建议类
 */
public class ComplaintActivity extends MyBaseActivity implements Constant,
		Handler.Callback {

	/**
	 * Main-thread handler with this activity as its callback; it is exposed through getHandler,
	 * and GetDataTask posts its result to it.
	 */
	private Handler handler;
	// 界面控件
	private TextView tvTitle;
	private Button backBtn;
	private LinearLayout backLayout;
	private EditText editText;
	private EditText editText2;
	private Button submitBtn;
	private ListView listView;

	private TextView payPriceText;

	// 全局变量
	private MyApp myApp;

	/**
	 * Order passed in under "orderDetail"; its ID selects which complaint GetDataTask fetches, and
	 * it is handed to the task that files a new complaint.
	 */
	private Order orderDetail;
	private ComplaintAdapter complaintAdapter;
	private LinearLayout layou01;
	private LinearLayout layou02;
	/**
	 * Rows shown in the list: the complaint first, then its replies in server order, plus any
	 * entries appended locally; GetDataTask replaces the whole list.
	 */
	private List<ComplaintEntibity> list = new ArrayList<ComplaintEntibity>();
	/**
	 * Set when a complaint succeeds (40101) so that the next what=1 message appends a one-off
	 * system acknowledgement row; it is cleared right after that use.
	 */
	private boolean isAdd = false;
	InputMethodManager manager;
	/**
	 * 获取服务器的投诉列表
	 * */
	private List<Complaint> list2;
	/**
	 * Complaint parsed from the last successful fetch; it stays null until then, and
	 * complaintionReply sends nothing while it is null because a reply needs its ID.
	 */
	private Complaint complaintDetal;

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint);

		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		Intent intent = getIntent();
		// getExtras() is read without a check, so the launching Intent must carry extras holding
		// an Order under "orderDetail".
		orderDetail = (Order) intent.getExtras().get("orderDetail");
		findViews();
		setListeners();
		refresh();

	}

	/**
	 * Binds a fresh adapter to whatever list currently references. The new-complaint form
	 * (layou01) is hidden and the thread view (layou02) shown only when there is at least one row,
	 * and nothing here switches them back.
	 */
	public void ListVw() {
		if (list != null && list.size() > 0) {
			layou01.setVisibility(View.GONE);
			layou02.setVisibility(View.VISIBLE);
		} 
		complaintAdapter = new ComplaintAdapter(this, list);
		listView.setAdapter(complaintAdapter);
		manager = ((InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE));
	}

	private void refresh() {
		// The task runs in the background; the dialog is dismissed when the task's what=1 message
		// reaches handleMessage.
		new GetDataTask().execute();
		showWaitDialog("正在获取数据…");
	}

	/**
	 * Cancelling this dialog, for example with Back, closes the whole activity, whereas the dialog
	 * from showProgressDialog only dismisses itself.
	 */
	protected void showWaitDialog(String title) {
		dialog = ProgressDialog.show(this, null, title);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.btn);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.complaint_title));
		submitBtn = (Button) findViewById(R.id.submitBtn);
		editText = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		layou01 = (LinearLayout) findViewById(R.id.layou01);
		layou02 = (LinearLayout) findViewById(R.id.layou02);
		listView = (ListView) findViewById(R.id.listView2);
	}

	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The complaint field wins: if it holds non-blank text, a new complaint is filed
				// and the reply field is ignored. Only when it is blank is the reply field tried,
				// and if both are blank a toast asks for input.
				if (editText.getText() != null
						&& !editText.getText().toString().trim().equals("")) { // 填写了意见或建议
																				// 而且点击的是投诉建议的提交按钮
					System.out.println("edittext ：" + editText.getText());
					String aString = editText.getText().toString();
					ComplaintEntibity complaintEntibity = new ComplaintEntibity();
					complaintEntibity.setPassenger(aString);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					complaintEntibity.setDatetime(sdf.format(new Date()));
					complaintionAdd(complaintEntibity);
					// The view switches to the thread at once, before the server has answered.
					layou01.setVisibility(View.GONE);
					layou02.setVisibility(View.VISIBLE);
					editText.setText(null);
				} else {
					if (editText2.getText() != null
							&& !editText2.getText().toString().trim().equals("")) { // 填写了意见或建议
																					// 而且点击的是回复的提交按钮
						ComplaintEntibity complaintEntibity = new ComplaintEntibity();
						String aString = editText2.getText().toString();
						complaintEntibity.setPassenger(aString);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						complaintEntibity.setDatetime(sdf.format(new Date()));
						complaintionReply(complaintEntibity);
						// The reply text is cleared even when complaintionReply only triggers a
						// refresh because no complaint is loaded yet, so that text is never sent.
						editText2.setText("");
					} else {
						Toast.makeText(ComplaintActivity.this, "请输入意见内容",
								2000).show();
					}
				}
			}
		});
		// When the reply box gains focus, the list scrolls to its last row after a 600 ms delay.
		editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					System.out.println("---移动最底部2233");
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() { listView.setSelection(listView.getCount() - 1); }
					}, 600);
				}
			}
		});
	}

	/**
	 * Single dialog slot shared by the wait and progress dialogs; opening one overwrites the
	 * reference to any other that is still showing.
	 */
	ProgressDialog dialog = null;

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same effect as closeWaitDialog: both dismiss whichever dialog is currently stored and clear
	 * the slot.
	 */
	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 密码回显
	 */
	protected String echoPassword(String password) {
		// Text equal to the hint is returned unchanged; any other text becomes one "·" per
		// character, e.g. "abc" becomes "···".
		String hint = getResources().getString(R.string.password_hint);
		if (!password.equals(hint)) {
			String newStr = "";
			for (int i = 0; (password != null && i < password.length()); i++) {
				newStr += "·";
			}
			password = newStr;
		}
		return password;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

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
	public boolean handleMessage(Message msg) {
		// Every message first dismisses any open dialog, so both the status codes and the refresh
		// result end the waiting state.
		closeProgressDialog();
		switch (msg.what) {
		case 40101:
			myApp.displayToast("投诉完成。");
			// Flag first, then refresh: the refetch brings the new complaint into the list, and
			// the flag adds the acknowledgement row after it.
			isAdd = true;
			refresh();
			break;
		case 40102:
			myApp.displayToast("已投诉，不能重复投诉。");
			break;
		case 40103:
			myApp.displayToast("投诉失败。");
			break;
		case 40105:
			myApp.displayToast("投诉失败。");
			break;
		case 1:
			closeWaitDialog();
			if (isAdd) { // 投诉切换到回复界面时 显示提示消息
				isAdd = false;
				ComplaintEntibity complaintEntibity = new ComplaintEntibity();
				complaintEntibity.setSystem("您的反馈已收到，我们将尽快回复您！");
				// The acknowledgement row goes at the end of the rebuilt list. It exists only
				// locally and is gone after the next fetch that replaces the list.
				list.add(complaintEntibity);
			}
			ListVw();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			if (list2 == null) {
				list2 = new ArrayList<Complaint>();
			}
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.api_http_url);
			// The order ID is appended as query parameters to the base API URL string resource,
			// requesting this order's complaint.
			url += "&module=Complaint&action=GetComplaint&orderID="
					+ orderDetail.getOrderID();
			Log.d("TAXI_PASSENGER", "url:" + url);
			HttpGet request = new HttpGet(url);
			Message msg = new Message();
			// 703 is overwritten in the finally block, so the handler always receives what=1,
			// whether the request succeeded, failed or threw.
			msg.what = 703;
			try {
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				System.out.println("测试response" + response);
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					System.out.println("测试response的值:" + response);
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj != null && jsonObj.has("ComplaintList")) {
						JSONObject array = jsonObj
								.getJSONObject("ComplaintList");
						complaintDetal = new Complaint(array);
						// The list is replaced only once "ComplaintList" is present. On any failure
						// the previous entries stay. The rebuilt list starts with the complaint
						// itself, followed by the replies in server order.
						list = new ArrayList<ComplaintEntibity>();
						ComplaintEntibity complaintEntibity = new ComplaintEntibity();
						complaintEntibity.setPassenger(complaintDetal
								.getComplaintContent());
						complaintEntibity.setDatetime(complaintDetal
								.getComplaintTime());
						list.add(complaintEntibity);
						List<Reply> replyList = complaintDetal.getReplyList();
						if(replyList != null && replyList.size() > 0){
							for(int j = 0; j < replyList.size(); j++){
								Reply reply = replyList.get(j);
								// Replies whose replyFrom is "1" are shown as passenger rows;
								// every other value is shown as a system row.
								if(reply.getReplyFrom().equals("1")){
									ComplaintEntibity complaintEntibityTemp = new ComplaintEntibity();
									complaintEntibityTemp.setDatetime(reply.getReplyTime());
									complaintEntibityTemp.setPassenger(reply.getReplyContent());
									list.add(complaintEntibityTemp);
								}else{//系统回复
									ComplaintEntibity complaintEntibityTemp = new ComplaintEntibity();
									complaintEntibityTemp.setDatetime(reply.getReplyTime());
									complaintEntibityTemp.setSystem(reply.getReplyContent());
									list.add(complaintEntibityTemp);
								}
								
							}
						}
						
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

	Thread thread;

	private void updateCredits() {

	}

	/**
	 * Without network this only shows a toast. Otherwise it interrupts any send thread still alive
	 * and starts a Complaint task with the entry and the order; the outcome is not returned here.
	 */
	private void complaintionAdd(ComplaintEntibity complaintEntibity) {

		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new com.elnevan.android.taxi.passenger.task.Complaint(this, complaintEntibity,orderDetail));
			thread.start();
		}
	}

	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void complaintionReply(ComplaintEntibity complaintEntibity) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else if (complaintDetal == null) {
			refresh();
		} else {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new ComplaintReply(this, complaintEntibity,
					complaintDetal.getComplaintID()));
			thread.start();
		}
	}

	/**
	 * Sizes a ListView to show every row without scrolling by adding each item view's measured
	 * height plus the dividers between rows. For example, three 50 px rows with a 2 px divider
	 * give 150 + 2 × 2 = 154. Returns early if the view or its adapter is null.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
			// natural height rather than one fitted to the list's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
