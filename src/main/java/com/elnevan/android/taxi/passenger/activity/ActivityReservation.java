/*
 * Shows a pull-to-refresh list of reservation orders, either other passengers' orders or the
 * user's own, chosen by the saved "reservation_title" position, and drives the flow for posting a
 * new order. Each load runs a TaskReadReservationOrder on a background thread. Results reach
 * handleMessage through the activity's Handler: message 22 turns the JSON array held by MyApp into
 * row maps for AdapterReservation, and message 23 shows the empty state. The isRefreshing and
 * isLoadingMore flags keep a refresh and a load-more from overlapping, and a page counter in
 * SharedPreferences is reset on refresh and advanced on load-more. Posting chains several screens
 * through request codes: add form, submit, then optionally a push prompt, driver choice and
 * pushing screen.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterReservation;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;
import com.elnevan.android.taxi.passenger.util.TaskChkMyDrivers;
import com.elnevan.android.taxi.passenger.util.TaskReadReservationOrder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler callback for its own handler and as the refresh/load-more listener of the
 * PullDownListView.
 */
public class ActivityReservation extends MyBaseActivity implements Constant,
		Callback, PullDownListView.OnRefreshListioner {

	/**
	 * Background colours for filter options in the dialog: pressed marks a selected option, normal
	 * an unselected one.
	 */
	private static final int COLOR_NORMAL = Color.parseColor("#eeeeee");
	private static final int COLOR_PRESSED = Color.parseColor("#9aaba1");

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to
	 * continue the posting and title-switching flows.
	 */
	private static final int REQUEST_RESERVATION_ORDER_ADD = 12;
	private static final int REQUEST_RESERVATION_SUBMIT = 13;
	private static final int REQUEST_RESERVATION_DETAIL = 14;
	private static final int REQUEST_MY_DRIVERS_CHK = 15;
	private static final int REQUEST_SUBMIT_PUSH_DRIVERS = 16;
	private static final int REQUEST_CHANGE_TITLE = 17;

	/**
	 * Distance choices offered in the filter dialog; the chosen one is stored under the DISTANCE
	 * key.
	 */
	private static final int DISTANCE1 = 500;
	private static final int DISTANCE2 = 1500;
	private static final int DISTANCE3 = 3000;

	/**
	 * Used when no distance has been saved; it equals DISTANCE2, so the second option shows as
	 * selected until the user picks another.
	 */
	private static final int DEFAULT_FILTER_DISTANCE = 1500;

	private static final int FAREST = 100000;
	private static final String DISTANCE = "distance";

	/**
	 * Set only when message 50 arrives; after a successful submit it decides whether the
	 * push-to-drivers prompt is shown.
	 */
	private boolean bHasMyDrivers = false;
	/**
	 * Id of the newly submitted reservation, taken from the submit result and passed on to the
	 * pushing screen.
	 */
	private int reservationId;

	private Button btnReturn;
	private Button btnAdd;

	private ImageView imageFilter = null;
	private ImageView imageNewHintPoint = null;

	private PullDownListView listView;
	private ListView mListView;
	private RelativeLayout listViewContainer;

	private LinearLayout titleContainer;
	private TextView title;

	private TextView tvNoResult;
	private TextView tvNoHistoryOrder = null;

	/**
	 * Backing rows shared with adapterReservation; it is mutated in place and then the adapter is
	 * notified, so it must not be replaced with a new list.
	 */
	private ArrayList<HashMap<String, String>> list;
	private AdapterReservation adapterReservation;

	private String[] arrayTitle;

	/**
	 * At most one of these is true at a time: freshData refuses to run while loading more, and
	 * onLoadMore refuses to run while refreshing. handleMessage clears both flags.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	private ProgressDialog dialog = null;

	private SharedPreferences prefs;
	/**
	 * Most recent read thread; a live one is interrupted when a new read starts or the wait dialog
	 * is cancelled.
	 */
	private Thread thread;

	private MyApp myApp;

	private Handler handler;

	/**
	 * Exposes the handler so other components can send messages that end up in handleMessage on
	 * the main thread.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_orders);
		// The handler must exist before the read and driver-check threads are started later in
		// onCreate.
		handler = new Handler(this);

		myApp = (MyApp) getApplication();
		// Sends message 501 to the activity01 handler, but only when that activity is registered
		// in MyApp.
		if (myApp.activity01 != null) {
			Message message = new Message();
			message.what = 501;
			myApp.activity01.getHandler().sendMessage(message);
		}

		prefs = myApp.prefs;

		findViews();
		// The pull-down wrapper holds the real ListView; the adapter and item clicks are attached
		// to this inner list.
		mListView = listView.mListView;
		listView.setRefreshListioner(this);

		list = new ArrayList<HashMap<String, String>>();
		arrayTitle = getResources().getStringArray(R.array.reservation_title);
		adapterReservation = new AdapterReservation(this, list, mListView);

		// Must follow findViews and the loading of arrayTitle, because it writes to the buttons
		// and indexes the title array.
		freshPreferences();

		mListView.setAdapter(adapterReservation);

		setListeners();

		initFilterType();

		// freshData resets the page counter again; the wait dialog opened here is closed by
		// processAndAddView or by the error branch of handleMessage.
		setPageNumToZero();
		showWaitDialog();

		freshData();

		// Started once per onCreate; message 50 from this check is what enables the push prompt.
		new Thread(new TaskChkMyDrivers(this)).start();

		myApp.setCurrentReservationListActivity(true);
		myApp.clearNotification(2);
	}

	private void freshPreferences() {
		btnReturn.setText(getResources().getString(R.string.go_back));

		btnAdd.setText("发布");

		freshNewHintPoint();
	}

	/**
	 * Hides the hint dot first, so it shows only when the tab that is not shown has new items.
	 * Position 0, which loads "others", clears the others flag and shows the filter icon. Position
	 * 1 clears the mine flag and hides the filter icon, because distance filtering applies only to
	 * tab 0.
	 */
	private void freshNewHintPoint() {
		imageNewHintPoint.setVisibility(View.GONE);
		int reservationTitlePostion = prefs.getInt("reservation_title", 0);
		title.setText(arrayTitle[reservationTitlePostion]);

		if (reservationTitlePostion == 0) {
			myApp.setReservationOthersHasNew(false);
			if (myApp.isReservationMineHasNew()) {
				imageNewHintPoint.setVisibility(View.VISIBLE);
			}
			imageFilter.setVisibility(View.VISIBLE);
		}

		if (reservationTitlePostion == 1) {
			myApp.setReservationMineHasNew(false);
			if (myApp.isReservationOthersHasNew()) {
				imageNewHintPoint.setVisibility(View.VISIBLE);
			}
			imageFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables every order type in the filter when no type has been saved yet.
	 */
	private void initFilterType() {
		// Writes all eight type keys only when none exist. If the user deselects every type, all
		// eight are switched back on at the next onCreate.
		if (prefs.contains("type_11")
				|| prefs.contains("type_12")
				|| prefs.contains("type_13")
				|| prefs.contains("type_14")
				|| prefs.contains("type_21")
				|| prefs.contains("type_22")
				|| prefs.contains("type_23")
				|| prefs.contains("type_24")) {

		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("type_11", true);
			editor.putBoolean("type_12", true);
			editor.putBoolean("type_13", true);
			editor.putBoolean("type_14", true);
			editor.putBoolean("type_21", true);
			editor.putBoolean("type_22", true);
			editor.putBoolean("type_23", true);
			editor.putBoolean("type_24", true);
			editor.commit();
		}
	}

	private void findViews() {
		btnReturn = (Button) findViewById(R.id.btnRight);
		btnAdd = (Button) findViewById(R.id.btnRefresh);

		listView = (PullDownListView) findViewById(R.id.listView);
		listViewContainer = (RelativeLayout) findViewById(R.id.listViewContainer);

		titleContainer = (LinearLayout) findViewById(R.id.title_container);
		title = (TextView) findViewById(R.id.title);

		imageFilter = (ImageView) findViewById(R.id.filter);
		imageNewHintPoint = (ImageView) findViewById(R.id.new_hint_point);

		tvNoResult = (TextView) findViewById(R.id.tv_no_result);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to stop a second tap launching another options screen; onResume enables
				// it again.
				titleContainer.setEnabled(false);
				showTitleOptionsDialog();
			}

		});

		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled for the same reason while the add form is starting; re-enabled in
				// onResume.
				btnAdd.setEnabled(false);
				showNewOrderForm();
			}
		});

		imageFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
	}

	@Override
	public void onRefresh() {
		freshData();
	}

	@Override
	public void onLoadMore() {
		Log.i("TAXI_PASSENGER", "---- onLoadMore() ---------");
		// Load-more is refused during a refresh. onLoadMoreComplete still has to be called so the
		// list's footer stops its loading state.
		if (isRefreshing) {
			myApp.displayToast("正在刷新，请稍候加载更多数据…");
			listView.onLoadMoreComplete();
		} else {
			Log.i("TAXI_PASSENGER", "加载更多……");
			// The shared page counter is advanced before the read thread starts. For example,
			// after a refresh it is 0 and the first load-more sets it to 1.
			setPageNumPlusOne();

			isLoadingMore = true;
			startReadReservationThread();

			myApp.clearNotification(2);
		}
	}

	protected void showTitleOptionsDialog() {
		Intent i = new Intent(this, ActivityReservationTitleOptions.class);
		startActivityForResult(i, REQUEST_CHANGE_TITLE);
	}

	/**
	 * A type option is selected when the key "type_" plus the code that
	 * MyUtil.reverseTypeToCodeFromTxt gives for its label exists in prefs. Taps write to prefs at
	 * once, so Cancel does not undo them. The three distance options behave like radio buttons.
	 */
	protected void showFilterDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("筛选");

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.reservation_filter_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		builder.setView(layout);

		final TextView tv11 = (TextView) layout.findViewById(R.id.tv_11);
		final TextView tv12 = (TextView) layout.findViewById(R.id.tv_12);
		final TextView tv13 = (TextView) layout.findViewById(R.id.tv_13);
		final TextView tv14 = (TextView) layout.findViewById(R.id.tv_14);
		final TextView tv21 = (TextView) layout.findViewById(R.id.tv_21);
		final TextView tv22 = (TextView) layout.findViewById(R.id.tv_22);
		final TextView tv23 = (TextView) layout.findViewById(R.id.tv_23);
		final TextView tv24 = (TextView) layout.findViewById(R.id.tv_24);
		final TextView tv1 = (TextView) layout.findViewById(R.id.tv_1);
		final TextView tv2 = (TextView) layout.findViewById(R.id.tv_2);
		final TextView tv3 = (TextView) layout.findViewById(R.id.tv_3);

		// The initial colours mirror the saved state, so the dialog reflects earlier choices each
		// time it opens.
		if (isInFilter(tv11.getText().toString())) {
			tv11.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv11.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv12.getText().toString())) {
			tv12.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv12.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv13.getText().toString())) {
			tv13.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv13.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv14.getText().toString())) {
			tv14.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv14.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv21.getText().toString())) {
			tv21.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv21.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv22.getText().toString())) {
			tv22.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv22.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv23.getText().toString())) {
			tv23.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv23.setBackgroundColor(COLOR_NORMAL);
		}

		if (isInFilter(tv24.getText().toString())) {
			tv24.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv24.setBackgroundColor(COLOR_NORMAL);
		}

		if (isFilterDistance(DISTANCE1)) {
			tv1.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv1.setBackgroundColor(COLOR_NORMAL);
		}

		if (isFilterDistance(DISTANCE2)) {
			tv2.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv2.setBackgroundColor(COLOR_NORMAL);
		}

		if (isFilterDistance(DISTANCE3)) {
			tv3.setBackgroundColor(COLOR_PRESSED);
		} else {
			tv3.setBackgroundColor(COLOR_NORMAL);
		}

		// Toggles the type: it removes the key when the type is selected and adds it otherwise,
		// and recolours the option to match.
		tv11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv11.getText().toString();
				if (isInFilter(text)) {
					tv11.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv11.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv12.getText().toString();
				if (isInFilter(text)) {
					tv12.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv12.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv13.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv13.getText().toString();
				if (isInFilter(text)) {
					tv13.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv13.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv14.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv14.getText().toString();
				if (isInFilter(text)) {
					tv14.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv14.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv21.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv21.getText().toString();
				if (isInFilter(text)) {
					tv21.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv21.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv22.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv22.getText().toString();
				if (isInFilter(text)) {
					tv22.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv22.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv23.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv23.getText().toString();
				if (isInFilter(text)) {
					tv23.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv23.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		tv24.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = tv24.getText().toString();
				if (isInFilter(text)) {
					tv24.setBackgroundColor(COLOR_NORMAL);
					removeInFilter(text);
				} else {
					tv24.setBackgroundColor(COLOR_PRESSED);
					setInFilter(text);
				}
			}
		});

		// Selects this distance and clears the other two, keeping exactly one highlighted.
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv1.setBackgroundColor(COLOR_PRESSED);
				tv2.setBackgroundColor(COLOR_NORMAL);
				tv3.setBackgroundColor(COLOR_NORMAL);
				setFilterDistance(DISTANCE1);
			}
		});

		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv2.setBackgroundColor(COLOR_PRESSED);
				tv1.setBackgroundColor(COLOR_NORMAL);
				tv3.setBackgroundColor(COLOR_NORMAL);
				setFilterDistance(DISTANCE2);
			}
		});

		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv3.setBackgroundColor(COLOR_PRESSED);
				tv1.setBackgroundColor(COLOR_NORMAL);
				tv2.setBackgroundColor(COLOR_NORMAL);
				setFilterDistance(DISTANCE3);
			}
		});

		// Choices are already saved by the option taps; OK only reloads the list so the saved
		// filter applies.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();

				freshData();
			}
		});

		// Closes the dialog without reloading; any toggles made are still saved.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Refused while a load-more is running. Otherwise it resets to page zero, updates the title
	 * and hint dot, and starts a read; isRefreshing makes processAndAddView replace the list
	 * rather than append to it.
	 */
	protected void freshData() {
		Log.i("TAXI_PASSENGER", "---- freshData() ---------");

		if (isLoadingMore) {
			myApp.displayToast("正在加载更多数据，请稍候刷新…");
			listView.onRefreshComplete();
		} else {
			Log.i("TAXI_PASSENGER", "刷新数据……");
			setPageNumToZero();
			freshNewHintPoint();

			startReadReservationThread();

			isRefreshing = true;
			myApp.clearNotification(2);
		}
	}

	private void startReadReservationThread() {

		// Only one read thread is kept: an older live one is interrupted before it is replaced.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}

		// Tab position 0 reads the "others" orders; every other position reads "mine".
		int titlePos = prefs.getInt("reservation_title", 0);
		thread = new Thread(
				new TaskReadReservationOrder(this, titlePos == 0 ? "others"
						: "mine"));
		thread.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-enables the title and add controls that their click handlers disabled; null checks
		// cover the case where the views are not found yet.
		if (titleContainer != null) {
			titleContainer.setEnabled(true);
		}

		if (btnAdd != null) {
			btnAdd.setEnabled(true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		// Both flags are cleared only after processAndAddView, because it reads isRefreshing to
		// decide between clearing and appending and which completion call to make.
		case 22:
			Log.i("TAXI_PASSENGER", "---- READ_RESERVATION_ORDER_SUC ----------");
			processAndAddView();
			isLoadingMore = false;
			isRefreshing = false;
			break;

		case 23:
			Log.i("TAXI_PASSENGER", "---- READ_RESERVATION_ERROR ----------");

			// Ends whichever gesture started the read, then turns off load-more, since no page
			// came back.
			if (isRefreshing) {
				listView.onRefreshComplete();
			} else {
				listView.onLoadMoreComplete();
			}

			listView.setMore(false);
			adapterReservation.notifyDataSetChanged();
			// The empty-state text is created lazily once and added to the container; later errors
			// reuse it. It is shown after a failed refresh or when no rows exist at all.
			if (isRefreshing || list.isEmpty()) {
				if (tvNoHistoryOrder == null) {
					tvNoHistoryOrder = new TextView(this);
					tvNoHistoryOrder.setPadding(5, 5, 5, 5);
					tvNoHistoryOrder.setText("附近暂无打车人！");
					listViewContainer.addView(tvNoHistoryOrder);
				}
				tvNoHistoryOrder.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			closeWaitDialog();

			isLoadingMore = false;
			isRefreshing = false;
			break;

		case 50:
			bHasMyDrivers = true;
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handling run as well.
		return false;
	}

	private void processAndAddView() {

		// On a refresh the fetched page replaces all rows; on a load-more its rows are appended.
		if (isRefreshing) {
			list.clear();
		}

		listView.setVisibility(View.VISIBLE);
		if (tvNoHistoryOrder != null) {
			tvNoHistoryOrder.setVisibility(View.GONE);
		}

		int currentReservationTitlePos = prefs.getInt("reservation_title", 0);
		JSONArray array = myApp.getReservationOrders();
		// Conditions guard against a null or empty array, so the loop simply does not run in those
		// cases.
		for (int i = 0; array != null && array.length() > 0
				&& i < array.length(); i++) {
			JSONObject obj = (JSONObject) array.opt(i);

			try {
				// Only tab 0 filters by distance: with the default 1500, a passenger at "1200" is
				// kept and one at "1500" is skipped, because the test is strict less-than.
				if (currentReservationTitlePos == 0) {

					if (!isInFilterDistance(obj.getJSONObject("passenger")
							.getString("distance"))) {
						Log.i("TAXI_PASSENGER", obj.getJSONObject("passenger").getString(
								"name") + " 不符合距离条件，跳过");
						continue;
					}
				}

				HashMap<String, String> detailMap = new HashMap<String, String>();
				// "index" is the position in the fetched array, not in list. After skipped rows or
				// a load-more append the two differ.
				detailMap.put("index", i + "");
				detailMap.put("order_id", obj.getString("orderId"));
				detailMap.put("passenger_id", obj.getJSONObject("passenger")
						.getString("id"));
				// Optional fields are copied only when present, so adapter code must allow the
				// keys image_type, label, weixin_num and driver_id to be missing.
				if (obj.getJSONObject("passenger").has("imageType")) {
					detailMap.put("image_type", obj.getJSONObject("passenger")
							.getString("imageType"));
				}
				detailMap.put("name", obj.getJSONObject("passenger").getString(
						"name"));

				detailMap.put("type", obj.getJSONObject("passenger").getString(
						"type"));
				detailMap.put("distance", obj.getJSONObject("passenger")
						.getString("distance"));

				if (obj.getJSONObject("passenger").has("label")) {
					detailMap.put("label", obj.getJSONObject("passenger")
							.getString("label"));
				}

				detailMap.put("time", obj.getString("useTime"));
				detailMap.put("destination", obj.getString("destination"));
				detailMap.put("new_request_num", obj.getString("newRequestNum"));
				detailMap.put("suc_count", obj.getJSONObject("passenger")
						.getString("successCount"));
				detailMap.put("good_count", obj.getJSONObject("passenger")
						.getString("goodCount"));
				detailMap.put("bad_count", obj.getJSONObject("passenger")
						.getString("badCount"));
				detailMap.put("miss_count", obj.getJSONObject("passenger")
						.getString("missCount"));
				detailMap.put("phone_num", obj.getJSONObject("passenger")
						.getString("phoneNum"));

				if (obj.getJSONObject("passenger").has("weixinNum")) {
					detailMap.put("weixin_num", obj.getJSONObject("passenger")
							.getString("weixinNum"));
				}

				detailMap.put("is_share", obj.getString("isShare"));

				if (obj.has("driverId")) {
					detailMap.put("driver_id", obj.getString("driverId"));
				}

				list.add(detailMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The click listener is installed only once rows exist; it passes the adapter's item id to
		// the detail screen.
		if (list != null && list.size() > 0) {
			tvNoResult.setVisibility(View.GONE);

			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {

					Log.i("TAXI_PASSENGER", "------------id:" + id);
					Intent i = new Intent(ActivityReservation.this,
							ActivityReservationDetail.class);
					i.putExtra("reservation_order_index", id + "");
					startActivityForResult(i, REQUEST_RESERVATION_DETAIL);
				}
			});
		} else {
			tvNoResult.setVisibility(View.VISIBLE);
		}

		if (isRefreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onLoadMoreComplete();
		}

		// More pages are offered whenever the server returned rows, even if the distance filter
		// skipped all of them.
		if (array != null && array.length() > 0) {
			listView.setMore(true);
		} else {
			listView.setMore(false);
		}
		adapterReservation.notifyDataSetChanged();
		closeWaitDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both 2101 and RESULT_OK from the detail screen reload the list.
		if (requestCode == REQUEST_RESERVATION_DETAIL) {
			if (resultCode == 2101) {
				freshData();
			} else if (resultCode == RESULT_OK) {
				freshData();
			}
		} else if (requestCode == REQUEST_RESERVATION_ORDER_ADD) {
			if (resultCode == RESULT_OK) {
				startSubmitReservationOrder();
			}
		} else if (requestCode == REQUEST_RESERVATION_SUBMIT) {
			if (resultCode == RESULT_OK) {
				// Defaults to 0 when the submit screen sets no id; it is kept for the later push
				// step.
				reservationId = data.getIntExtra("new_reservation_id", 0);
				freshData();
				if (bHasMyDrivers) {
					showPushDialog();
				}
			} else {
				myApp.displayToast("提交约车时失败，请稍候再试！");
			}
		} else if (requestCode == REQUEST_MY_DRIVERS_CHK) {

			if (resultCode == RESULT_OK) {

				myApp.displayToast("正在提交服务器，请稍候……");

				int[] reserveDrivers = data
						.getIntArrayExtra("reserve_drivers");

				// Zero entries are only left out of the log; the whole array, zeros included, goes
				// to the pushing screen.
				int length = reserveDrivers.length;
				for (int i = 0; i < length; i++) {
					int driverId = reserveDrivers[i];
					if (driverId != 0) {
						Log.i("TAXI_PASSENGER", "driverId:" + driverId);
					}
				}

				Intent i = new Intent(this, ActivityMyDriversPushing.class);
				i.putExtra("reserve_drivers", reserveDrivers);
				i.putExtra("new_reservation_id", reservationId);
				startActivityForResult(i, REQUEST_SUBMIT_PUSH_DRIVERS);
			}
		} else if (requestCode == REQUEST_SUBMIT_PUSH_DRIVERS) {

			// Only results 701, 702 and 703 produce a toast; any other result from the pushing
			// screen is ignored.
			if (resultCode == 701) {
				myApp.displayToast("推送请求已发送");
			} else if (resultCode == 703) {
				myApp.displayToast("推送失败，请稍候再试！");
			} else if (resultCode == 702) {
				myApp.displayToast("网络不稳定，请稍候再试！");
			}
		} else if (requestCode == REQUEST_CHANGE_TITLE) {
			// Result 10 switches to tab 0 and result 11 to tab 1, each only when that tab is not
			// already current. Choosing the current tab changes nothing and does not reload.
			if (resultCode == 10) {
				int currentPos = prefs.getInt("reservation_title", 0);
				if (currentPos == 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("reservation_title", 0);
					editor.commit();

					title.setText(arrayTitle[0]);
					myApp.setReservationOthersHasNew(false);
					freshNewHintPoint();
					showWaitDialog();
					freshData();
				}
			} else if (resultCode == 11) {
				int currentPos = prefs.getInt("reservation_title", 0);
				if (currentPos == 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("reservation_title", 1);
					editor.commit();

					title.setText(arrayTitle[1]);
					myApp.setReservationMineHasNew(false);
					freshNewHintPoint();
					showWaitDialog();
					freshData();
				}
			}
		}
	}

	/**
	 * Offered only after a successful submit when bHasMyDrivers is set; confirming opens driver
	 * selection, which comes back as REQUEST_MY_DRIVERS_CHK.
	 */
	private void showPushDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("您还可以将该请求发送给指定司机，选择司机推送？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
				showMyDriverList();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myApp.setDialogVisible(dialog, false);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void showMyDriverList() {
		Intent i = new Intent(this, ActivityMyDriversChk.class);
		startActivityForResult(i, REQUEST_MY_DRIVERS_CHK);
	}

	private void startSubmitReservationOrder() {
		Intent i = new Intent(this, ActivityReservationSubmit.class);
		startActivityForResult(i, REQUEST_RESERVATION_SUBMIT);
	}

	@SuppressWarnings("unused")
	private void reStartActivity() {
		finish();
		Intent i = new Intent(this, ActivityReservation.class);
		startActivity(i);
	}

	private void showNewOrderForm() {
		Intent i = new Intent(this, ActivityReservationAdd.class);
		startActivityForResult(i, REQUEST_RESERVATION_ORDER_ADD);
	}

	/**
	 * Only the presence of the key is tested, not its stored boolean; deselecting therefore
	 * removes the key instead of storing false.
	 */
	private boolean isInFilter(String txt) {
		Log.i("TAXI_PASSENGER",
				"contain"
						+ txt
						+ "?"
						+ prefs.contains(MyUtil.reverseTypeToCodeFromTxt(txt)));
		return prefs.contains("type_" + MyUtil.reverseTypeToCodeFromTxt(txt));
	}

	@SuppressWarnings("unused")
	private boolean isInFilter2(String code) {
		return prefs.contains("type_" + code);
	}

	/**
	 * Strict comparison against the saved distance or the 1500 default; for example, with 3000
	 * saved, "2999" passes and "3000" fails.
	 */
	private boolean isInFilterDistance(String distance) {
		return Integer.parseInt(distance) < prefs.getInt(DISTANCE,
				DEFAULT_FILTER_DISTANCE);
	}

	/**
	 * True only for the distance option that exactly matches the saved or default value; this
	 * drives the highlight in the filter dialog.
	 */
	private boolean isFilterDistance(int distance) {
		return distance == prefs.getInt(DISTANCE, DEFAULT_FILTER_DISTANCE);
	}

	private void setInFilter(String txt) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("type_" + MyUtil.reverseTypeToCodeFromTxt(txt), true);
		editor.commit();
	}

	private void setFilterDistance(int distance) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(DISTANCE, distance);
		editor.commit();
	}

	private void removeInFilter(String txt) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("type_" + MyUtil.reverseTypeToCodeFromTxt(txt));
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before super.onDestroy so MyApp stops treating this list as the
		// current one.
		myApp.setCurrentReservationListActivity(false);
		super.onDestroy();
	}

	/**
	 * Read-modify-write of the shared page counter: 2 becomes 3. The first call with nothing saved
	 * writes 1.
	 */
	public void setPageNumPlusOne() {
		int currentPageNum = prefs.getInt("current_page_num", 0);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("current_page_num", currentPageNum + 1);
		editor.commit();
	}

	public void setPageNumToZero() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("current_page_num", 0);
		editor.commit();
	}

	/**
	 * Each call replaces the dialog field. Cancelling by back press also interrupts a live read
	 * thread, so a slow fetch can be abandoned.
	 */
	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取数据…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
			}
		});
	}

	/**
	 * Nulls the field after dismissing, so a second call, from either handleMessage branch, does
	 * nothing.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
