/*
 * Lets a passenger book a taxi for a later time, optionally with a specific driver's car passed in
 * as the "car" extra. The departure time and the start and end places are picked in three child
 * screens, whose results come back through onActivityResult; the places are read from the
 * application's shared reserve order rather than from the returned Intent. On submit, the form is
 * checked, the booking date is written into that order, and the chosen tip is handed to a
 * background encryption task. handleMessage receives the outcome on the main thread and, on
 * success, submitOrder sends the order over the socket from ServiceBdLocation and closes the
 * screen. A broadcast receiver separately handles the upload result.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.Date;
import java.util.List;

/**
 * 预约
 */
public class ReserveActivity extends MyBaseActivity implements Constant,Handler.Callback {

    private LinearLayout backLayout;
    private LinearLayout reserveEndPlaceLayout;
    private LinearLayout reserveStartPlaceLayout;
    private LinearLayout reserveTimeLayout;
    private LinearLayout reserveSubmitLayout;
    private TextView reserveTimeText;
    private TextView reserveDriverSign;
    private TextView driverNameTxt;
    private TextView carCodeTxt;
    private TextView reserveStartText;
    private TextView reserveEndText;
    private TextView tvTitle;
    private TextView cancelTime;
    private TextView confirmTime;
    /**
     * Row showing the driver name and car number; it is hidden when no car was passed, so it only
     * appears for a booking with a specific car.
     */
    private LinearLayout pointCollectDriver;
    
    /**
     * Five tip choices: fixed amounts 0, 5, 10 and 15, and a free-entry option. The click
     * listeners draw exactly one of them with the green background at a time.
     */
    private LinearLayout layoutO;
    private LinearLayout layout5;
    private LinearLayout layout10;
    private LinearLayout layout15;
    private LinearLayout layoutOther;
    /**
     * Holds the amount of the chosen preset tip. When it is GONE, desTipPrice reads the typed
     * amount from inputTipPrice instead, so its visibility acts as the flag for which source is
     * used.
     */
    private TextView selectTipPrice;
    private EditText inputTipPrice;

    /**
     * Departure time in "yyyy-MM-dd HH:mm" form for the server, set only from the time picker's
     * result; reserveTimeText shows a differently formatted display string.
     */
    private String reserveTimeStr;
    
    /**
     * Current progress dialog or null; closeProgressDialog resets it to null, so repeated closes
     * do nothing.
     */
    ProgressDialog dialog = null;

    private BroadcastReceiver receiver;
    
    /**
     * Car chosen for a booking with a specific driver; null for an ordinary booking, which changes
     * the title, hides the driver row and leaves the order's car number unset.
     */
    Car car;
    private MyApp myApp;
    private Handler handler;
    InputMethodManager manager; 
    
    
    /**
     * 加密后的预约小费
     */
    private String payTipPriceDesEncrypt;
    /**
     * 给小费开启的线程
     */
    private Thread threadDes;
    
    /**
     * Returns the Handler built in onCreate with this activity as its callback, so messages posted
     * to it run handleMessage on the main thread. It is null before onCreate runs.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
    
    /**
     * The success branch of handleMessage copies whatever value is stored here onto the current
     * order, so it must be set before that message is handled.
     */
    public String getPayTipPriceDesEncrypt() {
        return payTipPriceDesEncrypt;
    }

    public void setPayTipPriceDesEncrypt(String payTipPriceDesEncrypt) {
        this.payTipPriceDesEncrypt = payTipPriceDesEncrypt;
    }

