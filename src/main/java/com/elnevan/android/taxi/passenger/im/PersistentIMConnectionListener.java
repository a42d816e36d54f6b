/*
 * Reacts to Smack connection events for the IM service: every callback only logs, except an error
 * close, which shuts the current connection if it is still connected and then asks ServiceIm to
 * start its relogin thread. ReLoginImThread also reaches reconnectionFailed, by posting it onto
 * the service handler when the relogin loop is interrupted.
 */
package com.elnevan.android.taxi.passenger.im;

import android.util.Log;

import com.elnevan.android.taxi.passenger.util.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

public class PersistentIMConnectionListener implements ConnectionListener  {

    private final static String LOGTAG = LogUtil.makeLogTag(PersistentIMConnectionListener.class);
    private final ServiceIm serviceIm;

    public PersistentIMConnectionListener(ServiceIm xmppService) {
        this.serviceIm = xmppService;
    }

    @Override
    public void connectionClosed() {
        Log.d(LOGTAG, "connectionClosed()...");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.d(LOGTAG, "connectionClosedOnError()...");
        if(XmppTool.getConnection() != null && XmppTool.getConnection().isConnected()){
        	XmppTool.closeConnection();
        	XmppTool.getConnection().disconnect();
        }
        //与服务器的连接已经断开，尝试重新链接
        serviceIm.startReconnectionThread();
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d(LOGTAG, "reLoginingIn()...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.d(LOGTAG, "reLoginFailed()...");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.d(LOGTAG, "reLoginSuccessful()...");
    }
}
