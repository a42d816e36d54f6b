/*
 * Waits up to two minutes for a driver's answer to a ride order just sent, showing the seconds
 * left. onCreate starts a TaskNewOrder thread with the broadcast type, starts a 120 s countdown,
 * registers a receiver for two actions, acquires a dim screen wake lock and sets app status 2. A
 * response broadcast is turned into a message code for handleMessage, which sets the result code
 * the caller reads and usually finishes. Timeout, a confirmed cancel or two back presses in a row
 * set status 1 and finish, and onDestroy releases the wake lock and whatever timer or receiver is
 * still held.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.TaskNewOrder;

public class ActivityConfirmingCar extends MyBaseActivity implements Constant,
	Handler.Callback, GestureDetector.OnGestureListener {
    private TextView tvCountDown;
    private CountDownTimer countDownTimer;
    private Button btnCancel;
    String type;
    private BroadcastReceiver receiver;
    private MyApp myApp;
    private Handler handler;
    /**
     * Counts consecutive back presses; any other key or a touch resets it to zero, so only two
     * back presses in a row cancel the order.
     */
    private int intBackCount;
    PowerManager pm;
    PowerManager.WakeLock wl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.confirming_car);
	myApp = (MyApp) getApplication();
	// getHandler exposes this same handler, so codes posted from elsewhere reach handleMessage on
	// the UI thread.
	handler = new Handler(this);
	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	// Acquired at the end of onCreate and released in onDestroy, keeping the screen on while the
	// passenger waits.
	wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TAXI_PASSENGER");
	tvCountDown = (TextView) findViewById(R.id.count_down_num);
	btnCancel = (Button) findViewById(R.id.btn_cancel);
	type = getIntent().getStringExtra("is_broadcast_type");
	getIntent().getStringExtra("voice_path");
	new Thread(new TaskNewOrder(this, type)).start();
	startCountDown();
	initReceiver();
	registerReceiver();
	wl.acquire();
	btnCancel.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		confirmDialog();
	    }
	});
	// Status 2 marks an order in progress; every exit here sets 1, except driver acceptance, which
	// sets 3.
	myApp.setAppStatus(2);
    }

    protected void confirmDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("确认取消订单吗？");
	builder.setTitle("提示");
	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The stored driver is cleared only when the passenger confirms, before the order is
		// cancelled.
		myApp.setDriver(null);
		cancelOrder();
	    }
	});
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});
	builder.create().show();
    }

    private void initReceiver() {
	receiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {

		if (intent.getAction()
			.equals("com.elnevan.android.taxi.passenger.action.response_for_new_order")) {
		    Log.d("TAXI_PASSENGER", "initReceiver##################");
		    String response = intent
			    .getStringExtra("response_for_new_order");
		    // A broadcast with no response extra is ignored and the countdown keeps running.
		    if (countDownTimer == null || response == null)
			return;
		    Message msg = new Message();
		    // The third comma field is mapped by getPlainResponse to one of the codes
		    // handleMessage switches on.
		    String[] responseArray = response.split(",");
		    System.err.println("responseArray[2]:" + responseArray[2]);
		    msg.what = myApp.getPlainResponse(responseArray[2]);
		    System.err.println("msg.what:" + msg.what);
		    // The timer is cancelled before the message is posted, so onFinish cannot later
		    // override the answer with result 3.
		    countDownTimer.cancel();
		    handler.sendMessage(msg);
		} else if (intent.getAction().equals(
			"com.elnevan.android.taxi.passenger.action.driver_is_busy")) {
		    // A busy driver sends the app back to idle and closes the screen without calling
		    // setResult.
		    myApp.setAppStatus(1);
		    myApp.displayAlertDialog("司机已接单，请选择其他司机！");
		    ActivityConfirmingCar.this.finish();
		}
	    }
	};
    }

    private void startCountDown() {
	// Runs 120000 ms with 1000 ms ticks; with 59500 ms left, integer division shows "59".
	countDownTimer = new CountDownTimer(120000, 1000) {

	    public void onTick(long millisUntilFinished) {
		tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
	    }

	    public void onFinish() {
		myApp.setAppStatus(1);
		// Result 3 tells the caller nobody answered; the receiver is nulled so onDestroy does not
		// unregister it again.
		setResult(3);
		unregisterReceiver(receiver);
		receiver = null;
		finish();
	    }
	};
	countDownTimer.start();
    }

    public Handler getHandler() {
	return handler;
    }

    public boolean handleMessage(Message msg) {
	// Code 5 only records the upload result and keeps waiting; 1 (refused), 2 (accepted) and 4
	// (upload failed) set the result and finish; 7001 just shows a toast.
	switch (msg.what) {
	case 5:
	    System.err.println("NEW_ORDER_UPLOAD_SUC");
	    setResult(5);
	    break;
	case 1:
	    myApp.setAppStatus(1);
	    System.err.println("DRIVER_REFUSED");
	    setResult(1);
	    finish();
	    break;
	case 2:
	    countDownTimer.cancel();
	    // Acceptance moves the app to status 3 and starts the driver-arrival service before
	    // returning result 2.
	    myApp.setAppStatus(3);
	    myApp.startServiceDriverComeTimeLong();
	    System.err.println("DRIVER_ACCEPT");
	    setResult(2);
	    finish();
	    break;
	case 4:
	    myApp.setAppStatus(1);
	    System.err.println("NEW_ORDER_UPLOAD_ERROR");
	    setResult(4);
	    finish();
	    break;
	case 7001:
	    myApp.displayToast("请求失败，请稍候再试。");
	    break;

	default:
	    break;
	}
	return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    intBackCount++;
	    // The first press only shows a hint. Returning true for every key means back never closes
	    // the screen directly.
	    if (intBackCount <= 1) {
		myApp.displayToast(getResources().getString(
			R.string.back_again_to_cancel));
	    } else {
		cancelOrder();
	    }
	} else {
	    intBackCount = 0;
	}
	return true;
    }

    private void cancelOrder() {
	myApp.setAppStatus(1);
	Intent i = new Intent(this, ActivityCancelOrder.class);
	startActivity(i);
	// Unregistering and nulling the receiver before finish keeps onDestroy from unregistering it a
	// second time.
	unregisterReceiver(receiver);
	receiver = null;
	finish();
    }

    public boolean onDown(MotionEvent e) {
	return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    float velocityY) {
	return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	    float distanceY) {
	return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
	return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
	intBackCount = 0;
	return true;
    }

    protected void onDestroy() {
	super.onDestroy();
	wl.release();
	if (countDownTimer != null)
	    countDownTimer.cancel();
	if (receiver != null)
	    unregisterReceiver(receiver);
    }

    private void registerReceiver() {
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.elnevan.android.taxi.passenger.action.driver_is_busy");
	filter.addAction("com.elnevan.android.taxi.passenger.action.response_for_new_order");
	registerReceiver(receiver, filter);
    }

    protected void onPause() {
	super.onPause();
    }

    public void onResume() {
	super.onResume();
    }
}