    /**
     * Order matters here: car must be read before findViews, which uses it to choose the title and
     * fill the driver row. initReceiver must build the receiver before registerReceiver registers
     * it, and it stays registered until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserve_activity);

        myApp = (MyApp) getApplication();
        handler = new Handler(this);

        car = (Car) this.getIntent().getSerializableExtra("car");
        findViews();
        setListeners();

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        
        initReceiver();

        registerReceiver();
    }

    /**
     * Binds the views and fills in the fixed parts of the screen. The tip text watcher is attached
     * here, so its limits on inputTipPrice apply from the first keystroke.
     */
    private void findViews() {
        confirmTime = (TextView) findViewById(R.id.confirm);
        cancelTime = (TextView) findViewById(R.id.cancel);
        tvTitle = (TextView) findViewById(R.id.title);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        reserveEndPlaceLayout = (LinearLayout) findViewById(R.id.reserveEndPlaceLayout);
        pointCollectDriver = (LinearLayout) findViewById(R.id.pointCollectDriver);
        reserveStartPlaceLayout = (LinearLayout) findViewById(R.id.reserveStartPlaceLayout);
        reserveTimeLayout = (LinearLayout) findViewById(R.id.reserveTimeLayout);
        reserveSubmitLayout = (LinearLayout) findViewById(R.id.reserveSubmitLayout);
        if (car != null) {
            tvTitle.setText(getResources().getString(R.string.point_reserve_call));
        } else {
            tvTitle.setText(getResources().getString(R.string.reserve_call));
            pointCollectDriver.setVisibility(View.GONE);
        }

        reserveTimeText = (TextView) findViewById(R.id.reserveTimeText);
        reserveTimeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        reserveDriverSign = (TextView) findViewById(R.id.reserveDriverSign);
        reserveDriverSign.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        reserveStartText = (TextView) findViewById(R.id.reserveStartText);
        reserveStartText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        reserveEndText = (TextView) findViewById(R.id.reserveEndText);
        reserveEndText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        driverNameTxt = (TextView) findViewById(R.id.driverNameTxt);
        driverNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        carCodeTxt = (TextView) findViewById(R.id.carCodeTxt);
        carCodeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (car != null) {
            carCodeTxt.setText(car.getCarNo());
            driverNameTxt.setText(car.getDriverName());
        }
        
        layoutO = (LinearLayout) findViewById(R.id.layoutO);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        layout10 = (LinearLayout) findViewById(R.id.layout10);
        layout15 = (LinearLayout) findViewById(R.id.layout15);
        layoutOther = (LinearLayout) findViewById(R.id.layoutOther);
        selectTipPrice =(TextView) findViewById(R.id.selectTipPrice);
        inputTipPrice=(EditText) findViewById(R.id.inputTipPrice);
        inputTipPrice.addTextChangedListener(mTextWatcher);


    }

    public void setListView(List<SuggestionResult.SuggestionInfo> list) {
    }
    
    /**
     * Wires every tap target. Each tip option restyles all five options, green with white text for
     * the chosen one and bordered with black text for the rest, then sets the amount. The three
     * picker rows start child activities whose request codes onActivityResult switches on.
     */
    private void setListeners() {
        
        layoutO.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                layoutO.setBackgroundResource(R.drawable.rect_green_layout_selector);
                setFontColor(layoutO, getResources().getColor(R.color.white));
                
                layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout5, getResources().getColor(R.color.black_color));
                
                layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout10, getResources().getColor(R.color.black_color));
                
                layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout15, getResources().getColor(R.color.black_color));
                
                layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutOther, getResources().getColor(R.color.black_color));
                
                // Preset options show their fixed amount, hide and clear the typed amount, then
                // drop the keyboard if a focused view with a window token exists.
                selectTipPrice.setText("0");
                selectTipPrice.setVisibility(View.VISIBLE);
                inputTipPrice.setVisibility(View.GONE);
                
                inputTipPrice.setText("");
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            }
            
        });
        
        layout5.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutO, getResources().getColor(R.color.black_color));
                
                layout5.setBackgroundResource(R.drawable.rect_green_layout_selector);
                setFontColor(layout5, getResources().getColor(R.color.white));
                
                layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout10, getResources().getColor(R.color.black_color));
                
                layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout15, getResources().getColor(R.color.black_color));
                
                layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutOther, getResources().getColor(R.color.black_color));
                
                selectTipPrice.setText("5");
                selectTipPrice.setVisibility(View.VISIBLE);
                inputTipPrice.setVisibility(View.GONE);
                
                inputTipPrice.setText("");
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            }
        });
        
        
        layout10.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutO, getResources().getColor(R.color.black_color));
                
                layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout5, getResources().getColor(R.color.black_color));
                
                layout10.setBackgroundResource(R.drawable.rect_green_layout_selector);
                setFontColor(layout10, getResources().getColor(R.color.white));
                
                layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout15, getResources().getColor(R.color.black_color));
                
                layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutOther, getResources().getColor(R.color.black_color));
                
                selectTipPrice.setText("10");
                selectTipPrice.setVisibility(View.VISIBLE);
                inputTipPrice.setVisibility(View.GONE);
                
                inputTipPrice.setText("");
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            }
            
        });
        
        layout15.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutO, getResources().getColor(R.color.black_color));
                
                layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout5, getResources().getColor(R.color.black_color));
                
                layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout10, getResources().getColor(R.color.black_color));
                
                layout15.setBackgroundResource(R.drawable.rect_green_layout_selector);
                setFontColor(layout15, getResources().getColor(R.color.white));
                
                layoutOther.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutOther, getResources().getColor(R.color.black_color));
                
                selectTipPrice.setText("15");
                selectTipPrice.setVisibility(View.VISIBLE);
                inputTipPrice.setVisibility(View.GONE);
                
                inputTipPrice.setText("");
                if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } 
            }
            
        });
        
        // The free-entry option hides the preset amount, which makes desTipPrice read
        // inputTipPrice, then focuses that field and toggles the keyboard. If nothing is typed,
        // the tip sent is an empty string.
        layoutOther.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectTipPrice.setText("0");
                selectTipPrice.setVisibility(View.GONE);
                inputTipPrice.setVisibility(View.VISIBLE);
                
                layoutO.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layoutO, getResources().getColor(R.color.black_color));
                
                layout5.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout5, getResources().getColor(R.color.black_color));
                
                layout10.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout10, getResources().getColor(R.color.black_color));
                
                layout15.setBackgroundResource(R.drawable.rect_layout_haveborder_selector);
                setFontColor(layout15, getResources().getColor(R.color.black_color));
                
                layoutOther.setBackgroundResource(R.drawable.rect_green_layout_selector);
                setFontColor(layoutOther, getResources().getColor(R.color.white));
                
                inputTipPrice.requestFocus();
                InputMethodManager imm = (InputMethodManager) inputTipPrice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
                
            }
            
        });
        reserveSubmitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in the order network, time, start, end; the first failure shows a
                // toast and stops, so only one message appears per tap.
                if (!myApp.isNetworkAvailable()) {
                    myApp.displayToast(ReserveActivity.this.getResources().getString(R.string.no_network));
                } else {
                    String reserveTimeTxt = reserveTimeText.getText().toString();
                    if (TextUtils.isEmpty(reserveTimeText.getText())) {
                        myApp.displayToast("请选择出发时间");
                    } else {
                        String startAddrTxt = reserveStartText.getText().toString();
                        if (TextUtils.isEmpty(reserveStartText.getText())) {
                            myApp.displayToast("请输入出发地");
                        } else {
                            String endAddrTxt = reserveEndText.getText().toString();
                            if (TextUtils.isEmpty(reserveEndText.getText())) {
                                myApp.displayToast("请输入目的地");
                            } else {
                                // reserveTimeStr is set only by the time picker, so this also
                                // requires that the displayed time came from a successful pick.
                                if (!CommMethod.isEmpty(reserveTimeStr) && !CommMethod.isEmpty(startAddrTxt) && !CommMethod.isEmpty(endAddrTxt)) {

                                    // The reserve order from the application becomes the current
                                    // order. The place pickers already stored the start and end
                                    // addresses on it, and desTipPrice and handleMessage later
                                    // read it back through getCurTaxiOrder.
                                    myApp.setCurTaxiOrder(null);
                                    TaxiOrder taxiOrder = myApp.getCurReserveTaxiOrder();

                                    // The picker string is parsed with the same pattern that
                                    // onActivityResult used to build it.
                                    Date reserveDate = CommMethod.convertStrToDate(reserveTimeStr, "yyyy-MM-dd HH:mm");
                                    taxiOrder.setBookDate(reserveDate);
                                    myApp.setCurTaxiOrder(taxiOrder);

                                    // Submission does not happen here; it continues in
                                    // handleMessage once the tip encryption reports back.
                                    desTipPrice();
                                    
                                }

                            }
                        }
                    }
                }
            }

        });

        
        // Request codes 905 (time), 906 (start) and 907 (end) must match the cases in
        // onActivityResult.
        reserveEndPlaceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReserveActivity.this, ReserveEndPlaceActivity.class);
                startActivityForResult(i, 907);
            }

        });

        reserveStartPlaceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReserveActivity.this, ReserveStartPlaceActivity.class);
                startActivityForResult(i, 906);
            }

        });

        reserveTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReserveActivity.this, SelectTimeDialogActivity.class);
                startActivityForResult(i, 905);
            }

        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * Shows a cancellable progress dialog and schedules closeProgressDialog after 10000 ms, so the
     * spinner disappears after ten seconds even if no reply arrives. The delayed task runs on the
     * looper of the calling thread, which here is the main thread.
     */
    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.out.println("10秒没有回复，关闭loading");
                closeProgressDialog();
            }
        }, 10000);
    }

    /**
     * Because the field is nulled, later calls do nothing, such as the ten-second timeout firing
     * after a reply has already closed the dialog.
     */
    protected void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    /**
     * Runs on the main thread for messages sent to getHandler, and closes the dialog for every
     * message, including unknown codes. Code 20000 attaches the encrypted tip to the current order
     * and submits it. Code 20001 shows an alert and leaves the form unchanged, so the user can
     * submit again. Returning false lets Handler continue its own dispatch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        closeProgressDialog();
        switch (msg.what) {
            case 20000: {
                //小费加密成功；
                closeProgressDialog();
                myApp.getCurTaxiOrder().setPayTipPriceDesEncrypt(payTipPriceDesEncrypt);
                submitOrder(myApp.getCurTaxiOrder());
            }
                break;
            case 20001: {
                //小费加密失败
                closeProgressDialog();
                myApp.displayAlertDialog("小费加密失败！");
            }
                break;
            default:
                break;

        }
        return false;
    }
    
    /**
     * Pairs with the registration in onCreate, so the receiver gets broadcasts for the whole life
     * of the activity, including while it is paused.
     */
    @Override
    /*
     * 页面返回销毁的时候调用
     * 
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    
    /**
     * Called before onResume when a picker returns, which lets onResume see the new texts. A
     * picker that returns anything other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAXI_PASSENGER", "onActivityResult");
        switch (requestCode) {
            case 905:
                if (resultCode == RESULT_OK) {
                    String reservetime = data.getStringExtra("reservetime");
                    System.out.println("reservetime==" + reservetime);
                    // The string is parsed and reformatted with the same pattern, so
                    // reserveTimeStr always has one fixed layout; the label gets the display form
                    // from CommMethod.getDateStr instead.
                    if (!CommMethod.isEmpty(reservetime)) {
                        Date reserveDate = CommMethod.convertStrToDate(reservetime, "yyyy-MM-dd HH:mm");
                        reservetime = CommMethod.formatDate(reserveDate, "yyyy-MM-dd HH:mm");
                        reserveTimeStr = reservetime;//保存给后台的出发时间，不是页面显示的时间
                        System.out.println("reservetime2==" + reservetime);

                        String dateStr = CommMethod.getDateStr(reserveDate);
                        System.out.println("dateStr==" + dateStr);
                        reserveTimeText.setText(dateStr);
                    }
                }

                break;
            // The start and end pickers put no address in the Intent; the address is read from the
            // shared reserve order that the picker updated.
            case 906:// 接受起点参数
                if (resultCode == RESULT_OK) {
                    reserveStartText.setText(myApp.getCurReserveTaxiOrder().getStartAddr());
                }
                break;
            case 907:// 接受终点参数
                if (resultCode == RESULT_OK) {
                    reserveEndText.setText(myApp.getCurReserveTaxiOrder().getEndAddr());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Turns the submit button green once time, start and end all have text. Nothing turns it back,
     * and the button is clickable either way, because the checks in its listener decide whether to
     * submit.
     */
    @Override
    protected void onResume() {
        super.onResume();
      Log.d("TAXI_PASSENGER", "onResume");
        if(!TextUtils.isEmpty(reserveStartText.getText()) && !TextUtils.isEmpty(reserveEndText.getText()) && !TextUtils.isEmpty(reserveTimeText.getText())){
            reserveSubmitLayout.setBackgroundResource(R.drawable.rect_green_conner_layout_selector);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 提交订单
     *
     * @param taxiOrder
     */
    public void submitOrder(TaxiOrder taxiOrder) {

        // Requires a start address; without one it asks the user to get a location first. The
        // submit button is disabled while sending so a second tap cannot send the order twice.
        // Each path that does not finish the activity enables it again. Every booking from this
        // screen is sent with type "01", and the car number is set only when a specific car was
        // chosen.
        System.out.println("------submitOrder-----");

        if (CommMethod.isEmpty(taxiOrder.getStartAddr())) {
            myApp.displayToast("当前无位置信息，请先定位。");
        } else {
            ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();


            Passenger passenger = myApp.getCurPassenger();

            reserveSubmitLayout.setEnabled(false);

            String orderType = "";
            orderType = "01";
            if (car != null) {
                taxiOrder.setCarNum(car.getCarNo());
            }

            if (threadManager != null) {
                if (threadManager.getSocket() != null) {
                    // The driver is cleared before upload. The activity then reports RESULT_OK and
                    // finishes as soon as the upload call returns, without waiting for the
                    // broadcast.
                    taxiOrder.setDriver(null);
                    RenrenSocket.uploadOrder(threadManager.getSocket(), taxiOrder, passenger, orderType, myApp);
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    myApp.displayToast("请求失败");
                    reserveSubmitLayout.setEnabled(true);
                }
            } else {
                // With no thread manager, the button is enabled again without any message to the
                // user.
                reserveSubmitLayout.setEnabled(true);
            }
        }

    }
    
    /**
     * Handles the "upload_order_success" broadcast: it always closes the dialog and enables submit
     * again. It then finishes with RESULT_OK on "00" or shows a toast on "01" or "02"; any other
     * result leaves the screen open silently.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals("upload_order_success")) {
                    closeProgressDialog();
                    String result = intent.getStringExtra("result");
                    reserveSubmitLayout.setEnabled(true);
                    if (result.equals("00")) {
                        Intent data = new Intent();
                        ReserveActivity.this.setResult(RESULT_OK, data);
                        finish();
                    } else if (result.equals("01")) {
                        myApp.displayToast("打车失败。");
                    } else if (result.equals("02")) {
                        myApp.displayToast("消息有误。");
                    }
                }
            }
        };

    }
    
    /**
     * Listens only for the upload result action. It must run after initReceiver, because it
     * registers the receiver field built there.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_order_success");
        registerReceiver(receiver, filter);
    }
    
   //递归设置字体的颜色； 
    public void setFontColor(View v,int fontColorValue) {
        // Recurses through the view tree: a TextView gets the color directly, and anything else is
        // treated as a ViewGroup whose children are each visited, so all text inside a tip
        // option's layout is recolored. EditText and Button extend TextView, so the first branch
        // already matches them.
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(fontColorValue);
        } else if (v instanceof EditText) {
            ((EditText) v).setTextColor(fontColorValue);
        } else if (v instanceof Button) {
            ((Button) v).setTextColor(fontColorValue);
        } else {
            int vChildCount=((ViewGroup) v).getChildCount();
            for (int i = 0; i < vChildCount; i++) {
                View v1=((ViewGroup) v).getChildAt(i);
                setFontColor(v1,fontColorValue);
            }
        }
    }
    
    /**
     * Reads the tip, stores the plain value on the current order, and starts DesEncryptTask on a
     * new thread with this activity, the tip and the key "reserveTipPrice". The progress dialog
     * stays up until handleMessage or the ten-second timeout closes it. It relies on the submit
     * listener having set the current order, which it reads through getCurTaxiOrder.
     */
    public void desTipPrice(){
        Log.d("TAXI_PASSENGER", "desTipPrice");
        
        showProgressDialog();
        String tipPriceStr = "0";
        if(selectTipPrice.getVisibility() == View.GONE){
            tipPriceStr = inputTipPrice.getText().toString();
        }else{
            tipPriceStr = selectTipPrice.getText().toString(); 
        }
        Log.d("TAXI_PASSENGER", "加密前tipPriceStr===" + tipPriceStr);
        myApp.getCurTaxiOrder().setTipPrice(tipPriceStr);
        
        // A still-running earlier task is interrupted before a new one starts; interrupt only
        // signals the thread, so the old task can still finish and report.
        if (threadDes != null && threadDes.isAlive()) {

            threadDes.interrupt();

        }
        threadDes = new Thread(new DesEncryptTask(ReserveActivity.this, tipPriceStr, "reserveTipPrice"));

        threadDes.start();
    }
    
    // 限制小费输入的位数
    TextWatcher mTextWatcher = new TextWatcher() {

        // Latest text passed to onTextChanged; afterTextChanged uses it for the length check when
        // there is no decimal point.
        private CharSequence temp;
        private int editStart ;
        private int editEnd ;

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp=s;
        }

        // Limits the typed tip. With a decimal point after the first character, decimalStr runs
        // from the point up to, but not including, the last character. So "12.3" gives "." and is
        // kept, while typing one more digit to reach "12.34" gives ".3", whose length 2 triggers a
        // delete. Without a point, or with a point at index 0, more than four characters trigger a
        // delete. In both cases the character just before the cursor is removed and the text is
        // written back. setText re-enters this watcher, and the shortened text no longer meets the
        // condition.
        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刪除的字符串的位置*/  
            editStart = inputTipPrice.getSelectionStart();  
            editEnd = inputTipPrice.getSelectionEnd();
            String currenValue = inputTipPrice.getText().toString();
            Log.d("TAXI_PASSENGER", "currenValue==" + currenValue);
            int IntNo = currenValue.indexOf("."); 
            if(IntNo > 0){
                Log.d("TAXI_PASSENGER", "包含小");
                Log.d("TAXI_PASSENGER", "IntNo==" + IntNo);
                String decimalStr = currenValue.substring(IntNo, currenValue.length() - 1);
                Log.d("TAXI_PASSENGER", "decimalStr==" + decimalStr);
                if(decimalStr.length() > 1){  
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    inputTipPrice.setText(s);
                    inputTipPrice.setSelection(tempSelection);
                } 
            }else{
                Log.d("TAXI_PASSENGER", "不包含");
                if(temp.length() > 4){
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    inputTipPrice.setText(s);
                    inputTipPrice.setSelection(tempSelection);
                }
            }
        }
    };
    
    PopupWindow popupWindow;
    int width ;
    int height ;
    View view;
    Thread thread;
   
    /**
     * A touch-down that reaches the activity, because no view consumed it, hides the soft
     * keyboard; normal touch handling then continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } 
        }
        return super.onTouchEvent(event);
    }
}
