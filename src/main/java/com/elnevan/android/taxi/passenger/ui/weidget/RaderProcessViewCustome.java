/*
 * Layout-based countdown radar that inflates a RoundHView ring and a scanning ImageView. startScan
 * runs a Timer that pushes a percentage to the ring once per second, plus an ObjectAnimator that
 * spins the image without end. After MAX_TIME ticks the timer posts a message to a Handler, which
 * notifies the listener and then calls stopScan to cancel both the timer and the animation.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnevan.android.taxi.passenger.R;

import java.util.Timer;
import java.util.TimerTask;

public class RaderProcessViewCustome extends FrameLayout {
    private RoundHView roundHView;
    private Timer timer;
    private ImageView imageView;
    /**
     * Tick period in ms, and the number of ticks before time is over.
     */
    private static int JD_JG = 1000;
    private static int MAX_TIME = 60;
    ObjectAnimator rotation;


    /**
     * Bound to the thread that builds the view, and lets the timer thread hand the timeout back to
     * it; message 0 means time is over.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (timeListener != null) {
                        timeListener.timeOver();
                    }
                    stopScan();
                    break;
                default:
                    break;
            }
        }
    };
    private TimeListener timeListener;

    private int process = 0;

    public RaderProcessViewCustome(Context context) {
        super(context);
        initView(context);
    }

    public RaderProcessViewCustome(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RaderProcessViewCustome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custome_radarprocess, this);
        roundHView = (RoundHView) findViewById(R.id.radar_yh);
        imageView = (ImageView) findViewById(R.id.radar_scan);
    }

    public void startScan() {
        process = 0;
        timer = new Timer();
        timer.schedule(new myTask(), 0, JD_JG);

        // Runs from currentValue - 360 to currentValue, so a restart begins at the angle the
        // previous spin ended on, modulo 360.
        rotation = ObjectAnimator.ofFloat(imageView, "Rotation", currentValue - 360, currentValue);
        // One full turn every 2300 ms at constant speed, repeated until stopScan ends it.
        rotation.setDuration(2300);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records the latest angle for the next startScan.
                currentValue = (Float) animation.getAnimatedValue();
            }
        });
        rotation.start();
    }

    float currentValue = 0;

    public void stopScan() {
        if (timer != null) {
            timer.cancel();
        }
        if (rotation != null) {
            rotation.end();
        }


    }

    class myTask extends TimerTask {


        @Override
        public void run() {
            // Integer percentage read before the increment: the first tick shows 0, and tick 30 of
            // 60 gives 30*100/60 = 50.
            roundHView.refresh((process * 100 / MAX_TIME));
            process++;
            // When process is 60 the ring shows 100, then process becomes 61 and the timeout
            // message is sent.
            if (process > MAX_TIME) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public interface TimeListener {
        void timeOver();
    }

    /**
     * A null listener only skips the notification; the Handler still stops the scan.
     */
    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

}
