/*
 * Opens a TCP connection and stores it in myApp.socket, then loops for the rest of the thread's
 * life, reading whatever bytes are available and logging them as GBK text. The loop has no exit
 * except an exception, which is printed. The host comes from a system property with a built-in
 * default, and the port is fixed.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.net.Socket;

public class TaskReceiverSocket implements Runnable, Constant {

    Context mContext;
    MyApp myApp;

    public TaskReceiverSocket(Context context) {
        this.mContext = context;
        this.myApp = (MyApp) ((Activity) context).getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskCheckNewsVersion started...");
    }
    /**
     * The system property overrides the built-in default host.
     */
    final String IP_ADDR = System.getProperty("taxi.server.host", "203.0.113.10");//服务器地址IP
    final int PORT = 2332; //服务器端口号

    public void run() {
        try {
            if (!Thread.currentThread().isInterrupted()) {
                // The connect blocks; if it throws, the exception is printed and myApp.socket is
                // not reassigned.
                myApp.socket = new Socket(IP_ADDR, PORT);
                receievmessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void receievmessage()
    {
        try {
            while (true)
            {
                // available() does not block, so when it returns zero the loop goes round again at
                // once without reading.
                DataInputStream input = new DataInputStream(myApp.socket.getInputStream());

                byte[] buffer = new byte[input.available()];
                if (buffer.length != 0)
                {
                    input.read(buffer);
                    String msg = new String(buffer, "GBK");
                    Log.d("TAXI_PASSENGER", "socket result====" + msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            m.what = 2;
        }
    }
}
