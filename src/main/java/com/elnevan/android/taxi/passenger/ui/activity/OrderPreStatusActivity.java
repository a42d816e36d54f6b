/*
 * Tracks an order while the platform dispatches it: it uploads the order through the control
 * engine, runs a radar scan view, and reacts to replies that arrive in handMsg. The order serial
 * comes either from the intent or from the 8F00 reply to this activity's own upload. Every reply
 * is then matched against that serial, and replies for other orders are ignored. Message 603
 * updates the driver counts and 605 switches to the filter view. Message 601 either offers a
 * resend when no driver info came back, or opens OrderStatusActivity. The cancel button doubles as
 * a resend button once its text has become the resend string.
 */
package com.elnevan.android.taxi.passenger.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.protocl.CommonResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAcceptResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderDispatchResponse;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderFilterResponse;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.weidget.RaderProcessViewCustome;
import com.mivarex.utils.data.StringUtils;

import java.util.Date;

/**
 * 描述: 订单派单中
 * <p>
 */
public class OrderPreStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. An Order triggers a new upload, while a serial only resumes tracking of
     * an order already sent.
     */
    public static final String EXTRACT_ORDER = "order";
    public static final String EXTRACT_ORDERSERNO = "order_serno";

    private ImageView bt_back;
    private Button bt_cancle;
    private Button bt_ok, bt_no;
    private TextView tv_title, tv_notfiy, tv_accept, tv_accept_f;
    private RaderProcessViewCustome dispatch_pg;
    private RelativeLayout rl_dispatch, rl_cancle;
    private LinearLayout ll_filter;

    private Order order;
    private String orderserno;
    /**
     * Taken from the 603 reply's notify count and shown when the filter view appears.
     */
    private int accepDriverNum = 0; // 接单司机数

    @Override
    public int getLayoutId() {
        return R.layout.aty_order_pre;
    }

    @Override
    public void init() {
        // Registered before any upload is sent, so the control center's replies to it can reach
        // handMsg.
        registerControlCenterBrocastReceiver();

        if (getIntent().hasExtra(EXTRACT_ORDER)) {
            order = (Order) getIntent().getSerializableExtra(EXTRACT_ORDER);
            // The serial is not known yet at this point; it is filled in later by the 8F00 reply
            // in handMsg.
            sendUpOrderCmd();
        } else if (getIntent().hasExtra(EXTRACT_ORDERSERNO))
            orderserno = getIntent().getStringExtra(EXTRACT_ORDERSERNO);

        initViews();
        setListeners();

        showOrderDispatchView();
    }

    private void sendUpOrderCmd() {
        String cmd = ControlCmd.getUploadOrderCmd(order);
        EngineUtils.getInstance().sendControlCmd(cmd);
    }

    private void setListeners() {
        bt_cancle.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        dispatch_pg.setTimeListener(new RaderProcessViewCustome.TimeListener() {
            @Override
            public void timeOver() {
                //超时之后 将取消按钮改为重发订单
                bt_cancle.setText(R.string.chongfadingdan);
            }
        });
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.title);
        bt_back = (ImageView) findViewById(R.id.title_left);
        rl_dispatch = (RelativeLayout) findViewById(R.id.order_pre_dispatch);
        dispatch_pg = (RaderProcessViewCustome) findViewById(R.id.order_dispatch_pg);
        tv_notfiy = (TextView) findViewById(R.id.order_dispatch_notifynum);
        tv_accept = (TextView) findViewById(R.id.order_dispatch_acceptnum);
        bt_cancle = (Button) findViewById(R.id.order_dispatch_cancleorder);

        rl_cancle = (RelativeLayout) findViewById(R.id.confim_layout);
        bt_ok = (Button) findViewById(R.id.confim_ok);
        bt_no = (Button) findViewById(R.id.confim_no);

        ll_filter = (LinearLayout) findViewById(R.id.order_pre_filter);
        tv_accept_f = (TextView) findViewById(R.id.order_filter_acceptnum);

        // Back stays hidden while dispatching; it is shown only after a 601 reply reports no
        // driver.
        bt_back.setVisibility(View.INVISIBLE);
    }

    private void showOrderDispatchView() {
        rl_dispatch.setVisibility(View.VISIBLE);
        ll_filter.setVisibility(View.GONE);
        tv_title.setText(R.string.dingdanpaifazhogn);
        dispatch_pg.startScan();
    }

    private void showOrderFilterView() {
        rl_dispatch.setVisibility(View.GONE);
        ll_filter.setVisibility(View.VISIBLE);
        tv_accept_f.setText(accepDriverNum + "");
        tv_title.setText(R.string.dingdanshaixuanzhogn);
    }


    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case 600:
                CommonResponse commonRes_1 = (CommonResponse) msg.obj;

                // A null serial means this activity is still waiting for its upload
                // acknowledgement. Once the serial is known, only an 8F09 cancel reply for this
                // order with result "0" or "00" closes the screen.
                if (orderserno == null) {
                    //下单8F00响应
                    if("8F00".equals(commonRes_1.getCmdId())){
                        orderserno = commonRes_1.getOrderSerialID();
                    }
                } else if("8F09".equals(commonRes_1.getCmdId())
                        && orderserno.equals(commonRes_1.getOrderSerialID())
                        && (commonRes_1.getResult().equals("0") || commonRes_1.getResult().equals("00"))){//取消订单8F09响应
                    dismissWaittingDialog();
                    finish();
                }
                break;
            case 601:
                //接单响应
                OrderAcceptResponse response_auto = (OrderAcceptResponse) msg.obj;
                // Accept replies for any other order, or arriving before the serial is known, are
                // skipped.
                if(orderserno == null || !orderserno.equals(response_auto.getOrderSerialNo())){
                    break;
                }
                // An accept reply with empty driver info means no driver took the order, so the
                // scan stops and the cancel button turns into resend.
                if(StringUtils.isEmpty(response_auto.getDriverInfo())){
                    //没有司机接单，提示并允许重发订单
                    displayShort(getString(R.string.meiyousijijiedan));
                    bt_back.setVisibility(View.VISIBLE);
                    bt_cancle.setText(R.string.chongfadingdan);
                    dispatch_pg.stopScan();
                }else{
                    //有司机接单，进入订单状态界面
                    Intent intent = new Intent(this, OrderStatusActivity.class);
                    intent.putExtra("orderserno", orderserno);
                    // Sound and vibration mark the accepted order before the status screen
                    // replaces this one.
                    playDingDong();
                    vibratorF();
                    startActivity(intent);
                    finish();
                }
                break;
            case 603:
                OrderDispatchResponse ddfphf = (OrderDispatchResponse) msg.obj;
                if (orderserno != null && orderserno.equals(ddfphf.getOrderSerilNo())) {
                    // The dispatched-driver count goes to tv_notfiy and the notify count to
                    // tv_accept; the notify count is also kept for the filter view.
                    tv_notfiy.setText(ddfphf.getDispatchDriverNum() + "");
                    tv_accept.setText(ddfphf.getNotifyDriverNum() + "");
                    accepDriverNum = ddfphf.getNotifyDriverNum();
                }
                break;
            case 605:
                OrderFilterResponse ddsxhf = (OrderFilterResponse) msg.obj;
                if(orderserno == null || !orderserno.equals(ddsxhf.getOrderSeriNo())){
                    break;
                }
                // A filter reply only switches the layout; the radar scan keeps running behind it.
                showOrderFilterView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confim_ok://确认取消订单
                // Without a serial there is nothing to cancel on the server, so the screen just
                // closes.
                if(StringUtils.isEmpty(orderserno)){
                    finish();
                    return;
                }

                showWaittingDialog(getString(R.string.zhengzaiquxiaodingdanqingshouhou), true);

                String cancleOrderCmd = ControlCmd.getCancleOrderCmd(orderserno, 0);
                EngineUtils.getInstance().sendControlCmd(cancleOrderCmd);//发送取消订单指令
                dispatch_pg.stopScan();
                // The activity stays open with the waiting dialog until the matching 8F09 reply in
                // handMsg finishes it.
                rl_cancle.setVisibility(View.GONE);
                break;
            case R.id.confim_no:
                rl_cancle.setVisibility(View.GONE);
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.order_dispatch_cancleorder:
                // Resend mode is detected by comparing the button's text with the resend string,
                // which timeOver or an empty accept reply puts there.
                if(bt_cancle.getText().toString().trim().equals(getString(R.string.chongfadingdan))){
                    // Clearing the serial makes the next 8F00 reply set the new order's serial,
                    // and stops replies for the old serial from matching.
                    orderserno = null;
                    // The stored order gets a fresh creation time before it is uploaded again.
                    order.setCreateDate(new Date());
                    sendUpOrderCmd();
                    dispatch_pg.startScan();
                    bt_cancle.setText(getString(R.string.cancle_order));
                    return;
                }else{
                    rl_cancle.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded because dispatch_pg is only assigned in initViews; the scan is stopped whenever
        // the screen leaves the foreground.
        if(dispatch_pg != null)
            dispatch_pg.stopScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissWaittingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dispatch_pg != null)
            dispatch_pg.stopScan();
    }
}
