/*
 * Receives the push broadcast that carries a notification, reads its extras and dispatches on the
 * NOTIFICATION_URI string. Plain keywords and "@"-separated messages are matched by a series of
 * independent checks rather than an else-if chain, so every check runs against each broadcast.
 * Depending on the match and the app status held in MyApp, a branch either re-broadcasts a
 * narrower action to the rest of the app with an alert, or posts a system notification that points
 * at ActivityReservation and records a reservation_title flag in shared preferences. Some branches
 * also send a message to activity01's handler.
 */
package com.elnevan.android.taxi.passenger.androidpn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityReservation;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 广播接收类.
 * 
 */
public final class NotificationReceiver extends BroadcastReceiver implements Constant {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationReceiver.class);
	
	/**
	 * Reassigned on every call, so it always belongs to the application of the service delivering
	 * the current broadcast.
	 */
	private MyApp myApp;

    // 当接收到广播时，会调用一次该方法
    @Override
	public void onReceive(Context context, Intent intent) {
    	// The context must be a NotificationService; if this receiver is registered from any other
    	// context, the cast throws ClassCastException.
    	myApp = (MyApp) ((NotificationService)context).getApplication();
    	Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
    	String action = intent.getAction();
    	Log.d(LOGTAG, "action=" + action);
    	// Any other action is ignored, and none of the extras are read.
    	if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
    		String notificationId = intent.getStringExtra("NOTIFICATION_ID");
    		String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
    		String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
    		String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
    		String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
    		Log.d(LOGTAG, "notificationId=" + notificationId);
			Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
			Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
			Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
			Log.d(LOGTAG, "notificationUri=" + notificationUri);
			
			// Forwarded only while the app status is exactly 2; the cancel and confirm_get_on
			// checks below instead test "not 1" and "not 2", so the three keywords are gated on
			// different states.
			if(notificationUri!=null && notificationUri.equals("driver_is_busy") && myApp.getAppStatus()==2){
					Intent intent2 = new Intent("com.elnevan.android.taxi.passenger.action.driver_is_busy");
					myApp.sendBroadcast(intent2);
					Log.d("TAXI_PASSENGER", "已发送司机刚好已接单的广播");
					
					myApp.NotificationAlert();
			}
    		
			if(notificationUri!=null && notificationUri.equals("cancel") && myApp.getAppStatus()!=1){
					Intent intent2 = new Intent("com.elnevan.android.taxi.passenger.action.cancel");
					myApp.sendBroadcast(intent2);
					Log.d("TAXI_PASSENGER", "已发送取消订单的广播");
					
					myApp.NotificationAlert();
			}
			
			if(notificationUri!=null && notificationUri.equals("confirm_get_on") && myApp.getAppStatus()!=2){
				Intent intent2 = new Intent("com.elnevan.android.taxi.passenger.action.confirm_get_on");
				myApp.sendBroadcast(intent2);
				Log.d("TAXI_PASSENGER", "已发送确认上车的广播");
				
				myApp.NotificationAlert();
			}
			
			// Expects exactly four "@"-separated parts: "responseForNewOrder@a@b@c" is
			// re-broadcast with the extra "a,b,c", while a three-part message is dropped.
			if(notificationUri!=null && myApp.getAppStatus()==2){
				String[] array = notificationUri.split("@");
				if(array.length==4 && array[0].equals("responseForNewOrder")){
					Intent intent2 = new Intent("com.elnevan.android.taxi.passenger.action.response_for_new_order");
					intent2.putExtra("response_for_new_order", array[1]+","+array[2]+","+array[3]);
					myApp.sendBroadcast(intent2);
					Log.d("TAXI_PASSENGER", "已发送司机回复订单的广播");
					
					myApp.NotificationAlert();
				}
			}
			
			if(notificationUri!=null){
				String[] array = notificationUri.split("@");
				if(array.length==4 && array[0].equals("reservation_order")){
					myApp.sendNotification("约车订单通知", "950000招车软件温馨提示：司机 "+array[2]+" 已接受 "+array[3]+" 的约车！", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
					// commit writes synchronously, so the flag is stored before the handler
					// message below is sent.
					SharedPreferences.Editor editor = myApp.prefs.edit();
					editor.putInt("reservation_title", 1);
					editor.commit();
					
					Log.d("TAXI_PASSENGER", "已发送司机接受预约订单的广播");
					// Message 500 is posted to activity01 only when that activity exists and the
					// reservation list is not the current screen.
					if(myApp.activity01!=null && !myApp.isCurrentReservationListActivity()){
						Message message = new Message();
						message.what = 500;
						myApp.activity01.getHandler().sendMessage(message);
					}
				}
			}
			
			if(notificationUri!=null){
				String[] array = notificationUri.split("@");
				if(array.length==4 && array[0].equals("cancel_reservation_order")){
					myApp.sendNotification("约车订单取消通知", "950000招车软件温馨提示：司机 "+array[2]+" 因行程安排冲突，已取消 "+array[3]+" 的约车！", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
					SharedPreferences.Editor editor = myApp.prefs.edit();
					editor.putInt("reservation_title", 1);
					editor.commit();
					
					Log.d("TAXI_PASSENGER", "已发送司机取消预约订单的广播");
				}
			}
			
			if(notificationUri!=null && notificationUri.equals("new_request_hint")){
				myApp.sendNotification("您有新的约车请求", "950000招车软件温馨提示：您有新的约车请求！", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
				SharedPreferences.Editor editor = myApp.prefs.edit();
				editor.putInt("reservation_title", 1);
				editor.commit();
				
				Log.d("TAXI_PASSENGER", "已发送新的约车请求的广播");
				
				if(myApp.activity01!=null && !myApp.isCurrentReservationListActivity()){
					Log.d("TAXI_PASSENGER", "已发送新的约车请求的广播");
					Message message = new Message();
					message.what = 500;
					myApp.activity01.getHandler().sendMessage(message);
				}
			}
			
			if(notificationUri!=null && notificationUri.equals("new_request_accepted")){
				myApp.sendNotification("您的约车请求被接受", "950000招车软件温馨提示：您的约车请求被接受！", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
				SharedPreferences.Editor editor = myApp.prefs.edit();
				// Unlike the reservation_order and new_request_hint branches, this one sets
				// reservation_title to 0.
				editor.putInt("reservation_title", 0);
				editor.commit();
				
				Log.d("TAXI_PASSENGER", "已发送约车请求被接受的广播");
				
				if(myApp.activity01!=null && !myApp.isCurrentReservationListActivity()){
					Log.d("TAXI_PASSENGER", "已发送新的约车请求的广播");
					Message message = new Message();
					message.what = 500;
					myApp.activity01.getHandler().sendMessage(message);
				}
			}
			
			// Uses the fourth and third "@" segments: for "cancel_reservation_order_p2p@x@N@T" the
			// notification text gets T and then N.
			if(notificationUri!=null && notificationUri.startsWith("cancel_reservation_order_p2p@")){
				String[] temp = notificationUri.split("@");
				myApp.sendNotification("您的约车被取消", "950000招车软件温馨提示：您于"+temp[3]+"的约车被发起人"+temp[2]+"取消", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
				SharedPreferences.Editor editor = myApp.prefs.edit();
				editor.putInt("reservation_title", 0);
				editor.commit();
			}
			
			if(notificationUri!=null && notificationUri.startsWith("cancel_reservation_request@receriver@")){
				String[] temp = notificationUri.split("@");
				// Requires exactly five segments: in "cancel_reservation_request@receriver@x@N@T",
				// temp[3] is N and temp[4] is T, and both go into the notification text.
				if(temp.length==5){
					myApp.sendNotification("您的约车关系被对方取消", "950000招车软件温馨提示：您用车时间为"+temp[4]+"的约车关系被对方 "+temp[3]+" 取消", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
				}
			}
			
			// Uses the same five-part layout and the same notification as the receriver branch;
			// only the second segment differs.
			if(notificationUri!=null && notificationUri.startsWith("cancel_reservation_request@applicant@")){
				String[] temp = notificationUri.split("@");
				if(temp.length==5){
					myApp.sendNotification("您的约车关系被对方取消", "950000招车软件温馨提示：您用车时间为"+temp[4]+"的约车关系被对方 "+temp[3]+" 取消", ActivityReservation.class.getName(), this.getClass().getSimpleName(), 2);
				}
			}
			
			
    	}
    }
}
