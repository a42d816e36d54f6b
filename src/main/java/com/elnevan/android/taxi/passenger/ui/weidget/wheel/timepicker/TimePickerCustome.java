/*
 * Three-wheel pickup-time picker with a day wheel, an hour wheel and a ten-minute wheel. Each
 * scroll end and each setDate call runs onSelcted. onSelcted shifts selectDateTime by the change
 * in the day wheel, rebuilds the hour labels for that day, reads the hour and minute wheels, and
 * decides whether the choice counts. The result is passed through a Handler to the listener, which
 * gets selectDateTime, or null for the leading immediate choice or for a time less than ten
 * minutes ahead.
 */
package com.elnevan.android.taxi.passenger.ui.weidget.wheel.timepicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.scroll.ScrollableView;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.util.TextUtil;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.WheelView;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter.ArrayWheelAdapter3;
import com.mivarex.utils.data.RegexUtils;

import datetime.DateTime;

import java.util.Date;

public class TimePickerCustome extends RelativeLayout {
    private WheelView mWheelDate;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;
    private ArrayWheelAdapter3 mAdapterDate;
    private ArrayWheelAdapter3 mAdapterHour;
    private ArrayWheelAdapter3 mAdapterMinute;
    private TimePickerListener mTimePickerListener;
    private static final int MSG_TIME_PICKED = 0;
    /**
     * -1 before the first calculation, so the first pass adds the whole day index as days.
     */
    private int lastDateValue = -1;//上次的日期滚轴value
    /**
     * Decides whether the Handler passes selectDateTime (true) or null (false).
     */
    private boolean dateIsChange = true;
    /**
     * Changed in place by each selection; this same object is handed to the listener.
     */
    private DateTime selectDateTime = getCurrentDateTime();

    public TimePickerCustome(Context context) {
        super(context);
        initView(context);
    }

