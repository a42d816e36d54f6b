/*
 * Base for the app's screens: onCreate sets the layout, then calls init(), where subclasses opt
 * into the helpers they need. Engine results, messages from child fragments and local
 * control-center broadcasts all reach one handMsg, through deliverMsg, either posted to a
 * main-looper handler (after initHandler) or called directly on the caller's thread. Engines and
 * the broadcast receiver are recorded when registered so onDestroy can detach them, and pending
 * handler messages are dropped then too. Dialog, sound, vibration, call and back helpers complete
 * the class; back navigation walks the fragment stack before closing the screen.
 */
package com.elnevan.android.taxi.passenger.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.BaseEngine;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.ui.weidget.CustomeWaittingDialog;
import com.elnevan.android.taxi.passenger.utils.BdMapUtils;
import com.elnevan.android.taxi.passenger.utils.BrocastReceiverUtils;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.system.AppUtils;
import com.mivarex.utils.system.FragmentStackManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：setContentView(getLayoutId()) 之后调用 init()。
 * <p>
 * 引擎结果、Fragment消息、调度中心推送都交给 handMsg 处理：有 handler(initHandler)时经 handler 送达，
 * 否则直接调用。调度中心推送(本地广播)对应的 what：
 * 600 通用应答(CommonResponse)，601 司机接单，602 订单车费，603 订单分发，604 司机取消，
 * 605 订单筛选，606 乘客上车，607 司机接驾；obj 为广播里的 "value"。
 */
public abstract class BaseActivity extends Activity {

    /**
     * Null until initHandler; while null, handMsg runs on whatever thread delivered the message.
     */
    protected Handler handler;
    /**
     * Created only by initBdmapUtils; onDestroy releases it if present.
     */
    protected BdMapUtils bdMapUtils;
    /**
     * Set by subclasses that host fragments; when non-null, both the system back key and onBack
     * pop this stack before finishing.
     */
    protected FragmentStackManger fragmentStackManger;
    /**
     * 标题栏，Fragment 回退时显示其 getTitleDesc()
     */
    protected TextView title_tv;

    private CustomeWaittingDialog waittingDialog;
    private BroadcastReceiver controlReceiver;
    /**
     * Engines given this screen's callback, kept so onDestroy can unregister each one exactly
     * once.
     */
    private final List<BaseEngine> engines = new ArrayList<BaseEngine>();

