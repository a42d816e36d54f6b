/*
 * Lets the user pick one of four cancellation reasons and returns its number under RESULT_DATA.
 * Clicking a reason row clears all four checkboxes, checks that row's box and records 1 to 4 in
 * reason, so at most one box is checked. The confirm button returns the recorded reason with
 * RESULT_OK; the title's back button finishes without a result.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;

public class OrderCancleReasonActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_reason1;
    private LinearLayout ll_reason2;
    private LinearLayout ll_reason3;
    private LinearLayout ll_reason4;
    private CheckBox     cb_reason1;
    private CheckBox     cb_reason2;
    private CheckBox     cb_reason3;
    private CheckBox     cb_reason4;
    private Button       bt_ok;

    public static final String RESULT_DATA="result_data";

    /**
     * 0 until a row is clicked; rows 1 to 4 store their own number.
     */
    private int reason=0;
    @Override
    public int getLayoutId() {
        return R.layout.aty_order_cancle;
    }

    @Override
    public void init() {
        initViews();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.title)).setText(R.string.quxiaodingdan);
        findViewById(R.id.title_left).setOnClickListener(this);
        ll_reason1=(LinearLayout)findViewById(R.id.order_cancle_reason_1);
        ll_reason2=(LinearLayout)findViewById(R.id.order_cancle_reason_2);
        ll_reason3=(LinearLayout)findViewById(R.id.order_cancle_reason_3);
        ll_reason4=(LinearLayout)findViewById(R.id.order_cancle_reason_4);
        cb_reason1=(CheckBox)findViewById(R.id.order_cancle_reason_1_cb);
        cb_reason2=(CheckBox)findViewById(R.id.order_cancle_reason_2_cb);
        cb_reason3=(CheckBox)findViewById(R.id.order_cancle_reason_3_cb);
        cb_reason4=(CheckBox)findViewById(R.id.order_cancle_reason_4_cb);
        bt_ok=(Button)findViewById(R.id.order_cancle_ok);

        // Listeners sit on the row layouts, so a tap anywhere on a row selects it.
        ll_reason1.setOnClickListener(this);
        ll_reason2.setOnClickListener(this);
        ll_reason3.setOnClickListener(this);
        ll_reason4.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left://头部返回
                finish();
                break;
            case R.id.order_cancle_reason_1:
                // Clearing before checking keeps a single box checked.
                clearCbs();
                cb_reason1.setChecked(true);
                setResults(1);
                break;
            case R.id.order_cancle_reason_2:
                clearCbs();
                cb_reason2.setChecked(true);
                setResults(2);
                break;
            case R.id.order_cancle_reason_3:
                clearCbs();
                cb_reason3.setChecked(true);
                setResults(3);
                break;
            case R.id.order_cancle_reason_4:
                clearCbs();
                cb_reason4.setChecked(true);
                setResults(4);
                break;
            case R.id.order_cancle_ok:
                setResultsFinish();
                break;
        }
    }

    private void setResults(int reasons){
        this.reason=reasons;
    }

    /**
     * Returns whatever reason holds, including 0 when no row was clicked.
     */
    private void setResultsFinish(){
        Intent data=new Intent();
        data.putExtra(RESULT_DATA,reason);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    private void clearCbs(){
        cb_reason1.setChecked(false);
        cb_reason2.setChecked(false);
        cb_reason3.setChecked(false);
        cb_reason4.setChecked(false);
    }
}
