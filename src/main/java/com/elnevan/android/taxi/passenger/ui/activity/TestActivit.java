/*
 * Debug screen that finds a RaderProcessViewCustome in its layout and registers a TimeListener on
 * it. The listener logs a debug message when timeOver fires. startScan is called only after the
 * listener is in place, so the completion callback is already registered.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.RaderProcessViewCustome;
import com.mivarex.utils.debug.LogUtil;

public class TestActivit extends BaseActivity {

    RaderProcessViewCustome iv;
    @Override
    public int getLayoutId() {
        return R.layout.aty_test;
    }

    @Override
    public void init() {
        iv = (RaderProcessViewCustome) findViewById(R.id.rdc);
        iv.setTimeListener(new RaderProcessViewCustome.TimeListener() {
            @Override
            public void timeOver() {
                LogUtil.log_d("customeview","刷完了");
            }

        });
        iv.startScan();

    }
}
