/*
 * Asks the server, over the socket held by MyApp, for cars near the passenger's current position,
 * using the configured search distance and car type. Nothing is read back here. A missing socket
 * posts 7001 to the handler of Activity01, which the context must be.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.Activity01;

import java.net.Socket;

public class TaskReadDriverGPS implements Runnable, Constant {

    Context mContext;
    MyApp myApp;

    public TaskReadDriverGPS(Context context) {
        this.mContext = context;
        this.myApp = (MyApp) ((Activity01) mContext).getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskReadDriverGPS started...");
    }

    public void run() {
        // The request is skipped when a history driver is already set.
        if (!Thread.currentThread().isInterrupted() &&
                myApp.historyDriver == null) {
            Socket socket = myApp.getSocket();
            if (socket == null) {
                Message msg = new Message();
                msg.what = 7001;
                ((Activity01) mContext).getHandler().sendMessage(msg);
            } else {
                JTJClient client = new JTJClient();
                String tel = myApp.getAccount()[1];
                String distance = myApp.getFindCarDistanceValue();
                // The coordinates come from myLocation, which must already be set.
                double lati = myApp.myLocation.getLatitude(), longi = myApp.myLocation.getLongitude();

                client.nearCar(socket, tel, distance, lati, longi, myApp.getFindCarTypeValue());
            }
        }
    }
}
