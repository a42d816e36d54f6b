/*
 * Shows one driver's profile fetched from the server and offers calling, saving to contacts,
 * chatting and ordering that driver. onCreate needs a nonzero driver_id, shows a cancellable
 * progress dialog and runs GetDataTask, which parses a comma-separated record into fields and
 * posts code 701, 702 or 703. handleMessage closes the dialog, then fills the views or finishes.
 * Ordering goes through btnPickUpMeHereClickListener's checks, the destination dialog that stores
 * the destination and tip, and startConfirmCar. startConfirmCar opens ActivityConfirmingCar with
 * request 2, and onActivityResult turns that screen's result codes into a toast or a finish.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.im.ActivityFormClient;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CallbackImpl;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivityDriverDetail2 extends MyBaseActivity implements Constant,
	Handler.Callback {
    private TextView tvTitle;
    private Button btnBack;
    private Button btnAddContacts;
    private Button btnCall;
    private Button btnSendMessage;
    private Handler handler;
    private TextView tvDriverName;
    private TextView tvCarNumber;
    private TextView tvSucOrderCount;
    private TextView tvGoodCount;
    private TextView tvBadCount;
    private TextView tvMissCount;
    /**
     * Zero means no driver was given; onCreate finishes in that case.
     */
    private int driverId;
    private String driverName;
    /**
     * Set on the background thread and then used for the photo URL, calling, contacts and as the
     * chat username.
     */
    private String driverPhoneNum;
    private String carNumber;
    private String sucOrderCount;
    private String goodCount;
    private String badCount;
    private String missCount;
    private MyApp myApp;
    /**
     * Handed to myApp.setDriverJson just before the confirmation screen starts.
     */
    JSONObject obj = null;
    JSONObject driverJson = null;
    String currentOrderDriverPhoneNum = null;
    private ProgressDialog dialog = null;
    private AsyncImageLoader loader = AsyncImageLoader.getInstance();
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.driver_detail2);
	myApp = (MyApp) getApplication();
	handler = new Handler(this);
	findViews();
	tvTitle.setText(getResources().getString(R.string.driver_info));
	setListeners();
	driverId = getIntent().getIntExtra("driver_id", 0);
	if (driverId == 0) {
	    // The toast still shows after finish(), and the return skips the wait dialog and the
	    // fetch.
	    finish();
	    myApp.displayToast("请指定司机！");
	    return;
	}
	// The dialog is shown before the task starts, so handleMessage always has one to close;
	// cancelling it finishes the screen.
	showWaitDialog();
	new GetDataTask().execute();
    }

    private void getAndSetDriverInfo() {
	tvDriverName.setText(driverName);
	tvCarNumber.setText(carNumber);
	tvSucOrderCount.setText(sucOrderCount + "");
	tvGoodCount.setText(goodCount + "");
	tvBadCount.setText(badCount + "");
	tvMissCount.setText(missCount + "");
	// The URL is driver_photo_dir_url followed by the phone number and ".jpg"; for phone 123 it
	// ends in "123.jpg".
	String imageUrl = new StringBuilder(getResources().getString(R.string.driver_photo_dir_url)).append(driverPhoneNum).append(".jpg").toString();
	loadImage(imageView, imageUrl, R.drawable.male);
    }

    private void setListeners() {
	btnBack.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		finish();
	    }
	});
	btnAddContacts.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		// The contact is added only when the number is not already stored.
		if (myApp.isExistInContacts(driverPhoneNum)) {
		    myApp.displayToast("该号码已存在！");
		} else
		    myApp.addContact(driverPhoneNum, driverName);
	    }
	});
	btnCall.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		Log.d("TAXI_PASSENGER", "call:" + driverPhoneNum);
		Uri uri = Uri.parse("tel:" + driverPhoneNum);
		// ACTION_CALL dials at once without the dialer's confirmation step.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	    }
	});
	btnSendMessage.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		// The photo shown here is passed through myApp, and the chat screen gets the passenger id
		// (account[1] plus "p") and the driver's phone as the other username.
		Drawable drawableInComing = imageView.getDrawable();
		myApp.setDrawableInComing(drawableInComing);
		Intent intent = new Intent(ActivityDriverDetail2.this, ActivityFormClient.class);
		intent.putExtra("THE_OTHER_USER_NICKNAME", driverName);
		intent.putExtra("USERID", myApp.getAccount()[1] + "p");
		intent.putExtra("THE_OTHER_USER_USERNAME", driverPhoneNum);
		intent.putExtra("THE_OTHER_USER_USERTYPE", "2");
		intent.putExtra("THE_OTHER_USER_USERID", driverId);
		startActivity(intent);
	    }
	});
    }

    private void findViews() {
	tvTitle = (TextView) findViewById(R.id.title);
	btnBack = (Button) findViewById(R.id.btn);
	imageView = (ImageView) findViewById(R.id.photo);
	btnAddContacts = (Button) findViewById(R.id.btn_add_contacts);
	btnCall = (Button) findViewById(R.id.btn_call);
	btnSendMessage = (Button) findViewById(R.id.btn_send_message);
	tvDriverName = (TextView) findViewById(R.id.driver_name);
	tvCarNumber = (TextView) findViewById(R.id.car_number);
	tvSucOrderCount = (TextView) findViewById(R.id.suc_num);
	tvGoodCount = (TextView) findViewById(R.id.good_num);
	tvBadCount = (TextView) findViewById(R.id.bad_num);
	tvMissCount = (TextView) findViewById(R.id.miss_num);
    }

    Button.OnClickListener btnPickUpMeHereClickListener = new Button.OnClickListener() {

	public void onClick(View v) {
	    // The checks run in order: idle status 1, logged in, start place known, at least one
	    // nearby driver; only then is the destination asked for.
	    if (myApp.getAppStatus() != 1) {
		myApp.displayToast("叫车过程中不能重复叫车！");
	    } else if (myApp.getPassengerId() == 0) {
		myApp.displayToast("请登录！");
		Intent i = new Intent(ActivityDriverDetail2.this, ActivityLogin.class);
		startActivity(i);
	    } else if (myApp.getStartPlace() == null) {
		myApp.displayToast(getResources().getString(R.string.quering_addr));
	    } else if (myApp.getDriverGPSList() == null
		    || myApp.getDriverGPSList().length() == 0) {
		myApp.displayToast("周围没有等待接单的出租车，请稍候再试！");
	    } else {
		showDestinationDialog();
	    }
	}
    };

    private void showDestinationDialog() {
	LayoutInflater inflater = getLayoutInflater();
	View layout = inflater.inflate(R.layout.destination_dialog,
		(ViewGroup) findViewById(R.id.dialog));
	final TextView tvTipMoney = (TextView) layout.findViewById(R.id.tip_money);
	RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup1);
	radioGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked radio button's tip amount is copied into tvTipMoney, whose text is
			// parsed when the dialog is confirmed.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.tip_0:
			    tvTipMoney.setText("0");
			    break;
			case R.id.tip_5:
			    tvTipMoney.setText("5");
			    break;
			case R.id.tip_10:
			    tvTipMoney.setText("10");
			    break;
			case R.id.tip_20:
			    tvTipMoney.setText("20");
			    break;

			default:
			    break;
			}
		    }
		});
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(
		R.string.destination_dialog_title));
	builder.setView(layout);
	final EditText destination = (EditText) layout
		.findViewById(R.id.destinationEditText);
	builder.setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			String des = destination.getText().toString();
			// An empty destination leaves the previously stored destination unchanged.
			if (des != null) {
			    if (!des.equals("")) {
				myApp.setDestination(des);
			    }
			}
			// The tip comes from the label text, so the label must hold a whole number; before any
			// radio change that is the layout's own text.
			myApp.setTipMoney(Integer.parseInt(tvTipMoney.getText()
				.toString()));
			startConfirmCar();
		    }
		});
	builder.setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});
	builder.create().show();
    }

    protected void startConfirmCar() {
	myApp.setDriverJson(obj);
	Intent i = new Intent();
	i.setClass(getApplicationContext(), ActivityConfirmingCar.class);
	// Broadcast type "A" reaches TaskNewOrder; request code 2 is the one onActivityResult matches.
	i.putExtra("is_broadcast_type", "A");
	startActivityForResult(i, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case 2:
	    // Acceptance (2) closes this screen with RESULT_OK as well; 1 refused, 3 no answer and 4
	    // send failure only show a toast. Any other code, such as 5 or no result after a busy
	    // driver, does nothing.
	    if (resultCode == 2) {
		setResult(RESULT_OK);
		finish();
	    } else if (resultCode == 1) {
		myApp.displayToast("司机拒绝了您的请求！您可以选择其他车辆！");
	    } else if (resultCode == 3) {
		myApp.displayToast("司机没有回复您的请求！请选择其他车辆！");
	    } else if (resultCode == 4) {
		myApp.displayToast("叫车请求发送失败，请稍候再试！");
	    }
	    break;

	default:
	    break;
	}
    }

    protected void onPause() {
	super.onPause();
    }

    public void onResume() {
	super.onResume();
    }

    public boolean handleMessage(Message msg) {
	// The wait dialog is closed first, whatever the code.
	closeWaitDialog();
	switch (msg.what) {
	case 701:
	    getAndSetDriverInfo();
	    break;
	case 702:
	    myApp.displayToast("网络不稳定，请稍候再试！");
	    finish();
	    break;
	case 703:
	    myApp.displayToast("获取司机信息失败，请稍候再试！");
	    finish();
	    break;

	default:
	    break;
	}
	return false;
    }

    protected void showWaitDialog() {
	dialog = ProgressDialog.show(this, null, "正在获取资料，请稍后..");
	dialog.setCancelable(true);
	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

    private class GetDataTask
	    extends
	    AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(
		Void... params) {
	    HttpClient httpclient = new DefaultHttpClient();
	    String url = getResources().getString(R.string.driver_detail_url);
	    // The query carries the account's phone number (account[1]), the MD5 of account[2] and the
	    // driver id.
	    url += "?phone_num=" + myApp.getAccount()[1] + "&password="
		    + MD5.makeMD5Str(myApp.getAccount()[2]) + "&driver_id="
		    + driverId;
	    // the query carries the password hash, so only the base address is logged
	    Log.d("TAXI_PASSENGER", "url:" + url.substring(0, url.indexOf('?')));
	    HttpGet request = new HttpGet(url);
	    Message msg = new Message();
	    // Starts as 703, so every path that neither succeeds nor hits an IOException reports a
	    // fetch failure.
	    msg.what = 703;
	    try {
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String response = httpclient.execute(request, responseHandler);
		Log.d("TAXI_PASSENGER", "response text:" + response);
		if (response != null) {
		    response = response.trim();
		    // The literal replies "error" and "forbidden" are rejected, and exactly 8 fields are
		    // needed: 0 car, 1 name, 2 phone, 4 to 7 counts, with field 3 unread. For example
		    // "C1,Wang,123,x,10,8,1,0" yields 701.
		    if (!response.equals("error") && !response.equals("forbidden")) {
			String[] array = response.split(",");
			if (array.length == 8) {
			    driverPhoneNum = array[2];
			    driverName = array[1];
			    carNumber = array[0];
			    sucOrderCount = array[4];
			    goodCount = array[5];
			    badCount = array[6];
			    missCount = array[7];
			    msg.what = 701;
			}
		    }
		}
	    } catch (ClientProtocolException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
		msg.what = 702;
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		// The finally block posts exactly one message per run and always shuts down the client's
		// connections.
		handler.sendMessage(msg);
		httpclient.getConnectionManager().shutdown();
	    }
	    // All results reach the UI through the handler message, not through this return value.
	    return null;
	}

	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
	    super.onPostExecute(result);
	}
    }
    /**
     * res是图片资源ID，iv是显示图片的控件，url是图片的缓存地址
     */
    private void loadImage(ImageView iv, String url, int res) {

	try {
	    // The placeholder is set first; a drawable returned at once from loadDrawable replaces it,
	    // otherwise the loader is given callbackImpl, built around iv.
	    iv.setImageResource(res);
	    CallbackImpl callbackImpl = new CallbackImpl(iv);
	    Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
	    if (cacheImage != null) {
		iv.setImageDrawable(cacheImage);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