    public abstract int getLayoutId();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }

    /**
     * 子类重写处理消息
     */
    protected void handMsg(Message msg) {
    }

    /**
     * Bound to the main looper, so messages sent from background threads still reach handMsg on
     * the UI thread; calling it again keeps the first handler.
     */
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

    /**
     * 有 handler 时经 handler 送达 handMsg，否则直接调用
     */
    private void deliverMsg(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handMsg(msg);
        }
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
        // The contains check keeps duplicates out of the list, so repeated registration still
        // leads to one unRegisterCallBack per engine.
        if (!engines.contains(engine)) {
            engines.add(engine);
        }
    }

    /**
     * Fragment 的 sendMsgToActivity 交给 handMsg
     */
    protected void registerFragementListener(BaseFragment fragment) {
        fragment.setActivityListener(new BaseFragment.ActivityListener() {
            @Override
            public void onFragmentMsg(Message msg) {
                deliverMsg(msg);
            }
        });
    }

    /**
     * 注册调度中心推送的本地广播(BrocastReceiverUtils.getControlBroInfilter)，界面销毁时注销
     */
    protected void registerControlCenterBrocastReceiver() {
        // A second call would register another receiver and deliver every broadcast twice; the
        // guard makes repeat calls a no-op.
        if (controlReceiver != null) {
            return;
        }
        controlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int what = getControlMsgWhat(intent.getAction());
                // Actions not known to getControlMsgWhat return -1 and are dropped without
                // reaching handMsg.
                if (what < 0) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = what;
                // The "value" extra is passed through as it is, so its type depends on the sender
                // of each action.
                msg.obj = intent.getSerializableExtra("value");
                deliverMsg(msg);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, BrocastReceiverUtils.getControlBroInfilter());
    }

    /**
     * Maps each control-center action to its what code; for example "response_dispatch" gives 603,
     * and any other action, including null, gives -1.
     */
    private static int getControlMsgWhat(String action) {
        if ("response_common".equals(action)) {
            return 600;
        } else if ("response_accept".equals(action)) {
            return 601;
        } else if ("response_amount".equals(action)) {
            return 602;
        } else if ("response_dispatch".equals(action)) {
            return 603;
        } else if ("response_drivercancle".equals(action)) {
            return 604;
        } else if ("response_filter".equals(action)) {
            return 605;
        } else if ("response_passgerincar".equals(action)) {
            return 606;
        } else if ("response_drivercoming".equals(action)) {
            return 607;
        }
        return -1;
    }

    protected void initBdmapUtils() {
        if (bdMapUtils == null) {
            bdMapUtils = new BdMapUtils();
        }
    }

    public void displayShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示等待框，desc 为空时显示默认文字
     */
    public void showWaittingDialog(String desc, boolean cancelable) {
        // Any earlier dialog is dismissed first; otherwise its reference would be overwritten and
        // it could no longer be closed.
        dismissWaittingDialog();
        waittingDialog = new CustomeWaittingDialog(this, desc);
        waittingDialog.setCancelable(cancelable);
        waittingDialog.setCanceledOnTouchOutside(false);
        waittingDialog.show();
    }

    public void dismissWaittingDialog() {
        if (waittingDialog != null) {
            if (waittingDialog.isShowing()) {
                waittingDialog.dismiss();
            }
            // Clearing the reference makes repeated calls, including the one in onDestroy,
            // harmless.
            waittingDialog = null;
        }
    }

    /**
     * 是否已登录
     */
    public boolean checkLogin() {
        return EngineUtils.getInstance().isUserLogin();
    }

    /**
     * 确认后拨打电话
     */
    public void showCallDialog(final String phone) {
        UIHelper.getAlertDialog(this, "拨打电话 " + phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.callPhone(BaseActivity.this, phone);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 提示音
     */
    public void playDingDong() {
        // Each call creates its own player, which is released when playback completes; create
        // returns null when the sound can't be prepared, and then nothing plays.
        MediaPlayer player = MediaPlayer.create(this, R.raw.order_success);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * 震动
     */
    public void vibratorF() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates once for 500 ms.
            vibrator.vibrate(500);
        }
    }

    /**
     * 回退：Fragment 栈中有上一个时显示它(标题取其 getTitleDesc)，否则关闭界面
     */
    public void onBack() {
        // The else branch finishes the screen when there is no stack or the stack could not go
        // back.
        if (fragmentStackManger != null && fragmentStackManger.showPreFragmentByReplace()) {
            Fragment current = fragmentStackManger.getCurrentFragment();
            if (title_tv != null && current instanceof BaseFragment) {
                // The title is refreshed only for BaseFragment pages, so other fragments leave the
                // old title in place.
                title_tv.setText(((BaseFragment) current).getTitleDesc());
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentStackManger != null) {
            // With a fragment stack, system back goes through onBack so it pops fragments before
            // leaving the screen.
            onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it is not left attached to a window that is going away.
        dismissWaittingDialog();
        super.onDestroy();
        if (controlReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);
            controlReceiver = null;
        }
        // Each engine loses this screen's callback, so later results can't reach a destroyed
        // activity.
        for (BaseEngine engine : engines) {
            engine.unRegisterCallBack();
        }
        engines.clear();
        if (handler != null) {
            // Drops queued messages so handMsg is not run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (bdMapUtils != null) {
            bdMapUtils.destory();
        }
    }
}
