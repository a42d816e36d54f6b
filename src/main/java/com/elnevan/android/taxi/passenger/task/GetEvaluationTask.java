/*
 * Asks the server for the evaluation state of one order and tells either the finished-order screen
 * or the car-details screen what it found. run sends a form-encoded POST with module, action and
 * the order id, then reads the Result field and maps it to a message code. It then shuts the
 * client down and posts to the handler of the activity named by fromActivity.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivitycarDetails;
import com.elnevan.android.taxi.passenger.activity.StatusFinishOrder;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEvaluationTask implements Runnable,Constant {
	Context mContext;
	MyApp myApp;
	Activity activity;
	private String orderId;
	private String driverId;
	private String fromActivity;
	/**
	 * The context must be the activity named by fromActivity, since it is cast to that class when
	 * the result is posted.
	 */
	public GetEvaluationTask(Context mContext,String orderId,String driverId,String fromActivity) {
		super();
		this.mContext = mContext;
		this.myApp = ((MyApp)((Activity) mContext).getApplication());
		this.activity = (Activity)mContext;
		
		this.orderId = orderId;
		this.driverId = driverId;
		this.fromActivity = fromActivity;
		Log.d("TAXI_PASSENGER", "Thread GetEvaluationTask started...");
	}

	@Override
	public void run() {
		
		if(!Thread.currentThread().isInterrupted()){
			
			HttpClient httpclient = new DefaultHttpClient();
			myApp.getCurPassenger();
			
			
			String httpUrl = mContext.getResources().getString(R.string.api_http_url);
		
			HttpPost httpRequest = new HttpPost(httpUrl);		
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			
			params.add(new BasicNameValuePair("module"	,"Evaluation")); 
			params.add(new BasicNameValuePair("action"	,"GetEvaluation")); 
			params.add(new BasicNameValuePair("orderID"	,orderId));	
				
			Message msg = new Message();
			// 703 is the code that survives an I/O or JSON failure, because the catch blocks leave
			// it unchanged.
			msg.what = 703;
			try {
				HttpEntity httpentity = new UrlEncodedFormEntity(params,"utf-8");
				httpRequest.setEntity(httpentity);
				HttpResponse httpResponse = httpclient.execute(httpRequest); 
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					String result = EntityUtils.toString(httpResponse.getEntity());			
					Log.d("TAXI_PASSENGER", "response text:" + result);
					if(result!=null ){
						result = result.trim();
						JSONObject json= new JSONObject(result);
						String flag = json.getString("Result");
						// Result "EL0005" gives 40104, "EL0002" gives 40102, and any other value
						// gives 0xca, the same code as a non-200 status. For example, a body
						// {"Result":"EL0002"} posts 40102.
						if("EL0005".equals(flag)){
							msg.what = 40104;
						}else if("EL0002".equals(flag)){
							msg.what = 40102;
						}else{
							msg.what = 0xca;
						}
					}
				}else {
					msg.what = 0xca;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// The handler receives the message whatever happened above, but only when
				// fromActivity is exactly "StatusFinishOrder" or "ActivitycarDetails".
				httpclient.getConnectionManager().shutdown();
				if(fromActivity.equals("StatusFinishOrder")){
					((StatusFinishOrder)activity).getHandler().sendMessage(msg);
				}else if (fromActivity.equals("ActivitycarDetails")){
					((ActivitycarDetails)activity).getHandler().sendMessage(msg);
				}
				
			}
			
			
		}
		
		
	}

}
