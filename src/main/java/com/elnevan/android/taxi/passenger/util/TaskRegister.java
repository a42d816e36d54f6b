/*
 * Registers the passenger over a new socket opened to JTJClient.URL and JTJClient.PORT, not the
 * one held by MyApp, sending account fields and the verification code. It posts 701 when the
 * server confirms, 703 for any other reply and 702 on any exception, to ActivityRegistering's
 * handler.
 */
package com.elnevan.android.taxi.passenger.util;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.activity.ActivityRegistering;

import java.net.Socket;

public class TaskRegister implements Runnable,Constant
{
    Context mContext;
    ActivityRegistering activityRegistering;
    MyApp myApp;
    public TaskRegister(Context context)
    {
        this.mContext = context;
        this.activityRegistering = (ActivityRegistering) mContext;
        this.myApp = (MyApp) activityRegistering.getApplication();
        Log.d("TAXI_PASSENGER", "Thread TaskRegister started...");
    }

    public void run()
    {
        Socket socket = null;
        JTJClient client = null;
        String response = null;
        if(!Thread.currentThread().isInterrupted())
        {
            client = new JTJClient();
            String url = JTJClient.URL;
            int socketPort = JTJClient.PORT;
            Message msg = new Message();
            // 703 stays as the result when the reply arrives but does not confirm registration.
            msg.what = 703;

            try
            {
                socket = new Socket(url,socketPort);
                // Account elements 1, 2, 7, 8 and 0 are passed in that order, followed by the
                // verification code.
                response = client.register(socket, myApp.getAccount()[1], myApp.getAccount()[2], myApp.getAccount()[7]
                        , myApp.getAccount()[8], myApp.getAccount()[0], myApp.getVerificationCode());
                Log.d("TAXI_PASSENGER", "response text:" + response);

                //假如是注册成功
                if(response!=null && response.substring(response.length()-2,response.length()-1).equals("1"))
                {
                    myApp.setPassengerId(1);
                    msg.what = 701;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                msg.what = 702;
            }finally
            {
                // Exactly one message is sent per run.
                activityRegistering.getHandler().sendMessage(msg);
            }

        }
    }
}
