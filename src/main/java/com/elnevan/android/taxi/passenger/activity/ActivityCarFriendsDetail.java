/*
 * Shows one car friend's profile. onCreate reads the friend id from the intent, shows a cancelable
 * wait dialog and starts GetDataTask. The task fetches the profile JSON over HTTP on a background
 * thread and stores its values in this activity's fields. It always ends by sending one message to
 * the handler built in onCreate. handleMessage closes the dialog, then either fills the views
 * through setViews (701) or shows a failure toast and finishes (703). The chat button passes the
 * friend's name, phone number, id and avatar on to ActivityFormClient.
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
import com.elnevan.android.taxi.passenger.im.ActivityFormClient;
import com.elnevan.android.taxi.passenger.util.AsyncImageLoader;
import com.elnevan.android.taxi.passenger.util.CallbackImpl;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MD5;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.MyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivityCarFriendsDetail extends MyBaseActivity implements Constant, Handler.Callback{
	private Button btnReturn;
	private TextView tvTitle;
	private ImageView imageView;
	private TextView tvName;
	private ImageView imageGender;
	private TextView tvType;
	private TextView tvLabel;
	private TextView tvSucCount;
	private TextView tvGoodCount;
	private TextView tvBadCount;
	private TextView tvMissCount;
	private Button btnWeixin;
	private Handler handler;
	private MyApp myApp;
	
	/**
	 * Read from the intent extra, or 0 if the extra is absent. It is then replaced by the id in
	 * the server response before setViews builds the photo URL.
	 */
	private int carFriendsId;
	private ProgressDialog dialog = null;
	private String type;
	private String name;
	private String phoneNum;
	/**
	 * Set only when the profile has no photo; otherwise the chat button falls back to whatever the
	 * image view is showing.
	 */
	private Drawable drawableInComing;
	private String imageType;
	private String label;
	private String sucCount;
	private String goodCount;
	private String badCount;
	private String missCount;
	
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();			//加载网络图片
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_friends_detail);
		myApp = (MyApp) this.getApplication();
		// The handler is created on the UI thread, so messages sent from GetDataTask's worker
		// thread are handled there and may update views.
		handler = new Handler(this);
		carFriendsId = this.getIntent().getIntExtra("car_friends_id", 0);
		findViews();
		setListeners();
		tvTitle.setText("车友详情");
		showWaitDialog();
		new GetDataTask().execute(); 
	}

	private void setViews() {
		if(imageType != null && !imageType.equals("")){
			// For id 42 and imageType "jpg" this is the photo directory URL followed by "42.jpg";
			// the gender's default picture is set first in loadImage.
			String url =  this.getResources().getString(R.string.passenger_photo_dir_url) + carFriendsId +"."+ imageType;
				if(MyUtil.isMale(type)){
					loadImage(imageView, url, R.drawable.male);
				}else{
					loadImage(imageView, url, R.drawable.female);
				}
		}else{
			if(MyUtil.isMale(type)){
				drawableInComing = this.getResources().getDrawable(R.drawable.male);
			}else{
				drawableInComing = this.getResources().getDrawable(R.drawable.female);
			}
		}
		tvName.setText(name);
		if(MyUtil.isMale(type)){
			imageGender.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_boy));
		}else{
			imageGender.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_girl));
		}
		tvType.setText(MyUtil.reverseTypeToTxtFromCode(type));
		tvLabel.setText(label);
		tvSucCount.setText(sucCount);
		tvGoodCount.setText(goodCount);
		tvBadCount.setText(badCount);
		tvMissCount.setText(missCount);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityCarFriendsDetail.this.finish();
			}
		});
		
		btnWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Prefer the stored gender drawable. With a photo it is null, so the image view's
				// current picture, placeholder or loaded photo, is handed over through MyApp.
				myApp.setDrawableInComing(drawableInComing != null ? drawableInComing : imageView.getDrawable());
				Intent intent = new Intent(ActivityCarFriendsDetail.this,ActivityFormClient.class);
				intent.putExtra("THE_OTHER_USER_NICKNAME", name);
				// The own id is the account entry at index 1 with "p" appended, so "abc" becomes
				// "abcp".
				intent.putExtra("USERID", myApp.getAccount()[1]+"p");
				intent.putExtra("THE_OTHER_USER_USERNAME", phoneNum);
				intent.putExtra("THE_OTHER_USER_USERTYPE", "1");
				intent.putExtra("THE_OTHER_USER_USERID", carFriendsId);
				ActivityCarFriendsDetail.this.startActivity(intent);
			}
		});
	}
	
	protected void showWaitDialog() {
		dialog = ProgressDialog.show(this, null, "正在获取资料，请稍后..");
		dialog.setCancelable(true);
		// Cancelling with back closes the screen; the task keeps running and still posts its
		// message later.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				ActivityCarFriendsDetail.this.finish();
			}
		});
	}
	
	protected void closeWaitDialog(){
		// The null check makes a second call a no-op once the dialog is already closed.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	private void findViews() {
		btnReturn = (Button) findViewById(R.id.btn);
		tvTitle = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.image);
		tvName = (TextView) findViewById(R.id.name);
		imageGender = (ImageView) findViewById(R.id.icon_gender);
		tvType = (TextView) findViewById(R.id.type);
		tvLabel = (TextView) findViewById(R.id.label);
		tvSucCount = (TextView) findViewById(R.id.suc_num);
		tvGoodCount = (TextView) findViewById(R.id.good_num);
		tvBadCount = (TextView) findViewById(R.id.bad_num);
		tvMissCount = (TextView) findViewById(R.id.miss_num);
		btnWeixin = (Button) findViewById(R.id.btn_weixin);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>> {			//从服务器获取车友详情
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(Void... arg0) {
			HttpClient httpclient = new DefaultHttpClient();	
			String url = ActivityCarFriendsDetail.this.getResources().getString(R.string.car_friends_detail_url);
			// Account index 1 is sent as phone_num, and index 2, MD5-hashed, is sent as password.
			url += "?phone_num=" + myApp.getAccount()[1];
			url += "&password=" + MD5.makeMD5Str(myApp.getAccount()[2]);
			url += "&passenger_id=" + myApp.getPassengerId();
			url += "&car_friends_id=" + carFriendsId;
			// Masks the password value before the request URL is logged.
			Log.d("TAXI_PASSENGER", "url:"+url.replaceAll("password=[^&]*", "password=***"));
			HttpGet request = new HttpGet(url);
			
			Message msg = new Message();
			// Starts as the failure code, and only a fully parsed profile switches it to 701. So
			// "error", "forbidden", a null body, any exception or a missing required key all end
			// as 703.
			msg.what = 703;
			
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				Log.d("TAXI_PASSENGER", "response text:"+response);
				if(response != null){
					response = response.trim();
					if(response.equals("error")){
						
					}else if(response.equals("forbidden")){
												
					}else{
						JSONObject obj = new JSONObject(response);
						carFriendsId= obj.getInt("id");
						// imageType, phoneNum and label are optional; for the other keys getString
						// throws if one is missing, which leaves the message at 703.
						if(obj.has("imageType"))//有图片才上传
							imageType = obj.getString("imageType");
						if(obj.has("phoneNum"))
							phoneNum = obj.getString("phoneNum");
						name = obj.getString("nickname");
						type = obj.getString("idType");
						if(obj.has("label"))//有简介才上传
							label = obj.getString("label");
						sucCount = obj.getString("successCount");
						goodCount = obj.getString("goodCount");
						badCount = obj.getString("badCount");
						missCount = obj.getString("missCount");
						
						msg.what = 701;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}finally{
				// Runs on every path, so exactly one message reaches handleMessage per task.
				httpclient.getConnectionManager().shutdown();
				handler.sendMessage(msg);
			}
			return null;
		}

		protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
		     super.onPostExecute(result);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		this.closeWaitDialog();
		// The wait dialog has already been closed for every code before this branch.
		switch(msg.what){
		case 701:
			setViews();
			break;
		case 703:
			myApp.displayToast("获取资料失败，请稍候重试！");
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

	private void loadImage(ImageView imageView,String url,int id) {
		try {

			// The placeholder is set first, so the view shows the gender default while the photo
			// is pending.
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			// A non-null return is shown at once; on null the placeholder stays and the view is
			// left with the callback.
			Drawable drawable = loader.loadDrawable(url, callbackImpl);
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
