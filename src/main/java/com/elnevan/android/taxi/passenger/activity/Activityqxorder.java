/*
 * Shows the driver and trip details of one order taken from the "orderDetail" Intent extra, and
 * lets the passenger file a complaint, phone the driver, or add or remove the driver as a
 * favourite. onCreate creates the Handler, then findview binds the views and fills them from the
 * Order, and then setListeners attaches the click handlers. Every click handler reads the shared
 * orderDetail field. A favourite toggle shows a progress dialog and runs a store or unstore task
 * on a background thread. The task's result comes back as a message to handleMessage, which closes
 * the dialog and either shows a failure toast or finishes with RESULT_OK.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.task.AbolirDriverStoreTask;
import com.elnevan.android.taxi.passenger.task.StoreDriversTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 司机信息
 */

public class Activityqxorder extends MyBaseActivity implements Handler.Callback, Constant {
    private LinearLayout layout11;
    private LinearLayout backLayout;
    private MapView mMapView;
    private TextView title;//标题
    private TextView name;//司机名字
    private TextView carNumText;//车牌号
    private TextView orderDateText;//时间
    private TextView startAddrText;//起点
    private TextView endAddrText;//终点
    private TextView evaluationAddText;

    private TextView date2;//日期
    private TextView order;
    private TextView costs;
    private TextView feescale;
    private TextView evaluate;//评价
    private TextView suggest;//建议
    private MyApp myApp;
    private LinearLayout callLayout;//电话


