/*
 * Progress ring that draws a full outline circle and, over it, a green arc starting at the top
 * whose sweep is the percentage passed to refresh. refresh only stores the value and calls
 * postInvalidate, so it can be called from a timer thread.
 */
package com.elnevan.android.taxi.passenger.ui.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.android.taxi.passenger.R;

public class RoundHView extends View {
    private Paint yh_paint;//圆环
    private Paint jd_paint;//圆弧
    /**
     * Percentage from 0 to 100, mapped to the arc sweep in onDraw.
     */
    private int process = 0;//总进度


    public RoundHView(Context context) {
        super(context);
        initView();
    }

    public RoundHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundHView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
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
    }

    public void refresh(int process) {
        this.process = process;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;

        // The radius is half the smaller side minus 5 px, so the 4 px stroke stays inside the
        // view.
        int out_radius = getWidth() / 2 > getHeight() / 2 ? getHeight() / 2 : getWidth() / 2;
        out_radius = out_radius - 5;
        //2、圆环
        canvas.drawCircle(center_x, center_y, out_radius, yh_paint);
        //3、动画进度
        RectF oval = new RectF(center_x - out_radius, center_y - out_radius, center_x + out_radius, center_y + out_radius);                 //用于定义的圆弧的形状和大小的界限
        // Integer math: 50 gives 50*360/100 = 180 degrees, a half circle clockwise from the top.
        canvas.drawArc(oval, 270, process * 360 / 100, false, jd_paint);

    }
}
