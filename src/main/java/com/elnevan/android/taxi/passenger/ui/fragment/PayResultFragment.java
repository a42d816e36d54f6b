/*
 * Shows the outcome of a payment, reports it to the control engine and, two seconds later, asks
 * the host activity to close it. The caller must set isPaySuccess and orderSerno before the view
 * is built, because initViews reads both once. It picks which of the two result views is visible,
 * sends the upload command, then queues WHAT_CLOSE on the base-class handler.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;

public class PayResultFragment extends BaseFragment {

    public static final int WHAT_CLOSE = 100;

    /**
     * Read only in initViews, so changing it later neither updates the screen nor resends the
     * result.
     */
    public boolean isPaySuccess = false;

    public String orderSerno;

    private LinearLayout ll_success;
    private TextView tv_failed;

    @Override
    public int getLayoutId() {
        return R.layout.frg_pay_result;
    }

    @Override
    protected void initViews(View view) {
        initHandler();

        ll_success = (LinearLayout) view.findViewById(R.id.pay_result_success);
        tv_failed = (TextView) view.findViewById(R.id.pay_result_error);

        if (isPaySuccess) {
            ll_success.setVisibility(View.VISIBLE);
            tv_failed.setVisibility(View.GONE);
        } else {
            tv_failed.setVisibility(View.VISIBLE);
            ll_success.setVisibility(View.GONE);
        }
        sendPayResulttoControl(isPaySuccess);
        // After 2000 ms, handMsg turns this into message 204 to the activity.
        handler.sendEmptyMessageDelayed(WHAT_CLOSE, 2000);
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case WHAT_CLOSE:
                sendMsgToActivity(204);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending close, so the activity gets no 204 from a view that is already gone.
        handler.removeMessages(WHAT_CLOSE);
    }

    private void sendPayResulttoControl(boolean isSuccess) {
        String cmd = ControlCmd.getUploadPayResultCmd(orderSerno, "", isSuccess);
        EngineUtils.getInstance().sendControlCmd(cmd);
    }
}
