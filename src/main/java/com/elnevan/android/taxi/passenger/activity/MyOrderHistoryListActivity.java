/*
 * Shows the signed-in passenger's order history as a paged pull-down list. Each load goes through
 * refresh(), which runs GetDataTask in the background to fetch one page and posts the outcome to
 * handleMessage on the UI thread. That code then merges or replaces the shared list and calls
 * processData to update the views. The paging state lives in pageList, and the isRefreshing and
 * isLoadingMore flags keep a pull-to-refresh and a load-more from overlapping. Taps on an order,
 * along with the cancel, pay and driver actions, open other screens or start worker threads, and
 * their results reload the list from page 1.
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
import com.elnevan.android.taxi.passenger.adapter.AdapterTaxiOrder;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.entity.Passenger;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that messages from background work, keyed by numeric codes in
 * msg.what, come back to handleMessage on the thread that created the handler.
 */
public class MyOrderHistoryListActivity extends Activity implements
		Handler.Callback, Constant, PullDownListView.OnRefreshListioner {
	private GifView loadingGif;
	TextView tvTitle;

	private LinearLayout backLayout;
	/**
	 * Pull-down wrapper view; mListView is the inner ListView it exposes, and the adapter is
	 * attached to that inner list.
	 */
	private PullDownListView listView;
	private ListView mListView;
	private AdapterTaxiOrder adapterOrder;
	/**
	 * Backing list that the adapter shows; handleMessage appends a page to it or replaces it.
	 */
	private List<Order> list;
	private View moreView;
	private Button moreBtn;
	private ProgressBar morePb;

	Button leftBtn;

	Handler handler;
	MyApp myApp;

	Thread thread;

	private LinearLayout nonContentLayout;

	/**
	 * Holds the current page, rows per page and total pages; every request reads its page number
	 * from here.
	 */
	private PageList pageList;

	/**
	 * A single field shared by the wait dialog and the sending dialog, so closing one dismisses
	 * whichever is currently shown.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Set only by gotoFirstPage and cleared after a load finishes or fails; it tells the list
	 * which completion callback to fire.
	 */
	private boolean isRefreshing = false;

	private boolean isLoadingMore = false;

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_history_list);
		myApp = ((MyApp) getApplication());
		// Created here before any request runs, because GetDataTask posts its results through this
		// handler.
		handler = new Handler(this);

		findViews();
		setListeners();

		String numberString = "39915000";
		double number = Double.parseDouble(numberString);
		Log.i("测试double", number + "");

		if (list == null)
			list = new ArrayList<Order>();
		adapterOrder = new AdapterTaxiOrder(this, list, mListView);
		mListView.setAdapter(adapterOrder);

	}

	/**
	 * Loads whatever page pageList currently holds. Callers set the page number first, and with no
	 * network nothing is requested.
	 */
	private void refresh() {
		if (!myApp.isNetworkAvailable())

		{
			myApp.displayToast(getResources().getString(R.string.no_network));
		} else {
			showWaitDialog("正在获取数据…");
			new GetDataTask().execute();
		}
	}

	private void findViews() {
		loadingGif = (GifView) this.findViewById(R.id.loadingGif);
		loadingGif.setGifImage(R.drawable.loading);

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.my_order_title));

		listView = (PullDownListView) findViewById(R.id.listView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;

		listView.setAutoLoadMore(true);

		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		nonContentLayout = (LinearLayout) findViewById(R.id.nonContentLayout);

		moreView = getLayoutInflater().inflate(R.layout.more_data, null);
		moreBtn = (Button) moreView.findViewById(R.id.moreBtn);
		morePb = (ProgressBar) moreView.findViewById(R.id.morePb);

		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Rows per page comes from a string resource, so that value has to parse as an integer or
		// this throws.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
	}

	/**
	 * Runs after each successful load. It shows the list or the empty-content layout, ends any
	 * pending refresh or load-more animation, resets both flags and redraws the adapter.
	 */
	public void processData() {
		if (list != null && list.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// The tapped position is shifted down by one before the list is read,
							// so a tap at position 1 opens list entry 0.
							Order order = list.get(position-1);
							String status = order.getStatus();
							// Routes on the numeric order status, and each case opens a detail
							// screen with request code 1015. Statuses 0, 7, 8 and any unlisted
							// value do nothing, and a status that is not numeric throws here.
							int num = Integer.parseInt(status);
							String payStatus = order.getPayStatus();
							System.out.println("-----status：" + status
									+ "---order.getPayStatus():" + payStatus);
							switch (num) {

								case 0:
									break;
								case 1:
								case 9:
									Intent intent = new Intent(
											MyOrderHistoryListActivity.this,
											PreGetOnOrder.class);
									intent.putExtra("orderId", order.getOrderID());
									startActivityForResult(intent, 1015);
									break;
								case 2:
									Intent intent2 = new Intent(
											MyOrderHistoryListActivity.this,
											GetOnOrder.class);
									intent2.putExtra("orderId",
											order.getOrderID());
									startActivityForResult(intent2,
											1015);
									break;
								case 4:
								case 5:
								case 6:
									Intent mintent4 = new Intent(
											MyOrderHistoryListActivity.this,
											CancelOrder.class);
									mintent4.putExtra("orderId",order.getOrderID());
									startActivityForResult(mintent4,1015);
									break;
								case 3:
								case 11:
									Intent mintent3 = new Intent(
											MyOrderHistoryListActivity.this,
											WaitPayOrder.class);
									mintent3.putExtra("orderId", order.getOrderID());
									startActivityForResult(mintent3,1015);
									break;
								case 10:
									Intent mintent = new Intent(
											MyOrderHistoryListActivity.this,
											ReserveOrderNotStart.class);
									mintent.putExtra("orderId", order.getOrderID());
									startActivityForResult(mintent,1015);
									break;

								default:
									break;
							}
						}
					});
			listView.setVisibility(View.VISIBLE);
			nonContentLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			nonContentLayout.setVisibility(View.VISIBLE);
		}
		// The completion call matches whichever gesture started the load, and both flags are then
		// cleared so the next gesture is accepted.
		if (isRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadingMore) {
			listView.onLoadMoreComplete();
		}
		isRefreshing = false;
		isLoadingMore = false;
		adapterOrder.notifyDataSetChanged();
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderHistoryListActivity.this.finish();
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				morePb.setVisibility(View.VISIBLE);
				moreBtn.setVisibility(View.GONE);
				// Moves to the next page before loading, and the resulting data is appended rather
				// than replacing the list.
				pageList.setCurPage(pageList.getCurPage() + 1);
				refresh();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

			// Load failure. If it was a load-more, the page counter is rolled back, for example
			// from 3 back to 2, so the next attempt asks for the same page again.
			case 703:
				myApp.displayToast("加载数据失败，请稍候再试！");
				closeWaitDialog();
				if (isRefreshing) {
					listView.onRefreshComplete();
				}
				if (isLoadingMore) {
					listView.onLoadMoreComplete();
					pageList.setCurPage(pageList.getCurPage() - 1);
				}
				isRefreshing = false;
				isLoadingMore = false;
				break;
			case 701:
				// msg.arg1 holds the page that was requested, so page 1 replaces the list and any
				// later page is appended. An empty response body leaves obj null, and the current
				// list is kept.
				if (msg.obj != null) {
					if (msg.arg1 == 1)
						list.clear();
					list.addAll((List<Order>) msg.obj);
				}
				processData();
				closeWaitDialog();
				showMoreBtn();
				break;
			// 41101 and 41103 both reload from page 1, while 41102 and 41104 only close the dialog
			// and show a failure toast.
			case 41101:
				closeWaitDialog();
				list.clear();
				pageList.setCurPage(1);
				refresh();
				break;
			case 41102:
				closeWaitDialog();
				myApp.displayToast("收藏失败");
				break;
			case 41103:
				closeWaitDialog();
				list.clear();
				pageList.setCurPage(1);
				refresh();

				break;
			case 41104:
				closeWaitDialog();
				myApp.displayToast("取消收藏失败");
				break;
			case 708:

				processData();
				break;
		}

		// Returning false lets the Handler run its own handleMessage after this one.
		return false;
	}

	/**
	 * Hides the footer once the last page is reached or there are no pages at all. For example,
	 * with 3 total pages it is removed at curPage 3 and shown again with its button at pages 1 and
	 * 2.
	 */
	public void showMoreBtn() {
		if (pageList.getCurPage() == pageList.getTotalPage()
				|| pageList.getTotalPage() == 0) {
			mListView.removeFooterView(moreView);
			morePb.setVisibility(View.GONE);
		} else {
			morePb.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	protected void showWaitDialog(String strMessage) {
		loadingGif.setVisibility(View.VISIBLE);
		closeProgressDialog();
		// Any earlier dialog is closed first, so only one ProgressDialog is open at a time.
		dialog = ProgressDialog.show(MyOrderHistoryListActivity.this, null,
				strMessage);
		dialog.setCancelable(true);
		// Cancelling the wait dialog closes the whole screen, not just the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				MyOrderHistoryListActivity.this.finish();
			}
		});
	}

	protected void closeWaitDialog() {
		loadingGif.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 911 comes from cancelOrder, 1015 from an order tap and 910 from pay. Only an OK
		// result triggers a reload.
		if (requestCode == 911) {
			if (resultCode == RESULT_OK)
				gotoFirstPage();
		} else if (requestCode == 1015) {
				if (resultCode == RESULT_OK)
					gotoFirstPage();
		} else if (requestCode == 910) {
			if (resultCode == RESULT_OK) {
				// Reads the extra without a null check, so the pay screen has to return payResult
				// whenever it sets RESULT_OK. A success reloads the current page without clearing
				// the list first.
				String payResult = data.getStringExtra("payResult");
				if (payResult.equals("success"))
					refresh();
			}
		}

	}


	@Override
	public void onResume() {
		// Each time the screen resumes it reloads page 1, and the handler then replaces the list
		// because arg1 is 1.
		pageList.setCurPage(1);
		refresh();
		super.onResume();
	}

	/**
	 * Clears the list and sets isRefreshing, so the pull-down view gets onRefreshComplete when the
	 * load finishes.
	 */
	private void gotoFirstPage() {
		list.clear();
		pageList.setCurPage(1);
		isRefreshing = true;
		refresh();
	}


	@Override
	public void onRefresh() {
		// A refresh is refused while a load-more is in progress, and the pull animation is ended
		// right away.
		if (isLoadingMore)
		{
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		}
		else
			gotoFirstPage();
	}

	@Override
	public void onLoadMore() {
		// The reverse guard: load-more is refused during a refresh, which keeps the two flags
		// mutually exclusive.
		if (isRefreshing)
		{
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		}
		else
		{
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			refresh();
		}
	}

	public void cancelOrder(String orderId) {
		Intent i = new Intent(this, NoGetOnReasonActivity.class);
		i.putExtra("orderId", orderId);
		startActivityForResult(i, 911);
	}

	protected void showProgressDialog() {
		dialog = ProgressDialog.show(MyOrderHistoryListActivity.this, null,
				"正在发送，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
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

	public void storeDrivers(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}

		else {
			showProgressDialog();

			// Only one driver-store worker is kept. Any earlier live thread is interrupted before
			// the field is replaced.
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			thread = new Thread(new StoreDriversTask(this, driverId,
					"MyOrderHistoryListActivity"));

			thread.start();
		}
	}

	public void abolirDriverStore(String driverId) {
		if (!myApp.isNetworkAvailable()) {
			myApp.displayToast(getResources().getString(R.string.no_network));
		}

		else {
			showProgressDialog();

			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
			// Works like storeDrivers and shares the same thread field, so starting one of the two
			// interrupts the other.
			thread = new Thread(new AbolirDriverStoreTask(this, driverId,
					"MyOrderHistoryListActivity"));

			thread.start();
		}
	}

	public void callDriver(String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("呼叫" + phoneNum + "？");
		builder.setTitle("提示");
		// Copied into a final local so the anonymous listener can use it.
		final String tempTel = phoneNum;
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// ACTION_CALL dials straight away rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + tempTel));
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	public void pay(String priceStr, String orderId) {

		Intent i = new Intent(this, WallectPayWayActivity.class);
		i.putExtra("payPrice", priceStr);
		i.putExtra("payModel", "taxi_price");
		i.putExtra("orderId", orderId);

		// The result returns through onActivityResult with code 910.
		startActivityForResult(i, 910);
	}

	/**
	 * The result type is unused, since everything is delivered through a Message on the handler
	 * and onPostExecute does nothing.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			if (list == null)
				list = new ArrayList<Order>();

			HttpClient httpclient = new DefaultHttpClient();

			Passenger curPassenger = myApp.getCurPassenger();

			// The page number and page size are taken from pageList when the task runs, not when
			// it is created.
			String url = getResources().getString(R.string.api_http_url)
					+ "&module=Order&action=GetHistoryOrder&userID="
					+ curPassenger.getId()+"&curPage=" + pageList.getCurPage()
					+"&pageSize=" + pageList.getRowPerPage();


			Log.d("TAXI_PASSENGER", "url:" + url);
			Log.d("TAXI_PASSENGER", "加载页面:" + pageList.getCurPage());
			HttpGet request = new HttpGet(url);
			// Defaults to the failure code 703. It only becomes 701 once a non-null body has been
			// read and, if non-empty, parsed without throwing, so any exception leaves 703.
			Message msg = new Message();
			msg.what = 703;
			msg.arg1 = pageList.getCurPage();

			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String responseBody = (String) httpclient.execute(request,
						responseHandler);

				Log.d("TAXI_PASSENGER", "response text------------:" + responseBody);

				if (responseBody != null) {
					responseBody=responseBody.trim();
					if(!responseBody.equals("")) {

						JSONObject obj = new JSONObject(responseBody);
						// getJSONArray throws if OrderList is missing, which ends up as the 703
						// failure.
						JSONArray array = obj.getJSONArray("OrderList");
						List<Order> loaded = new ArrayList<Order>();

						if (array != null && array.length() > 0) {
							for (int i = 0; array != null && array.length() > 0 && i < array.length(); i++) {
								JSONObject o = (JSONObject) array.opt(i);
								Order order = new Order(o);

								loaded.add(order);
							}
						} else if (isLoadingMore) {
							myApp.displayToast("没有更多数据了");
						}
						msg.obj = loaded;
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
				// Runs on every path, including the early returns in the catch blocks, so exactly
				// one message is sent per request.
				getHandler().sendMessage(msg);
			}

			return null;

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
		}

	}

}
