/*
 * Loads the applicant's profile on an AsyncTask and shows a cancelable progress dialog meanwhile.
 * The task fills the profile fields, then posts 701 or 703 to the handler. On 701, setViews shows
 * the fields; on 703, the page closes with a toast. The three buttons open
 * ActivityReservationRequestReply for a result, and this page closes with RESULT_OK only when that
 * reply succeeded.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CallbackImpl;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 拼车请求详情：显示申请人（Intent 参数 "request_p2p_id" 给出的拼车关系）的资料和留言，
 * 可接受、拒绝或忽略（经 ActivityReservationRequestReply 提交）。回复成功后返回 RESULT_OK。
 */
public class ActivityReservationRequestDetail extends MyBaseActivity implements Constant, Handler.Callback {

	/**
	 * Request code that onActivityResult uses to pick out results from the reply page.
	 */
	private static final int REQUEST_REPLY = 106;

	private Button btnReturn;
	private TextView tvTitle;
	private ImageView imageView;
	private TextView tvName;
	private ImageView imageGender;
	private TextView tvType;
	private TextView tvLabel;
	private TextView tvOneSentence;
	private Button btnAccept;
	private Button btnRefuse;
	private Button btnIgnore;

	private MyApp myApp;
	private Handler handler;
	private ProgressDialog dialog = null;
	/**
	 * Shared singleton, obtained when this page is created.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * If the intent extra is missing this is 0, and it is still sent to the server and to the
	 * reply page.
	 */
	private int requestP2pId;
	private int passengerId;
	/**
	 * The fields below are written on the worker thread. They are read in setViews only after the
	 * 701 message reaches the main thread, which orders the write before the read.
	 */
	private String name;
	private String type;
	private String imageType;
	private String label;
	private String oneSentence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_request_detail);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);
		requestP2pId = getIntent().getIntExtra(REQUEST_P2P_ID, 0);

		findViews();
		setListeners();
		tvTitle.setText("拼车请求");
		// The dialog is shown before the task starts, so handleMessage always has a dialog to
		// close.
		showWaitDialog();
		new GetDataTask().execute();
	}

	private void findViews() {
		btnReturn = (Button) findViewById(R.id.btn);
		tvTitle = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.image);
		tvName = (TextView) findViewById(R.id.name);
		imageGender = (ImageView) findViewById(R.id.icon_gender);
		tvType = (TextView) findViewById(R.id.type);
		tvLabel = (TextView) findViewById(R.id.label);
		tvOneSentence = (TextView) findViewById(R.id.one_sentence);
		btnAccept = (Button) findViewById(R.id.btn_accept);
		btnRefuse = (Button) findViewById(R.id.btn_refuse);
		btnIgnore = (Button) findViewById(R.id.btn_ignore);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Action letters go to the server unchanged: B accept, C refuse, F ignore; the reply page
		// maps each to its own success code.
		setReply(btnAccept, "B");
		setReply(btnRefuse, "C");
		setReply(btnIgnore, "F");
	}

	private void setReply(Button button, final String replyAction) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityReservationRequestDetail.this, ActivityReservationRequestReply.class);
				i.putExtra(RELATION_P2P_ID, requestP2pId);
				i.putExtra(RELATION_P2P_REPLY_ACTION, replyAction);
				startActivityForResult(i, REQUEST_REPLY);
			}
		});
	}

	private void setViews() {
		// Sets a placeholder photo and gender icon first, based only on type; a loaded photo may
		// replace the placeholder below.
		if (MyUtil.isMale(type)) {
			imageView.setImageResource(R.drawable.male);
			imageGender.setImageResource(R.drawable.icon_boy);
		} else {
			imageView.setImageResource(R.drawable.female);
			imageGender.setImageResource(R.drawable.icon_girl);
		}
		// An empty or missing imageType means no uploaded photo, so the placeholder stays.
		if (imageType != null && !imageType.equals("")) {
			// The photo URL is the configured directory plus passengerId and the extension, for
			// example dir + "42.jpg".
			String url = getResources().getString(R.string.passenger_photo_dir_url) + passengerId + "." + imageType;
			Drawable drawable = loader.loadDrawable(url, new CallbackImpl(imageView));
			// A non-null return is shown at once; a null return leaves the placeholder until the
			// loader delivers through CallbackImpl.
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}
		tvName.setText(name);
		tvType.setText(MyUtil.reverseTypeToTxtFromCode(type));
		tvLabel.setText(label);
		tvOneSentence.setText(oneSentence);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_REPLY) {
			// Any of the three success codes means the request is settled, so this page closes and
			// reports RESULT_OK to its caller.
			if (resultCode == RESERVATION_REQUEST_REPLY.ACCEPT_OK
					|| resultCode == RESERVATION_REQUEST_REPLY.REFUSE_OK
					|| resultCode == RESERVATION_REQUEST_REPLY.IGNORE_OK) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT.NETWORK_ERROR) {
				myApp.displayToast("网络异常，请稍候再试！");
			} else if (resultCode == RESULT.ERROR) {
				myApp.displayToast("回复失败，请稍候再试！");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed before the code is checked, so it closes whatever the outcome.
		closeWaitDialog();
		switch (msg.what) {
		case 701:
			setViews();
			break;
		// A failed fetch closes the page, because there is nothing to show.
		case 703:
			myApp.displayToast("获取拼车请求失败，请稍候重试！");
			finish();
			break;
		}
		return false;
	}

	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取资料，请稍后..");
		// Cancelling the dialog with back closes the page. The task keeps running, and its later
		// message reaches a finishing activity.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Null after dismissing, so a second call does nothing.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** 从服务器获取拼车请求详情 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = getResources().getString(R.string.reservation_request_detail_url);
			// Index 1 of the account array supplies the phone number and index 2 the password,
			// which is sent only as its MD5 hash.
			url += "?phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			url += "&passenger_id=" + myApp.getPassengerId();
			url += "&request_p2p_id=" + requestP2pId;
			// The logged URL has the password hash replaced with ***; the request itself uses the
			// full URL.
			Log.d("TAXI_PASSENGER", "url:" + url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);

			Message msg = new Message();
			// Defaults to 703, so only a fully parsed response turns the result into 701.
			msg.what = 703;
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:" + response);
				if (response != null) {
					response = response.trim();
					// The server's plain-text replies "error" and "forbidden" mean failure;
					// anything else must parse as JSON.
					if (!response.equals("error") && !response.equals("forbidden")) {
						JSONObject obj = new JSONObject(response);
						// passengerId, nickname and idType are required: getInt/getString throw if
						// any is missing, and the catch leaves the result at 703.
						passengerId = obj.getInt("passengerId");
						name = obj.getString("nickname");
						type = obj.getString("idType");
						// The remaining fields are optional and default to empty strings, which
						// setViews treats as "no photo" or blank text.
						imageType = obj.optString("imageType", "");
						label = obj.optString("label", "");
						oneSentence = obj.optString("oneSentence", "");
						msg.what = 701;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Sent from finally, so the dialog always closes, even after an exception.
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
