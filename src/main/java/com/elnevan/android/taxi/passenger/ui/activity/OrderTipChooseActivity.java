/*
 * Dialog-style picker for a tip amount on a number wheel from 0 to TIP_MAX in steps of 1. OK
 * returns the selected value under RETURN_VALUE with RESULT_OK, while cancel finishes without
 * setting a result.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.view.View;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.WheelView;
import com.elnevan.android.taxi.passenger.ui.weidget.wheel.wheel.adapter.NumberWheelAdapter;

public class OrderTipChooseActivity extends BaseActivity {
    public static String RETURN_VALUE = "value";
    /**
     * Upper bound of the wheel; the adapter is built from 0 up to this value.
     */
    private static int TIP_MAX = 50;

    private WheelView tips;

    @Override
    public int getLayoutId() {
        return R.layout.atydlg_choose_tip;
    }

    @Override
    public void init() {
        tips = (WheelView) findViewById(R.id.choose_tip_wheel);

        findViewById(R.id.choose_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The value is returned as the wheel's display string, so the caller must parse it
                // if it needs a number.
                data.putExtra(RETURN_VALUE, tips.getCurrentItemString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.choose_tip_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NumberWheelAdapter adapter = new NumberWheelAdapter(0, TIP_MAX, 1, "");
        tips.setAdapter(adapter);
    }
}
