/*
 * Shows a payment outcome passed in by intent extras, reports it to the control engine, then
 * closes itself after two seconds. init reads the extras, shows either the success layout or the
 * failure text, sends the upload command and queues a delayed WHAT_CLOSE message. handMsg turns
 * that message into setResult(RESULT_OK) and finish, and onDestroy drops it if the screen goes
 * away first.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.mivarex.utils.data.StringUtils;

/**
 * 支付结果
 *
 */
public class PayResultActivity extends BaseActivity {


    /**
     * 关闭
     */
    public static final int WHAT_CLOSE = 100;

    /**
     * 支付结果 true 成功，false，失败和取消
     */
    private boolean isPaySuccess = false;

    private String orderSerno;

    private LinearLayout ll_success;
    private TextView tv_failed;

    /**
     * Defaults to empty so that, when no money extra arrives, encryption is skipped and an empty
     * amount is uploaded.
     */
    private String money ="";

    @Override
    public int getLayoutId() {
        return R.layout.frg_pay_result;
    }

    /**
     * Clearing the pending close stops handMsg from calling finish on an activity that is already
     * being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除消息
        handler.removeMessages(WHAT_CLOSE);
    }

    @Override
    public void init() {
        initHandler();
        orderSerno = getIntent().getStringExtra("orderSerno");
        isPaySuccess = getIntent().getBooleanExtra("isPaySuccess", false);
        if (getIntent().hasExtra("money")) {
            money = getIntent().getStringExtra("money");
        }
        ll_success = (LinearLayout) findViewById(R.id.pay_result_success);
        tv_failed = (TextView) findViewById(R.id.pay_result_error);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.zhifujieguo));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button also returns RESULT_OK, so the caller gets the same result code
                // whether the user leaves or the timer fires, and for success and failure alike.
                PayResultActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        if (isPaySuccess) {
            ll_success.setVisibility(View.VISIBLE);
            tv_failed.setVisibility(View.GONE);
        } else {
            tv_failed.setVisibility(View.VISIBLE);
            ll_success.setVisibility(View.GONE);
        }
        sendPayResulttoControl(isPaySuccess);
        // 2000 ms later handMsg receives WHAT_CLOSE and closes the screen.
        handler.sendEmptyMessageDelayed(WHAT_CLOSE, 2000);
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_CLOSE:
                // 关闭当前UI
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    /**
     * 支付的结果数据上传中心
     * @param isSuccess
     */
    private void sendPayResulttoControl(boolean isSuccess){
        // Only a non-empty amount goes through DesEncry; the result is written back into money, so
        // the field holds the encrypted form afterwards.
        if (!StringUtils.isEmpty(money)){
          money = ModuleUtils.DesEncry(money);
        }
        String cmd = ControlCmd.getUploadPayResultCmd(orderSerno, money, isSuccess);
        EngineUtils.getInstance().sendControlCmd(cmd);
    }
}
