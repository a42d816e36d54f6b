/*
 * Self-drawn countdown radar made of a filled circle, a scaled and rotating scanning bitmap, an
 * outer ring, and a green arc that grows with elapsed seconds. A Timer ticks every 20 ms, bumping
 * the rotation angle and requesting a redraw. onDraw advances the progress once per second of wall
 * time. When progress reaches REFRESH_MAX the timer is cancelled and the listener's timeOver
 * fires. Scanning starts from the constructor.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.android.taxi.passenger.R;

import java.util.Timer;
import java.util.TimerTask;

public class RadarProcessView extends View {
    /**
     * Seconds counted by onDraw; at 120 the arc is a full circle.
     */
    private int process = 0; //进度,每秒加一
    private int inner_radius;//内圆半径
    private Bitmap bitmap_scann;
    private Paint cril_paint;//内部圆
    private Paint yh_paint;//圆环
    private Paint jd_paint;//圆弧
    private static final int REFRESH_JG = 1000;//刷新频率,1秒
    private static final int REFRESH_MAX = 120;//刷新最大值
    /**
     * Rotation angle of the scanning bitmap, changed on the timer thread and read in onDraw.
     */
    private float degrees = 0;
    /**
     * Starts at 0, so the first draw steps progress to 1 at once.
     */
    private long lastProTime = 0;//上次进度时间;
    private long lastDrawTime = 0;//上次绘制时间;
    private Timer timer = new Timer();//旋转定时器;
    private TimeListener listener;

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    public RadarProcessView(Context context) {
        this(context, null, 0);
    }

    public RadarProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cril_paint = new Paint();
        this.cril_paint.setColor(getResources().getColor(R.color.radar_bg));
        this.cril_paint.setAntiAlias(true);
        yh_paint = new Paint();
        yh_paint.setColor(getResources().getColor(R.color.radar_bg));
        yh_paint.setStyle(Paint.Style.STROKE);
        yh_paint.setStrokeWidth(4);
        yh_paint.setAntiAlias(true);
        jd_paint = new Paint();
        jd_paint.setColor(getResources().getColor(R.color.label_green));
        jd_paint.setStyle(Paint.Style.STROKE);
        jd_paint.setStrokeWidth(4);
        jd_paint.setAntiAlias(true);
        bitmap_scann = BitmapFactory.decodeResource(getResources(), R.mipmap.def_scanning);
        startScan();
    }

    public void startScan() {
        process = 0;
        timer = null;
        // Each call creates a fresh Timer that fires myTask immediately and then every 20 ms, and
        // progress restarts at 0.
        timer = new Timer();
        timer.schedule(new myTask(), 0, 20);
    }

    public void stopScan() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inner circle leaves a 10 px margin inside half the width, and the ring adds 8 px, so
        // the ring sits 2 px from the edge.
        inner_radius = getWidth() / 2 - 10;
        long start = System.currentTimeMillis();
        lastDrawTime = start;
        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;
        //1、内部圆
        canvas.drawCircle(center_x, center_y, inner_radius, cril_paint);
        //2、旋转
        //1.2、缩放图片
        int nWidth = inner_radius * 2;
        int nHeight = inner_radius * 2;
        int width = bitmap_scann.getWidth();
        int height = bitmap_scann.getHeight();
        // These factors scale the source bitmap onto a square of side 2 * inner_radius, so it
        // fills the inner circle.
        float scaleWidth = ((float) nWidth) / width;
        float scaleHeight = ((float) nHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(degrees, width / 2, height / 2);
        // A new rotated bitmap is built every frame, and its bounding box changes with the angle,
        // so it is positioned by its own size to stay centered.
        Bitmap bitmap = Bitmap.createBitmap(bitmap_scann, 0, 0, width, height, matrix, true);
        canvas.drawBitmap(bitmap, center_x - bitmap.getWidth() / 2, center_y - bitmap.getHeight() / 2, null);
        //2、圆环
        int out_radius = inner_radius + 8;
        canvas.drawCircle(center_x, center_y, out_radius, yh_paint);
        //3、动画进度

        if (System.currentTimeMillis() - lastProTime > REFRESH_JG) {
            lastProTime = System.currentTimeMillis();
            process++;
        }
        RectF oval = new RectF(center_x - out_radius, center_y - out_radius, center_x + out_radius, center_y + out_radius);                 //用于定义的圆弧的形状和大小的界限
        // The sweep uses integer math: progress 30 gives 30*360/120 = 90, a quarter arc clockwise
        // from the top (270 degrees).
        canvas.drawArc(oval, 270, process * 360 / REFRESH_MAX, false, jd_paint);
        //4、时间控制
        if (process == REFRESH_MAX) {
            stopScan();
            if (listener != null) {
                listener.timeOver();
            }
        }
    }

    class myTask extends TimerTask {
        @Override
        public void run() {
            // Adds 0.2 degrees every 20 ms, about 10 degrees a second, and wraps to 0 once above
            // 360.
            degrees += 0.2;
            degrees = degrees > 360 ? 0 : degrees;
            // postInvalidate is needed because run executes on the Timer thread, not the UI
            // thread.
            postInvalidate();
        }
    }

    /**
     * Called from onDraw, on the UI thread, when the countdown reaches its maximum.
     */
    public interface TimeListener {
        void timeOver();
    }
}