    private Order orderDetail;//订单详情
    private LinearLayout collectLayout;//收藏
    private ImageView collectImage;
    private LinearLayout canceLayout;
    private LinearLayout layout12;
    private Button btn;
    private LinearLayout layoutown;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qxorder);
        myApp = (MyApp) getApplication();
        // The Handler is built on the main thread with this activity as its callback, so messages
        // posted by the background tasks run handleMessage on the UI thread. It must exist before
        // any task can start.
        handler = new Handler(this);
        // findview must run before setListeners, because the listeners are attached to the view
        // fields that findview assigns.
        findview();
        setListeners();


    }

    private void setListeners() {

        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击去投诉
                Intent intent = new Intent(Activityqxorder.this, ComplaintActivity.class);
                // The complaint screen receives the same Order object under the same "orderDetail"
                // key.
                Order order = orderDetail;
                intent.putExtra("orderDetail", order);
                startActivity(intent);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //电话司机
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty contact number makes the tap do nothing, so no call dialog is
                // shown.
                if (orderDetail != null&&!CommMethod.isEmpty(orderDetail.getContactMobile())) {
                    callDriver(orderDetail.getContactMobile());
                }
            }
        });
        //收藏司机
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    System.out.println("收藏 司机 driverId:" + orderDetail.getDriversID());
                }
                // The isStore flag chooses the direction: a driver already stored is removed, any
                // other driver is added. An empty driver ID only shows a toast.
                if (!CommMethod.isEmpty(orderDetail.getDriversID())) {
                    if (orderDetail.isStore()) {
                        abolirDriverStore(orderDetail.getDriversID());
                    } else {
                        storeDrivers(orderDetail.getDriversID());
                    }
                } else {
                    myApp.displayToast("没有司机接单。");
                }
            }
        });

    }

    private void findview() {
        title = (TextView) findViewById(R.id.title);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);

        name = (TextView) findViewById(R.id.nameText);
        carNumText = (TextView) findViewById(R.id.carNumText);
        orderDateText = (TextView) findViewById(R.id.orderDateText);
        startAddrText = (TextView) findViewById(R.id.startAddrText);
        endAddrText = (TextView) findViewById(R.id.endAddrText);
        evaluationAddText = (TextView) findViewById(R.id.evaluationAddText);

        date2= (TextView) findViewById(R.id.textView6);//日期
        order= (TextView) findViewById(R.id.textView7);
        costs= (TextView) findViewById(R.id.textView8);
        feescale= (TextView) findViewById(R.id.textView9);
        evaluate= (TextView) findViewById(R.id.textView10);//评价
        suggest= (TextView) findViewById(R.id.textView11);//建议

        layout11= (LinearLayout) findViewById(R.id.layout11);
        layout12= (LinearLayout) findViewById(R.id.layout12);
        btn = (Button) findViewById(R.id.btn);


        callLayout = (LinearLayout) findViewById(R.id.callLayout);
        collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
        collectImage = (ImageView) findViewById(R.id.collectImage);


        // The whole screen depends on this extra being present in the launching Intent.
        orderDetail = (Order) getIntent().getExtras().get("orderDetail");


        name.setText(orderDetail.getDriverName());
        carNumText.setText(orderDetail.getCarNum());
        String orderDateStr = orderDetail.getCreateDate();

        orderDateText.setText(orderDateStr);
        startAddrText.setText(orderDetail.getStartAddr());
        endAddrText.setText(orderDetail.getEndAddr());
        // The title shows the car number only when it is non-null; otherwise the title keeps its
        // layout text.
        if (orderDetail != null && orderDetail.getCarNum() != null) {
            title.setText(orderDetail.getCarNum());
        }
        // The icon shows the favourite state at launch only. A successful toggle finishes the
        // activity instead of redrawing the icon.
        if (orderDetail.isStore()) {
            collectImage.setImageResource(R.drawable.collect_record);
        } else {
            collectImage.setImageResource(R.drawable.no_collect_record);
        }
    }


    /**
     * The dialog is shared by showProgressDialog and both close methods. It is nulled after
     * dismissal, so a second close call does nothing.
     */
    private ProgressDialog dialog = null;

    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        // Cancelling only dismisses the dialog. The background thread keeps running, and its
        // result message is still handled later.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                d.dismiss();

            }
        });
    }

    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * storeDrivers and abolirDriverStore share this field, so starting either one interrupts any
     * earlier task that is still alive.
     */
    Thread thread;

    public void storeDrivers(String driverId) {

        // When offline, only a toast is shown; no dialog or thread is started.
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));

        } else {
            showProgressDialog();
            // interrupt only signals the old thread, so whether it actually stops depends on the
            // task's own code.
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            }
            // The task receives this activity, the driver ID and the literal class name string.
            thread = new Thread(new StoreDriversTask(this, driverId, "Activityqxorder"));
            thread.start();
        }

    }

    public void abolirDriverStore(String driverId) {

        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));

        } else {
            showProgressDialog();
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            }
            thread = new Thread(new AbolirDriverStoreTask(this, driverId, "Activityqxorder"));
            thread.start();
        }
    }

    Handler handler;

    /**
     * Exposes the Handler created in onCreate to any code holding this activity, so messages it
     * posts reach handleMessage.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    protected void closeWaitDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * 关于对消息的处理
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 703 shows a data-loading failure toast and closes the dialog.
            case 703:
                myApp.displayToast("加载数据失败，请稍候再试！");
                closeWaitDialog();
                break;
            // 41101 and 41103 both close the dialog and return RESULT_OK with an empty Intent to
            // the starting activity. 41102 and 41104 close the dialog and show the add and remove
            // failure toasts.
            case 41101:
                closeWaitDialog();
                Intent intentData = new Intent();
                setResult(RESULT_OK, intentData);
                finish();
                break;
            case 41102:
                closeWaitDialog();
                myApp.displayToast("收藏失败");
                break;
            case 41103:
                closeWaitDialog();
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                break;
            case 41104:
                closeWaitDialog();
                myApp.displayToast("取消收藏失败");
                break;
            default:
                break;
        }
        // Returning false means the Handler's own handleMessage also runs after this callback.
        return false;
    }

    /**
     * 呼叫司机
     */
    public void callDriver(String tel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("呼叫" + tel + "？");
        builder.setTitle("提示");
        // A final copy is needed so the anonymous listener below can read the number.
        final String tempTel = tel;
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_CALL places the call directly, without opening the dialer, and needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempTel));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
