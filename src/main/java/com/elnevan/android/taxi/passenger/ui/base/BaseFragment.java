/*
 * Base for the app's fragments: onCreateView inflates getLayoutId() and passes the view to
 * initViews. Engine results go to handMsg, through a main-looper handler once initHandler has run;
 * sendMsgToActivity forwards a what code to the host, which installs its listener through
 * registerFragementListener. A 60-second auth-code countdown and an SMS-inbox observer share that
 * same handler, which startAuthCode and registerSmsListener create on demand. onDestroyView
 * unregisters the observer and engines, closes dialogs and clears the handler queue, which also
 * stops any running countdown.
 */
package com.elnevan.android.taxi.passenger.ui.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnevan.android.taxi.passenger.contentprovider.SmsContentResver;
import com.elnevan.android.taxi.passenger.engine.BaseEngine;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeWaittingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类：onCreateView 加载 getLayoutId() 后调用 initViews(view)。
 * <p>
 * 引擎结果交给 handMsg(有 handler 时经 handler)；sendMsgToActivity 经宿主 registerFragementListener
 * 注册的监听交给宿主的 handMsg。验证码倒计时：startAuthCode 后每秒 handMsg(303, obj 剩余秒数)，
 * 结束或 clearRefreshAuthCode 时 handMsg(304)。registerSmsListener 把收到的验证码短信交给 listener。
 */
public abstract class BaseFragment extends Fragment {

    public static final int WHAT_AUTHCODE_COUNTDOWN = 303;
    public static final int WHAT_AUTHCODE_FINISH = 304;
    /**
     * Countdown length; handMsg gets 303 with obj 60, 59 … 1, one second apart, then 304.
     */
    private static final int AUTHCODE_SECONDS = 60;

    /**
     * 宿主接收 sendMsgToActivity 的消息
     */
    public interface ActivityListener {
        void onFragmentMsg(Message msg);
    }

    protected Handler handler;
    /**
     * 验证码倒计时中
     */
    protected boolean isGetAuthCode = false;

    private String titleDesc;
    private ActivityListener activityListener;
    private CustomeWaittingDialog waittingDialog;
    private ProgressDialog proDialog;
    private final List<BaseEngine> engines = new ArrayList<BaseEngine>();
    /**
     * Seconds left to report; authCodeTick decrements it and startAuthCode resets it.
     */
    private int authCodeSeconds;
    private SmsContentResver smsObserver;

    /**
     * Runs on the handler's main looper and posts itself again every second while seconds remain.
     * Trace from 60: it sends 303(60) and drops to 59, then 303(59) a second later, and so on down
     * to 303(1); at 0 it sends 304, about 60 seconds after the start.
     */
    private final Runnable authCodeTick = new Runnable() {
        @Override
        public void run() {
            if (authCodeSeconds > 0) {
                sendMsgToSelf(WHAT_AUTHCODE_COUNTDOWN, authCodeSeconds);
                authCodeSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                isGetAuthCode = false;
                sendMsgToSelf(WHAT_AUTHCODE_FINISH, null);
            }
        }
    };

    public abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    /**
     * 子类重写处理消息
     */
    protected void handMsg(Message msg) {
    }

    protected void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handMsg(msg);
                }
            };
        }
    }

    private void deliverMsg(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handMsg(msg);
        }
    }

    /**
     * Calls handMsg directly rather than through the handler; the countdown already runs on the
     * main looper.
     */
    private void sendMsgToSelf(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handMsg(msg);
    }

    /**
     * 引擎的结果交给 handMsg
     */
    protected void registerEngineCallback(BaseEngine engine) {
        engine.registerCallBack(new BaseEngine.EngineCallBack() {
            @Override
            public void handEngineMsg(Message msg) {
                deliverMsg(msg);
            }
        });
        if (!engines.contains(engine)) {
            engines.add(engine);
        }
    }

    /**
     * Package-private, so only classes in this package, such as the host base activity, can
     * install the listener.
     */
    void setActivityListener(ActivityListener listener) {
        this.activityListener = listener;
    }

    /**
     * 发消息给宿主 Activity 的 handMsg
     */
    protected void sendMsgToActivity(int what) {
        // With no listener the message is dropped; only what is set, never obj.
        if (activityListener != null) {
            Message msg = Message.obtain();
            msg.what = what;
            activityListener.onFragmentMsg(msg);
        }
    }

    public void setTitleDesc(String titleDesc) {
        this.titleDesc = titleDesc;
    }

    public String getTitleDesc() {
        return titleDesc;
    }

    public void displayShort(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showWaittingDialog(String desc, boolean cancelable) {
        dismissWaittingDialog();
        waittingDialog = new CustomeWaittingDialog(getActivity(), desc);
        waittingDialog.setCancelable(cancelable);
        waittingDialog.setCanceledOnTouchOutside(false);
        waittingDialog.show();
    }

    public void dismissWaittingDialog() {
        if (waittingDialog != null) {
            if (waittingDialog.isShowing()) {
                waittingDialog.dismiss();
            }
            waittingDialog = null;
        }
    }

    public void showProDialog(String title, String msg) {
        disProDialog();
        proDialog = new ProgressDialog(getActivity());
        if (title != null) {
            proDialog.setTitle(title);
        }
        proDialog.setMessage(msg);
        proDialog.setCancelable(false);
        proDialog.show();
    }

    public void disProDialog() {
        if (proDialog != null) {
            if (proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog = null;
        }
    }

    /**
     * 开始验证码倒计时(60秒)
     */
    protected void startAuthCode() {
        initHandler();
        isGetAuthCode = true;
        authCodeSeconds = AUTHCODE_SECONDS;
        // Removing a pending tick first keeps a restart from running two chains that would count
        // down twice per second.
        handler.removeCallbacks(authCodeTick);
        handler.post(authCodeTick);
    }

    /**
     * 停止验证码倒计时，恢复获取验证码
     */
    protected void clearRefreshAuthCode() {
        if (handler != null) {
            handler.removeCallbacks(authCodeTick);
        }
        isGetAuthCode = false;
        // 304 is sent even if no countdown was running, so the UI always returns to the ready
        // state.
        sendMsgToSelf(WHAT_AUTHCODE_FINISH, null);
    }

    /**
     * 监听短信收件箱：带验证码的短信到达时，SmsContentResver 把其中的数字交给 listener(界面销毁时注销)
     */
    protected void registerSmsListener(SmsContentResver.SmsListener listener) {
        initHandler();
        // The observer is created and registered once; later calls only swap its listener.
        if (smsObserver == null) {
            smsObserver = new SmsContentResver(handler, getActivity());
            getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }
        smsObserver.setListener(listener);
    }

    @Override
    public void onDestroyView() {
        if (smsObserver != null) {
            // Unregistered here because the observer holds the activity and handler, which should
            // not outlive the view.
            getActivity().getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        dismissWaittingDialog();
        disProDialog();
        for (BaseEngine engine : engines) {
            engine.unRegisterCallBack();
        }
        engines.clear();
        if (handler != null) {
            // This also stops a running countdown, but without sending 304.
            handler.removeCallbacksAndMessages(null);
        }
        // Reset by hand because the countdown was cut short above.
        isGetAuthCode = false;
        super.onDestroyView();
    }
}