    public TimePickerCustome(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimePickerCustome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setDate(Date date) {
        if (date == null) {
            return;
        }
        DateTime dateTime = new DateTime(date);
        // Dates earlier than ten minutes from now are ignored.
        if (dateTime.isBefore(getCalcDateTime())) {
            return;
        }
        // Matches by day of month only; any other day falls back to index 0.
        int dateIndex = 0;
        if (isTomorrow(dateTime)) {
            dateIndex = 1;
        } else if (isHt(dateTime)) {
            dateIndex = 2;
        } else {
            dateIndex = 0;
        }
        mWheelDate.setCurrentValue(dateIndex);
        //根据日期重新创建小时
        String[] hourData = getHourData(dateTime);
        int p = 0;
        for (int i = 0; i < hourData.length; i++) {
            // Looks for the label equal to the date's hour; if none matches, p stays 0.
            if (hourData[i].equals(dateTime.getHour() + "点")) {
                p = i;
                break;
            }
        }
        mAdapterHour.setData(hourData);
        mWheelHour.setCurrentValue(p);
        // Minute labels start with an empty entry, so minute 25 maps to 25/10 + 1 = 3, the
        // 20-minute label.
        mWheelMinute.setCurrentValue(dateTime.getMinute() / 10 + 1);
        dateIsChange = true;
        mHandler.sendEmptyMessage(MSG_TIME_PICKED);
        // Recomputes selectDateTime from the wheel positions just set and notifies again.
        onSelcted(null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custome_time_picker, this);
        mWheelDate = (WheelView) findViewById(R.id.wheel_view_date);
        mWheelHour = (WheelView) findViewById(R.id.wheel_view_hour);
        mWheelMinute = (WheelView) findViewById(R.id.wheel_view_minute);
        buildAdapters();
        mWheelDate.setAdapter(mAdapterDate);
        mWheelHour.setAdapter(mAdapterHour);
        mWheelMinute.setAdapter(mAdapterMinute);
        // One listener is shared by all three wheels, so scrolling any wheel recomputes the whole
        // selection.
        ScrollableView.ScrollListener scrollListener = createScrollListener();
        mWheelDate.setScrollListener(scrollListener);
        mWheelHour.setScrollListener(scrollListener);
        mWheelMinute.setScrollListener(scrollListener);
    }


    private ScrollableView.ScrollListener createScrollListener() {
        return new ScrollableView.ScrollListener() {
            @Override
            public void onScrollEnd(View v) {
                //计算时间
                onSelcted(v);
            }
        };
    }

    private void onSelcted(View v) {
        int calcDate = 0;
        int dateCurr = mWheelDate.getCurrentValue();
        if (lastDateValue < 0) {
            //第一次
            calcDate = dateCurr;
        } else {
            // Applies only the change in the day index: moving from 0 to 2 adds 2 days, and back
            // to 1 adds -1.
            calcDate = dateCurr - lastDateValue;
        }
        selectDateTime.addDay(calcDate);
        lastDateValue = dateCurr;
        //重新设置小时
        mAdapterHour.setData(getHourData(selectDateTime));
        String hour = mAdapterHour.getItem(mWheelHour.getCurrentValue());
        // Only labels with the hour suffix after a digit set the hour; the leading label leaves it
        // unchanged.
        if (hour.indexOf("点") > 0) {
            hour = RegexUtils.getNumStr(hour);
            selectDateTime.setHour(Integer.parseInt(hour));
        }
        boolean isNowChoose = false;
        //选择今天并且选的时间是现在
        if(selectDateTime.getDay()==getCurrentDateTime().getDay()&&"现在".equals(mAdapterHour.getItem(mWheelHour.getCurrentValue()))){
            // Today with the leading label chosen puts the minute wheel on the empty entry and
            // marks the choice as immediate.
            mWheelMinute.setStartValue(0);//设置默认选中
            mWheelMinute.setCurrentValue(0);
            isNowChoose=true;
        }else{
            //选择今天,计算下一个十分钟
            if(selectDateTime.getDay()==getCurrentDateTime().getDay()&&selectDateTime.getHour() == getCurrentDateTime().getHour()){
                // At 14:23, (23+10)/10 = 3, so the start index is 4, the 30-minute label.
                int mincalc= (getCurrentDateTime().getMinute()+10)/10;
                mWheelMinute.setStartValue(mincalc+1);
            }else{
                // Other hours start at index 1, skipping the empty entry.
                mWheelMinute.setStartValue(1);
            }
        }
        // The wheel value is mapped to an adapter index first; the empty label has no suffix and
        // leaves the minute unchanged.
        String min = mAdapterMinute.getItem(mAdapterMinute.getValueIndex(mWheelMinute.getCurrentValue()));
        if (min.indexOf("分") > 0) {
            min = RegexUtils.getNumStr(min);
            selectDateTime.setMinute(Integer.parseInt(min));
        }
        // Anything earlier than ten minutes from now, or the immediate choice, makes the listener
        // receive null.
        if(selectDateTime.isBefore(getCalcDateTime())||isNowChoose){
            dateIsChange = false;
        }else{
            dateIsChange = true;
        }
        // Sent through the Handler, so the listener runs after the current callback returns.
        mHandler.sendEmptyMessage(MSG_TIME_PICKED);
    }

    private void buildAdapters() {
        mAdapterDate = new ArrayWheelAdapter3(TextUtil.getStringArray(getContext(), R.array.time_picker_date_custome));
        mAdapterHour = new ArrayWheelAdapter3(getHourData(selectDateTime));
        mAdapterMinute = new ArrayWheelAdapter3(getMinData());
    }

    public interface TimePickerListener {
        void onPick(DateTime selectedDate);
    }
    /**
     * 当前时间
     */
    private DateTime getCurrentDateTime() {
        DateTime time = new DateTime();
        return time;

    }

    /**
     * 当前时间之后最近的整十分钟
     */
    private DateTime getAvailableDateTime() {
        DateTime availableTime = getCurrentDateTime();
        // At 14:23 this adds 10 to get 14:33, truncated to 14:30; at 14:27 it adds 5 to get 14:32,
        // also truncated to 14:30.
        if (availableTime.getMinute() % 10 < 5) {
            availableTime.addMinute(10);
        } else {
            availableTime.addMinute(5);
        }
        int minute = availableTime.getMinute();
        minute = (minute / 10) * 10;
        availableTime.setMinute(minute);
        return availableTime;
    }
    /**
     * 将隔10分钟的时间
     */
    private DateTime getCalcDateTime(){
        DateTime avatime=getCurrentDateTime();
        // The earliest acceptable time, used by setDate, onSelcted and getHourData.
        avatime.addMinute(10);
        return avatime;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_PICKED:
                    if (mTimePickerListener != null) {
                        if (dateIsChange) {
                            mTimePickerListener.onPick(selectDateTime);
                        } else {
                            mTimePickerListener.onPick(null);
                        }
                    }
                    break;
            }
        }
    };

    private String[] getHourData(DateTime dateTime) {
        String[] datas = null;
        //选中为今天
        if (dateTime.getDay() == getCurrentDateTime().getDay()) {
            int currentHour = getCurrentDateTime().getHour();
            DateTime calcDateTime= getCalcDateTime();
            int dd = 24 - currentHour;
            //如果加上十分钟，已到次日
            if(calcDateTime.getDay()!=getCurrentDateTime().getDay()){
                dd=0;
            }else{
                //如果加上十分钟,改变了小时
                if(calcDateTime.getHour() !=getCurrentDateTime().getHour()){
                    currentHour=calcDateTime.getHour();
                    dd = 24 - currentHour;
                }
            }
            datas = new String[dd + 1];
            datas[0] = "现在";
            for (int i = 0; i < dd; i++) {
                datas[i + 1] = (currentHour + i) + "点";
            }
        } else {
            // Any other day lists all 24 hours starting from 0.
            datas = new String[24];
            //默认显示整点时间
            for (int i = 0; i < 24; i++) {
                datas[i] = i + "点";
            }
        }

        return datas;
    }
    private String[] getMinData(){
        // Index 0 is empty, so index n from 1 to 6 stands for (n-1)*10 minutes.
        String[] datas=new String[]{"","0分","10分","20分","30分","40分","50分"};
        return datas;
    }

    private boolean isToday(DateTime time) {
        return getCurrentDateTime().getDay() == time.getDay();
    }

    private boolean isTomorrow(DateTime time) {
        DateTime currentDateTime = getCurrentDateTime();
        // Only the day of month is compared after adding the days.
        currentDateTime.addDay(1);
        return currentDateTime.getDay() == time.getDay();
    }

    private boolean isHt(DateTime time) {
        DateTime currentDateTime = getCurrentDateTime();
        currentDateTime.addDay(2);
        return currentDateTime.getDay() == time.getDay();
    }

    public void setTimePickerListener(TimePickerListener l) {
        mTimePickerListener = l;
    }
}
