/*
 * Shows the item a passenger is exchanging for 金豆, collects the delivery details and submits the
 * exchange on a background thread. onCreate reads the MaterialDetail passed as the
 * "materialDetail" Intent extra. findViews then binds the widgets, setListeners wires the buttons,
 * and processData fills in the item name, its cost and the current passenger's contact details.
 * The exchange button validates the fields and runs ExchangeCreditTask, which is handed this
 * activity. handleMessage reacts to result codes on the main-thread Handler by closing the
 * progress dialog and showing a toast, and on code 20006 it returns RESULT_OK to the caller and
 * finishes.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.adapter.AdapterMaterial;
import com.elnevan.android.taxi.passenger.custom_views.ClearEditText;
import com.elnevan.android.taxi.passenger.entity.Material;
import com.elnevan.android.taxi.passenger.entity.MaterialDetail;
import com.elnevan.android.taxi.passenger.entity.PageList;
import com.elnevan.android.taxi.passenger.task.ExchangeCreditTask;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.List;

public class ExchangeCreditActivity extends Activity implements Handler.Callback, Constant {
	/**
	 * 标题
	 */
	TextView tvTitle;
	/**
	 * 返回按钮
	 */
	private LinearLayout backLayout;

	/**
	 * ListView
	 */
	private ListView listView;
	/**
	 * 数据源
	 */
	private List<Material> list;

	private AdapterMaterial adapterMaterial;

	private PageList pageList;

	private View moreView;

	private Button moreBtn;

	private ProgressBar morePb;

	private TextView tvLoading;

	TextView detailTxt;

	Button leftBtn;

	Material material;

	/**
	 * 兑换按钮
	 */
	private LinearLayout duihuanLayout;

	/**
	 * 处理多线程问题的handler
	 */
	Handler handler;

	/**
	 * 异步加载图片的utils
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * Returns the Handler built in onCreate with this activity as its callback. It is created on
	 * the main thread, so messages sent to it run handleMessage on the UI thread.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * 全局单例，全局变量的访问入口
	 */
	MyApp myApp;

	/**
	 * 进度框dialog
	 */
	private ProgressDialog dialog = null;
	/**
	 * 接收Intent中传递过来的MaterialDetail对象
	 */
	MaterialDetail materialDetail = null;
	/**
	 * 物品图片
	 */
	public ImageView imageView;
	/*
	 * 当前金额
	 */
	private TextView balanceTxt;

	private TextView materialCreditTxt;

	private TextView materialNameTxt;

	/**
	 * 收件人
	 */
	private ClearEditText receiverEdit;
	/**
	 * 联系电话
	 */
	private ClearEditText mobileEdit;
	/**
	 * 备注文本框
	 */
	private ClearEditText marksEdit;
	/**
	 * 详细地址
	 */
	private ClearEditText addressEdit;
	InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_info);

		myApp = (MyApp) getApplication();

		// The handler is created before any listener can start a task, so getHandler does not
		// return null while a request runs.
		handler = new Handler(this);

		// 上个页面传递过来的materialDetail
		Intent materialInfoIntent = getIntent();
		// processData dereferences this object, so the launching Intent has to carry a
		// serializable "materialDetail" extra.
		materialDetail = (MaterialDetail) materialInfoIntent.getSerializableExtra("materialDetail");

		// findViews must run before processData, which writes into the views it looks up.
		findViews();
		setListeners();
		processData();
	}

	/**
	 * 初始化，查找控件，加载视图
	 */
	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.post_info_title));

		// 所兑物品的金额
		materialCreditTxt = (TextView) findViewById(R.id.materialCreditTxt);
		// 所兑物品的商品名
		materialNameTxt = (TextView) findViewById(R.id.materialNameTxt);
		// 当前的金豆数
		balanceTxt = (TextView) findViewById(R.id.balanceTxt);

		// 收件人
		receiverEdit = (ClearEditText) findViewById(R.id.receiverEdit);
		// 联系电话
		mobileEdit = (ClearEditText) findViewById(R.id.mobileEdit);
		// 备注文本框
		marksEdit = (ClearEditText) findViewById(R.id.marksEdit);
		// 详细地址
		addressEdit = (ClearEditText) findViewById(R.id.addressEdit);

		// 返回按钮
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		// 兑换的按钮
		duihuanLayout = (LinearLayout) findViewById(R.id.duihuanLayout);

		imageView = (ImageView) findViewById(R.id.imageView);

		// The balance is filled in only for a logged-in passenger; otherwise the text view keeps
		// its layout text.
		if (myApp.isLogin())
			balanceTxt.setText(myApp.getCurPassenger().getCredits());
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

	}

	/**
	 * 处理数据，设置相应值
	 */
	private void processData() {
		System.out.println("processData materialDetail.KingtouAmount()===" + materialDetail.getKingtouAmount());
		// 物品名称
		materialNameTxt.setText(materialDetail.getMaterialName());
		// 兑换物品需要的金额
		materialCreditTxt.setText((materialDetail.getKingtouAmount() == null || materialDetail.getKingtouAmount()
				.trim().length() == 0) ? "0" : materialDetail.getKingtouAmount());

		// Pre-fills the delivery fields from the current passenger, so the user only edits what
		// differs.
		receiverEdit.setText(myApp.getCurPassenger().getName());
		mobileEdit.setText(myApp.getCurPassenger().getPhoneNum());
		addressEdit.setText(myApp.getCurPassenger().getAddress());
	}

	/**
	 * 网络请求，显示进度框
	 */
	protected void showProgressDialog() {
		// Stores the dialog in the shared dialog field so that closeWaitDialog can dismiss it when
		// a result message arrives. Cancelling it with Back only dismisses it and leaves the
		// request thread running.
		this.dialog = ProgressDialog.show(this, null, "正在请求，请稍后…");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		// 返回按钮监听
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 兑换按钮
		duihuanLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String receiver = receiverEdit.getText().toString();
				String address = addressEdit.getText().toString();
				String mobile = mobileEdit.getText().toString();
				String marks = marksEdit.getText().toString();

				// Each required field gets two checks: TextUtils.isEmpty rejects an empty string,
				// then CommMethod.isEmpty is consulted, and when it flags the text the field is
				// also cleared. Fields are checked in the order receiver, mobile, address, so only
				// the first problem is reported; the remarks field is optional.
				if (TextUtils.isEmpty(receiver)) {
					myApp.displayToast("请输入收件人");
					return;

				} else if (CommMethod.isEmpty(receiver)) {
					myApp.displayToast("请输入收件人");
					receiverEdit.setText("");
					return;

				} else if (TextUtils.isEmpty(mobile)) {
					myApp.displayToast("请输入联系电话");
					return;

				} else if (CommMethod.isEmpty(mobile)) {
					myApp.displayToast("请输入联系电话");
					mobileEdit.setText("");
					return;

				} else if (TextUtils.isEmpty(address)) {
					myApp.displayToast("请输入收件地址");
					return;

				} else if (CommMethod.isEmpty(address)) {
					myApp.displayToast("请输入收件地址");
					addressEdit.setText("");
					return;

				} else {

					// Without a network, no dialog or thread is started.
					if (!myApp.isNetworkAvailable()) {
						myApp.displayToast(getResources().getString(R.string.no_network));
						return;
					} else {
						// 显示进度框
						showProgressDialog();
						// A previous request thread that is still alive is interrupted before the
						// field is replaced. Interrupting only sets its flag, so whether it stops
						// depends on the task.
						if (thread != null && thread.isAlive()) {
							thread.interrupt();
						}
						thread = new Thread(new ExchangeCreditTask(ExchangeCreditActivity.this, materialDetail,
								receiver, address, mobile, marks));
						thread.start();
					}

				}
			}
		});
		// Returning true for an Enter key event consumes it, so the editor's own Enter handling
		// does not run. IME actions that arrive with a null event return false and keep their
		// default handling.
		receiverEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		marksEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});

	}

	/**
	 * 处理各种消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 501, 502, 505, 508, 202 and 4003 close the progress dialog and show a toast. Code
		// 20006 returns RESULT_OK with an empty Intent and finishes, and any other code is
		// ignored.
		switch (msg.what) {
		case 501:
			closeWaitDialog();
			myApp.displayToast("金豆兑换成功！");

			// After a successful exchange, a logged-in passenger's details are reloaded on a new
			// thread with the "exchangeCredit" tag.
			if (myApp.isLogin())
				new Thread(new GetClientDetailTask(this, "exchangeCredit")).start();

			break;
		case 502:
			closeWaitDialog();
			myApp.displayToast("金豆兑换失败！");
			break;
		case 505:
			closeWaitDialog();
			myApp.displayToast("金豆值非法，必须为整型！");
			break;
		case 508:
			closeWaitDialog();
			myApp.displayToast("金豆不足！");
			break;
		case 20006:

			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();

			break;
		case 202:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		case 4003:
			closeWaitDialog();
			myApp.displayToast("提交失败，请稍后再试。");
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}

	/**
	 * 显示等待框
	 */
	protected void showWaitDialog(String msg) {
		// Unlike showProgressDialog, cancelling this dialog also finishes the activity. Both
		// methods store into the same dialog field.
		this.dialog = ProgressDialog.show(this, null, msg);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				ExchangeCreditActivity.this.finish();
			}
		});
	}

	/**
	 * 关闭等待框
	 */
	protected void closeWaitDialog() {
		// The null check and reset mean a repeated result message, or one that arrives with no
		// dialog shown, causes no error.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {
		list = null;
		super.onResume();
	}

	Thread thread;

	/* 弹出对话框 */
	public void showDialog() {
		// Builds a one-button dialog from the jindou_dialog layout; tapping the confirm area only
		// dismisses it.
		LayoutInflater layoutInflater = ExchangeCreditActivity.this.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeCreditActivity.this);
		View menuView = layoutInflater.inflate(R.layout.jindou_dialog, null);

		LinearLayout confirmLayout = (LinearLayout) menuView.findViewById(R.id.confirmLayout);

		final AlertDialog customDialog = builder.create();
		customDialog.setView(menuView, 0, 0, 0, 0);

		confirmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches that no view consumed, so a press on empty space
		// hides the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

}
