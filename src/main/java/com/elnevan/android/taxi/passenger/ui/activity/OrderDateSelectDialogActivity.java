/*
 * Dialog for picking an order time with a wheel picker. An optional EXTRAS_DATE string in
 * "yyMMddHHmmss" form presets the picker. Each pick is stored as text, and OK returns it under the
 * same key with RESULT_OK. Cancel finishes without a result.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.timepicker.TimePickerCustome;
import com.mivarex.utils.data.StringUtils;

import datetime.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDateSelectDialogActivity extends BaseActivity {
    private TimePickerCustome timePicker;
    private TextView          tv_cancle;
    private TextView          tv_ok;

    private Date   sdate;
    private String chooseDate;

    public static final String EXTRAS_DATE="date";

    @Override
    public int getLayoutId() {
        return R.layout.atydlg_choose_date;
    }

    @Override
    public void init() {
        if (getIntent().hasExtra(EXTRAS_DATE)){
            String date=getIntent().getStringExtra(EXTRAS_DATE);
            if (!StringUtils.isEmpty(date)){
                // Set to now first, so a parse failure leaves the picker preset to the current
                // time.
                sdate=new Date();
                SimpleDateFormat format=new SimpleDateFormat("yyMMddHHmmss");
                try {
                    sdate=format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        timePicker=(TimePickerCustome)findViewById(R.id.choose_date_timepicker);
        tv_cancle=(TextView)findViewById(R.id.choose_date_cancle);
        tv_ok=(TextView)findViewById(R.id.choose_date_ok);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data=new Intent();
                // Holds only what onPick last stored; if no pick has happened it is null.
                data.putExtra(EXTRAS_DATE,chooseDate);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });

        timePicker.setTimePickerListener(new TimePickerCustome.TimePickerListener() {
            @Override
            public void onPick(DateTime time) {
                if (time!=null){
                    // The string form comes from DateTime.toString; a null pick is stored as empty
                    // text.
                    chooseDate=time.toString();
                }else{
                    chooseDate="";
                }

            }
        });

        // Applied after the listener is registered; without a usable extra the picker keeps its
        // own default.
        if (sdate!=null){
            timePicker.setDate(sdate);
        }
    }
}
