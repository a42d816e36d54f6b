/*
 * Runs a payment screen that settles a taxi fare or tops up the wallet, by Alipay or from the
 * wallet balance. A non-null "payModel" extra selects fare mode; without it the screen is a
 * recharge. In fare mode a coupon is fetched first and its denomination is taken off the shown
 * price. The next button starts a chain of worker threads that report back by message code to
 * handleMessage. Each code moves the flow on: coupon order, then encryption of the amount, then
 * Alipay, a wallet update or a recharge order, ending in a result screen or a finished activity.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.AlipayUtil;
import com.alipay.android.msp.Project;
import com.alipay.android.msp.Result;
import com.alipay.android.msp.Rsa;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Coupons;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.task.CreateCouponOrderTask;
import com.elnevan.android.taxi.passenger.task.CreatePayOrderTask;
import com.elnevan.android.taxi.passenger.task.CreateRechargeOrderTask;
import com.elnevan.android.taxi.passenger.task.DesEncryptTask;
import com.elnevan.android.taxi.passenger.task.UpdateWalletTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WallectPayWayActivity extends MyBaseActivity implements
        Constant, Handler.Callback{
    private MyApp myApp;

    private TextView tvTitle;
    private LinearLayout backLayout;
    private Button backBtn;

    private ImageView aliPayImage;

    private LinearLayout alipaylayout;

    private TextView payPriceText;
    private TextView paySignTv;
    private TextView orderPriceTv;

    private TextView couponsPriceTv;
    private LinearLayout couponLayout;
    private LinearLayout orderPriceLayout;

    private LinearLayout changeCouponsLayout;

    private Button nextBtn;
    private LinearLayout walletPayLayout;
    private TextView walletMoneyText;
    private ImageView walletPayImage;

    /**
     * Null means recharge mode and non-null means fare mode; handleMessage and doAlipay both
     * branch on it.
     */
    private String payModel;
    /**
     * "1" selects Alipay, the default, and "0" selects the wallet; the two pay-method listeners
     * switch it and update the tick images to match.
     */
    private String payType = "1";
    private String payStatus = "1";
    private String orderId;
    /**
     * Taken from the "CustomerPayId" extra, or set through setOutTradeNo, and passed to AlipayUtil
     * as the trade number of the order.
     */
    private String outTradeNo;

    /**
     * Read from the price label when next is tapped, so it holds the coupon-reduced amount that
     * every later step encrypts or charges.
     */
    private String dealPayPrice;
    /**
     * The original amount from the intent; showDealPrice always subtracts from this value, never
     * from the label, so picking a coupon again does not take off two discounts.
     */
    private String payPrice;
    /**
     * Written by GetDataTask on its background thread or by the coupon picker's result; null means
     * no coupon and skips the coupon-order step.
     */
    private Coupons coupons;

    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;

    /**
     * Shared by the progress and wait dialogs, so opening one replaces the reference to the other,
     * and either close method dismisses whichever is current.
     */
    ProgressDialog dialog = null;
    /**
     * The one worker slot shared by the encryption, wallet, recharge, pay-order and coupon-order
     * steps; each interrupts a live predecessor before starting its own task.
     */
    Thread thread;
    private Handler handler;

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getPayPriceDesEncrypt() {
        return payPriceDesEncrypt;
    }

    public void setPayPriceDesEncrypt(String payPriceDesEncrypt) {
        this.payPriceDesEncrypt = payPriceDesEncrypt;
    }

    //付款加密后
    private String payPriceDesEncrypt;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_pay_way);

        myApp = (MyApp) getApplication();
        handler = new Handler(this);

        findViews();
        setListeners();
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.title);

        backBtn = (Button) findViewById(R.id.btn);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        tvTitle.setText(getResources().getString(R.string.wallet_pay_way_title));

        walletPayImage = (ImageView) findViewById(R.id.walletPayImage);
        aliPayImage = (ImageView) findViewById(R.id.aliPayImage);

        walletPayLayout = (LinearLayout) findViewById(R.id.walletPayLayout);
        alipaylayout = (LinearLayout) findViewById(R.id.alipayLayout);
        payPriceText = (TextView) findViewById(R.id.payPriceText);
        paySignTv = (TextView) findViewById(R.id.paySignTv);

        couponsPriceTv = (TextView) findViewById(R.id.couponsPriceTv);
        orderPriceTv = (TextView) findViewById(R.id.orderPriceTv);

        couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
        orderPriceLayout = (LinearLayout) findViewById(R.id.orderPriceLayout);
        changeCouponsLayout = (LinearLayout) findViewById(R.id.changeCouponsLayout);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        walletMoneyText = (TextView) findViewById(R.id.walletMoneyText);

        Intent intent = getIntent();


        // getExtras() must not be null here, so the screen requires an intent carrying extras.
        payPrice = intent.getExtras().getString("payPrice");
        outTradeNo = intent.getExtras().getString("CustomerPayId");

        if (payPrice != null) {
            payPriceText.setText(payPrice);
        }

        payModel = intent.getExtras().getString("payModel");
        if (payModel != null) {
            // In fare mode the order price row shows the full amount, while payPriceText is later
            // lowered by showDealPrice once a coupon arrives.
            orderPriceTv.setText(payPrice);
            loadBestCoupon();
            setWallect();
        } else {
            System.out.println("----------充值-------------");
            walletPayLayout.setVisibility(View.GONE);
            orderPriceLayout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            paySignTv.setText("需要支付");
            paySignTv.setTextColor(getResources().getColor(R.color.black_color));
        }

        orderId = intent.getExtras().getString("orderId");
        System.out.println("====orderId:"+orderId);
        // Each non-empty order id is appended to the app-wide list, with no check for duplicates,
        // so opening the screen twice for one order adds it twice.
        if(!CommMethod.isEmpty(orderId)){
            List<String> clickPayOrderIds =  myApp.getClickPayOrderIds();
            clickPayOrderIds.add(orderId);
        }
    }


    public void setWallect() {
        // The balance is shown only when a passenger with a phone number is logged in; otherwise
        // the label keeps its layout text.
        Passenger pass = myApp.getCurPassenger();
        if (pass != null && pass.getPhoneNum() != null) {
            walletMoneyText.setText("余额：" + pass.getRMBMoney());
        }
    }

    private void setListeners() {

        changeCouponsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAXI_PASSENGER", "changeCouponsLayout");
                Intent i = new Intent(WallectPayWayActivity.this, TicketListActivity.class);
                i.putExtra("coupons", coupons);
                // Request code 951 is matched in onActivityResult, which takes the chosen coupon
                // back and recomputes the price.
                startActivityForResult(i, 951);
            }
        });

        walletPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAXI_PASSENGER", "walletPayLayout");
                aliPayImage.setImageResource(R.drawable.no_select);
                walletPayImage.setImageResource(R.drawable.select);
                payType = "0";

            }
        });

        alipaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAXI_PASSENGER", "alipaylayoutS");
                aliPayImage.setImageResource(R.drawable.select);
                walletPayImage.setImageResource(R.drawable.no_select);
                payType = "1";
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("coupons==" + coupons);
                dealPayPrice = payPriceText.getText().toString();
                // parseDouble throws NumberFormatException on text that is not a number, and
                // nothing in this listener catches it.
                double payPriceDouble = Double.parseDouble(dealPayPrice);
                //钱包支付
                if (payType.equals("0")) {
                    Passenger passenger = myApp.getCurPassenger();
                    double curMoney = 0;
                    if (passenger.getRMBMoney() != null) {
                        curMoney = Double.parseDouble(passenger.getRMBMoney());
                    }
                    // Example: a displayed price of 15 against a balance of "12.5" shows the
                    // shortage toast and starts nothing; a null balance counts as 0.
                    if(payPriceDouble > curMoney){
                        myApp.displayToast("钱包余额不足，请使用其他支付。");
                    }else{
                        // With a coupon the coupon order runs first, and its 80009 reply leads
                        // into the same encryption step that is called directly when no coupon is
                        // chosen.
                        if(coupons != null){
                            createCouponOrder();
                        }else{
                            desEncryptPassword();
                        }
                    }
                }
                //alipay 支付
                else if (payType.equals("1")) {
                    if(coupons != null){
                        createCouponOrder();
                    }else{
                        desEncryptPassword();
                    }
                }
            }
        });
    }

    protected void showProgressDialog() {
        dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
        dialog.setCancelable(true);
        // Cancelling only dismisses the dialog; a worker thread that is already running keeps
        // going and still posts its message.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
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
     * Returns the hint unchanged when the text equals it, otherwise a string of equal length made
     * of character code 183, e.g. "abc" gives three such characters.
     */
    protected String echoPassword(String editText) {
        String passwordHint = this.getResources().getString(
                R.string.password_hint);

        // 密码显示隐藏
        String newStr = "";
        String oldStr = editText;
        if (oldStr.equals(passwordHint)) {
            return oldStr;
        }

        for (int i = 0; oldStr != null && i < oldStr.length(); i++) {
            newStr += (char) 183;
        }
        oldStr = newStr;
        return oldStr;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void showWaitDialog(String message) {
        // Unlike showProgressDialog, cancelling this dialog also finishes the activity, so backing
        // out of the coupon load leaves the screen.
        dialog = ProgressDialog.show(this, null, message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    protected void closeWaitDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void loadBestCoupon() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }

        // The task starts before the dialog is shown, but its message is processed on the main
        // thread, so it cannot arrive before showWaitDialog returns.
        new GetDataTask().execute();
        showWaitDialog("正在获取数据…");
    }

    private void log(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1378 is the request code for PayResultActivity; an OK result from it ends this screen
        // with a success result.
        if(requestCode == 1378){
            if (resultCode == RESULT_OK) {
                paySuccessToHome();
            }
        }
        else if (requestCode == 951) {
            if (resultCode == RESULT_OK) {
                // Only an OK result that carries a "coupons" extra replaces the coupon; cancelling
                // the picker keeps the previous choice.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Object obj = bundle.get("coupons");
                    if (obj != null) {
                        coupons = (Coupons) obj;
                        showBestCoupon();
                        showDealPrice();
                    }
                }
            }
        }
    }

    private void paySuccessToHome(){
        // Returns "payResult"="success" to the caller through the activity result.
        Intent data = new Intent();
        data.putExtra("payResult", "success");
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message first dismisses the current dialog, whatever its code, so later close
        // calls in the cases usually find it already null.
        closeProgressDialog();
        switch (msg.what) {
            // alipay 支付结果
            case RQF_PAY:
            // Login results are parsed and handled in the same way as pay results.
            case RQF_LOGIN: {
                Result result = new Result((String) msg.obj);
                result.parseResult();
                String payResult = result.getResultStatus();
                if (payResult != null) {
                    // Only the exact status text "支付成功" counts as success; any other status is
                    // shown to the user as a toast.
                    if (payResult.equals("支付成功")) {
                        payStatus = "1";
                        if(payModel != null){
                            System.out.println("======打车车费付款成功");
                            Intent i = new Intent(WallectPayWayActivity.this, PayResultActivity.class);
                            i.putExtra("payPriceDesEncrypt", payPriceDesEncrypt);
                            i.putExtra("payStatus", payStatus);
                            i.putExtra("payType", payType);
                            i.putExtra("orderId", orderId);
                            // Fare mode goes on to PayResultActivity under request 1378, while
                            // recharge mode returns RESULT_OK at once.
                            startActivityForResult(i, 1378);
                        }else{
                            System.out.println("======充值付款成功");
                            myApp.displayToast( "充值成功。");
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } else {
                        System.out.println("payResult:" + payResult);
                        Toast.makeText(this, payResult, Toast.LENGTH_SHORT).show();
                    }

                }
            }
            break;
            // 获取优惠券成功
            case 701:
                showBestCoupon();
                showDealPrice();
                closeWaitDialog();
                break;
            // 获取优惠券失败
            case 708:
                myApp.displayToast("加载优惠券失败");
                closeWaitDialog();
                break;

            //加密成功
            case 20000:
                // At this point payPriceDesEncrypt is expected to hold the encrypted amount, which
                // the wallet and recharge steps send on.
                if(payModel != null){
                    if(payType.equals("1")){
                        doAlipay();
                    }else if(payType.equals("0")){
                        Intent i = new Intent(WallectPayWayActivity.this, PayResultActivity.class);
                        i.putExtra("payPriceDesEncrypt", payPriceDesEncrypt);
                        i.putExtra("payStatus", payStatus);
                        i.putExtra("payType", payType);
                        i.putExtra("orderId", orderId);
                        startActivityForResult(i, 1378);
                    }
                }else{
                    if(payType.equals("1")){
                        createRechargeOrder();
                    }else if(payType.equals("0")){
                        // The wallet update starts without a progress dialog of its own, since the
                        // dialog was dismissed at the top of this method.
                        updateWallect();
                    }
                }
                break;

            //加密失败
            case 20001:
                closeProgressDialog();
                myApp.displayToast("加密失败");
                break;
            //钱包支付完成
            case 40001:
                //显示跳转支付结果界面
                closeProgressDialog();
                if(payModel != null){
                    //支付成功
                    Intent i = new Intent(WallectPayWayActivity.this, PayResultActivity.class);
                    i.putExtra("payPriceDesEncrypt", payPriceDesEncrypt);
                    startActivityForResult(i, 1378);
                }
                else{
                    //支付成功
                    myApp.displayToast( "充值成功。");
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            //钱包支付失败
            case 40002:
                closeProgressDialog();
                myApp.displayToast("充值失败。");
                break;
            case 40006:
                closeProgressDialog();
                myApp.displayToast("充值或消费款项值非法。");
                break;
            case 40007:
                closeProgressDialog();
                myApp.displayToast("余额不足。");
                break;
            case 40008:
                closeProgressDialog();
                myApp.displayToast("金额值未加密传输。");
                break;
            case 40009:
                closeProgressDialog();
                // Code 40009 sends the flow on to Alipay with the current dealPayPrice and
                // outTradeNo.
                doAlipay();
                break;
            case 80009:
                closeProgressDialog();
                // Code 80009, handled after the coupon order, starts the amount encryption so that
                // coupon payments join the normal path.
                desEncryptPassword();
                break;
            case 400010:
                closeProgressDialog();
                myApp.displayToast("金额值未加密传输。");
                break;
            case 800010:
                closeProgressDialog();
                myApp.displayToast("打车券启用失败。");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which by default does
        // nothing.
        return false;
    }

    //付款加密
    public void desEncryptPassword() {
        Log.d("TAXI_PASSENGER", "desEncryptPassword");
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        // The task gets the displayed price and the tag "updateWallect" and reports through the
        // handler with 20000 or 20001.
        thread = new Thread(new DesEncryptTask(this, dealPayPrice ,"updateWallect"));
        thread.start();
    }

    // 更新钱包
    public void updateWallect() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        // Sends the encrypted amount; the 400xx replies are decoded in handleMessage.
        thread = new Thread(new UpdateWalletTask(this, payPriceDesEncrypt));
        thread.start();
    }

    // 钱包充值
    public void createRechargeOrder() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new CreateRechargeOrderTask(this,payPriceDesEncrypt));
        thread.start();
    }

    // 创建费用订单
    public void createPayOrder() {
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        // This step is not reached from any flow on this screen; it sends the order id with the
        // encrypted amount.
        thread = new Thread(new CreatePayOrderTask(this,orderId,payPriceDesEncrypt));
        thread.start();
    }

    public void doAlipay(){
        try {
            Log.i("ExternalPartner", "onItemClick");
            // Example: in recharge mode with dealPayPrice "15" the subject is "打车充值15元" and
            // notifications go to url plus "/notify_Chongzhi.aspx"; fare mode instead gives
            // "打车费用15元" and "/notify_Pay.aspx".
            String paySubject = "打车充值" + dealPayPrice + "元";

            String url = getResources().getString(R.string.api_http);
            String notifyUrl = url+"/notify_Chongzhi.aspx";
            if(payModel != null){
                 paySubject = "打车费用"+dealPayPrice+"元";
                 notifyUrl = url+"/notify_Pay.aspx";
            }

            // The subject also serves as the body, and the amount is the displayed price string.
            Project project = new Project(paySubject, paySubject, dealPayPrice);

            String info = AlipayUtil.getNewOrderInfo(project, notifyUrl, outTradeNo);
            System.out.println("info:" + info);

            // the merchant's private key is a run-time setting; without it the placeholder cannot sign
            String sign = Rsa.sign(info,
                    System.getProperty("alipay.rsa.private", "YOUR_RSA_PRIVATE_KEY"));
            System.out.println("sign:" + sign);

            // The single-argument encode uses the platform default charset; the encoded signature
            // is quoted into the order string and followed by the sign type.
            sign = URLEncoder.encode(sign);
            info += "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();

            Log.i("ExternalPartner", "start pay");
            Log.i("TAXI_PASSENGER", "info = " + info);

            // start the pay.

            final String orderInfo = info;
            // pay blocks until the Alipay flow ends, so it runs off the main thread; its result
            // string is posted as RQF_PAY and parsed in handleMessage.
            new Thread() {
                public void run() {
                    AliPay alipay = new AliPay(WallectPayWayActivity.this, handler);

                    String result = alipay.pay(orderInfo);
                    Log.i("TAXI_PASSENGER", "result = " + result);

                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;

                    handler.sendMessage(msg);
                }
            }.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(WallectPayWayActivity.this, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
    }

    public void showBestCoupon(){
        log("showBestCoupon");
        if(coupons != null){
            // The denomination string is shown as it comes; when no coupon is set the label keeps
            // its earlier text.
            couponsPriceTv.setText(coupons.getDenomination());
        }
    }

    public void showDealPrice(){
        log("showDealPrice");
        // Example: payPrice "20" with a denomination of "5" shows convertMoney2String(15.0); a
        // denomination of "25" yields -5, which is shown as "0".
        double payPrice = Double.parseDouble(this.payPrice);
        if(coupons != null){
            payPrice = payPrice - Double.parseDouble(coupons.getDenomination());
        }
        if(payPrice < 0 ){
            payPriceText.setText("0");
        }else{
            payPriceText.setText(CommMethod.convertMoney2String(payPrice));
        }
    }

    /**
     * 异步获取数据task
     *
     */
    private class GetDataTask extends
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                Void... params) {

            HttpClient httpclient = new DefaultHttpClient();
            myApp.getCurPassenger();
            String url = getResources().getString(R.string.api_http_url);
            // Uses the undiscounted payPrice, and needs both a current passenger and a current
            // location, or building the URL throws and the 708 default is sent.
            url = url
                    + "&module=User&action=ReturnOneUsingCoupons&userId="
                    + myApp.getCurPassenger().getId()
                    + "&startLng="
                    + myApp.getCurLocation().getLongitude()
                    + "&startLat="
                    + myApp.getCurLocation().getLatitude()
                    + "&money=" + payPrice;
            Log.d("TAXI_PASSENGER", "url:" + url);
            HttpGet request = new HttpGet(url);
            Message msg = new Message();
            // Defaults to failure, so an exception, a null response or an empty response all reach
            // handleMessage as 708.
            msg.what = 708;
            try {
                String response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("TAXI_PASSENGER", "response text------------:" + response);
                if (response != null) {
                    response = response.trim();
                    if (!response.equals("")) {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("dataList")) {
                            JSONArray array = jsonObj.getJSONArray("dataList");
                            System.out
                                    .println("array.count==" + array.length());

                            if (array.length() > 0) {
                                JSONObject obj = (JSONObject) array
                                        .opt(0);
                                coupons = new Coupons(obj);
                                System.out.println("best coupons==" + coupons);
                            }
                            // A dataList that is present but empty still counts as success with
                            // coupons unchanged, so the page shows the full price.
                            msg.what = 701;
                        } else {
                            msg.what = 708;
                        }

                    }
                }

                // The finally block still runs after this return, so the connection is shut down
                // and the message is sent on every path.
                return null;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
                handler.sendMessage(msg);
            }

            return null;
        }

    }

    /**
     * The caller must ensure coupons is not null, since its ID is read without a check; the
     * nextBtn listener only calls this when a coupon is set.
     */
    public void createCouponOrder(){
        Log.d("TAXI_PASSENGER", "createCouponOrder");
        if (!myApp.isNetworkAvailable()) {
            myApp.displayToast(getResources().getString(R.string.no_network));
            return;
        }
        showProgressDialog();
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new CreateCouponOrderTask(this,coupons.getID(), orderId));
        thread.start();
    }



}
