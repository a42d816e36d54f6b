/*
 * Base for engines that hand results to one registered listener as android Message objects.
 * Subclasses call the send helpers from their network callbacks. When no callback is registered,
 * messages are dropped silently, so a screen must register before it starts requests whose results
 * it needs.
 */
package com.elnevan.android.taxi.passenger.engine;

import android.content.Context;
import android.os.Message;

public class BaseEngine {
    protected Context context;
    /**
     * Only one listener is held; registerCallBack replaces any earlier one.
     */
    private EngineCallBack callBack;

    public interface EngineCallBack {
        void handEngineMsg(Message msg);
    }
    public void registerCallBack(EngineCallBack callBack) {
        this.callBack = callBack;
    }
    public void unRegisterCallBack() {
        this.callBack = null;
    }
    protected BaseEngine(Context context) {
        this.context = context;
    }
    /**
     * Leaves context null; subclasses that rely on this constructor must not use context.
     */
    protected BaseEngine() {}

    public void sendMsgToUser(Message msg) {
        if (callBack != null) {
            callBack.handEngineMsg(msg);
        }
    }


    public void sendEmptyMsgToUser(int code) {
        // Message.obtain reuses a pooled Message rather than allocating a new one each time.
        Message msg = Message.obtain();
        msg.what = code;
        sendMsgToUser(msg);
    }


    protected void sendStringMsgToUser(int code, String obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = code;
        sendMsgToUser(msg);
    }
}
