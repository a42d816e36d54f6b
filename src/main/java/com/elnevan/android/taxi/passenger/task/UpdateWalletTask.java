/*
 * Submits a wallet value for the current passenger to the Pocket/UpdateWallet endpoint with a GET
 * request and passes the result to WallectPayWayActivity's handler. The constructor takes the
 * calling activity and the wallet string. run reads the passenger id from MyApp, sends the request
 * and maps the server's PK result codes onto message codes. It then posts one message whether the
 * request succeeded or threw.
 */
package com.elnevan.android.taxi.passenger.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.WallectPayWayActivity;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWalletTask implements Runnable, Constant {

	Context mContext;
	MyApp myApp;
	
	WallectPayWayActivity activity;
	
	private String wallet;
	
	public UpdateWalletTask(Context context, String wallet) {
        mContext = context;
        myApp = ((MyApp) ((Activity) mContext).getApplication());
        // The context must be a WallectPayWayActivity; any other activity fails this cast when the
        // task is created.
        activity = (WallectPayWayActivity) context;
        this.wallet = wallet;
        Log.d("TAXI_PASSENGER", "Thread GetVersionNowTask started...");
    }
	
	public void run() {
        if (!Thread.currentThread().isInterrupted()) {
        	Passenger curPassenger = myApp.getCurPassenger();
        	HttpClient httpclient = new DefaultHttpClient();
            
            String url = mContext.getResources().getString(R.string.api_http_url);
            // tradeType is fixed at 1 and tradeAccount is sent empty; only the URL-encoded wallet
            // argument varies.
            url = url + "&module=Pocket&action=UpdateWallet&userID=" + curPassenger.getId() + "&tradeType=1&tradeAccount=&wallet=" + URLEncoder.encode(wallet);
            
            System.out.println("url:" + url);
            // what is assigned only after a reply arrives, so if execute throws a
            // ClientProtocolException or IOException the handler gets Message's default what of 0
            // rather than 10000.
            Message msg = new Message();
            
            try {
            	HttpGet request = new HttpGet(url);
            	String response = httpclient.execute(request, new BasicResponseHandler());
            	Log.d("TAXI_PASSENGER", "response text:" + response);
            	response = response.trim();
                // Once a reply exists, 10000 is kept for an "error" reply, for JSON that fails to
                // parse or lacks Result, and for any Result other than the four PK codes below.
                msg.what = 10000;
                
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                }
                else {
                	// Any reply without "error" is parsed here, with no check for a "Result"
                	// substring first.
                	try{
                		JSONObject jsonObj = new JSONObject(response);
                		//取得相关数据
                		String result = jsonObj.getString("Result");
                		
                		// Each PK code maps to 40000 plus its number, e.g. "PK0006" gives 40006.
                		if(result.equals("PK0001")){
                			msg.what = 40001;
                		}
                		else if(result.equals("PK0002")){
                			msg.what = 40002;
                		}
                		else if(result.equals("PK0006")){
                			msg.what = 40006;
                		}
                		else if(result.equals("PK0007")){
                			msg.what = 40007;
                		}
                	}catch(JSONException e){
                		e.printStackTrace();
                	}
                }
            } 
            catch (ClientProtocolException e) {
            	e.printStackTrace();
            } 
        	catch (IOException e) {
        		e.printStackTrace();
        	}

            //最后更新至UI
            activity.getHandler().sendMessage(msg);
        }
      }
}
