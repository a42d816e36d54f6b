/*
 * Retries the IM login in the background until the connection reports a user or the thread is
 * interrupted, sleeping longer as attempts pile up. Each pass calls
 * ServiceIm.loginInstantMessenger, which runs on its own thread. The loop does not wait for that
 * result, so the next user check comes only after the following sleep.
 */
package com.elnevan.android.taxi.passenger.im;

import android.util.Log;

import com.elnevan.android.taxi.passenger.util.LogUtil;

/**
 * A thread that tries to reconnect to the im... blocking calls suck! */
public class ReLoginImThread extends Thread {

    private final static String LOGTAG = LogUtil.makeLogTag(ReLoginImThread.class);
    private final ServiceIm serviceIm;
    private int waiting;

    ReLoginImThread(ServiceIm serviceIm) {
        this.serviceIm = serviceIm;
        this.waiting = 0;
    }

    @Override
    public void run() {
        try {
        	//如果线程未停止，且没登录成功，则继续重试登录
            while (!isInterrupted() && XmppTool.getConnection().getUser() == null) {
                Log.d(LOGTAG,"Trying to login im in "+ waiting() + " seconds");
                Thread.sleep(waiting() * 1000L);
                serviceIm.loginInstantMessenger();
                this.waiting ++;
            }
        } catch (InterruptedException e) {
        	//若是因为异常，则抛到UI线程上提示用户
        	Log.i(LOGTAG, "ReLoginImThread InterruptedException()");
        	// Interrupting the sleep, as onDestroy does, ends the retries and reports through the
        	// listener on the handler's thread.
        	serviceIm.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    serviceIm.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    //根据尝试登录次数，决定重试的时间间隔
    private int waiting() {
    	// Back-off by attempts already made: counts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 5
    	// min, 21 and up 10 min. For example, the ninth pass (count 8) sleeps 60 s.
    	if (waiting > 20) {
            return 10 * 60;
        }
        if (waiting > 13) {
            return 5 * 60;
        }
        if (waiting > 7) {
            return 60;
        }
        return 10;
    }
}
