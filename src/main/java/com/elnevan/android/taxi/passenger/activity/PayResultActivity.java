/*
 * Shows the outcome of a payment and reports it onward. The intent supplies amount, status, type
 * and order id. For a consumption payment (type "1") with status "1", the success panel shows at
 * once, the result is uploaded over the shared socket, and the screen closes after three seconds.
 * A top-up (type "0") hides both panels and starts PayRecordTask on a worker thread; its outcome
 * arrives in handleMessage on the UI thread. handleMessage repeats the success path or shows the
 * error panel, and close returns RESULT_OK to the caller only once payResult is set.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.android.socket.ConvertUtil;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Passenger;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.task.GetClientDetailTask;
import com.elnevan.android.taxi.passenger.task.PayRecordTask;
import com.elnevan.android.taxi.passenger.util.CommMethod;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/***
 *  支付结果展示界面
 * */
public class PayResultActivity extends MyBaseActivity implements Constant,Handler.Callback {
	private Button backBtn;
	private LinearLayout backLayout,paySuccessLayout,payErrorLayout;
	private TextView tvTitle;
	/**
	 * Holds the progress dialog shown while PayRecordTask runs; closeProgressDialog dismisses it
	 * and resets it to null, so a second message finds nothing to dismiss.
	 */
	ProgressDialog dialog = null;
	private MyApp myApp;
	private Handler handler;
	Thread thread;
	private String payStatus="0";
	private String payType="1";  //支付类型      0充值 1消费支付
	/**
	 * Set to true only on a confirmed success; close reads it to decide whether the caller
	 * receives RESULT_OK.
	 */
	private boolean payResult=false;

	private String orderId;
	/**
	 * Amount string from the intent, passed unchanged to both PayRecordTask and the socket upload.
	 */
	private String payPriceDesEncrypt;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		myApp = (MyApp)getApplication();
		// The handler is built on the UI thread with this activity as its callback, so messages
		// sent to it run handleMessage where views may be touched.
		handler = new Handler(this);
		findViews();
		setListeners();
	}

	private void findViews() {
		tvTitle = (TextView)findViewById(R.id.title);
		backBtn = (Button)findViewById(R.id.btn);
		backLayout = (LinearLayout)findViewById(R.id.backLayout);
		tvTitle.setText(getResources().getString(R.string.wallet_pay_way_title));
		paySuccessLayout = (LinearLayout)findViewById(R.id.paySuccessLayout);
		payErrorLayout = (LinearLayout)findViewById(R.id.payErrorLayout);
		
		Intent intent =this.getIntent();
		payPriceDesEncrypt = intent.getStringExtra("payPriceDesEncrypt");   // 支付金额
		payStatus = intent.getStringExtra("payStatus"); 					// 支付状态
		payType = intent.getStringExtra("payType");							// 支付类型      0充值 1消费支付
		orderId = intent.getExtras().getString("orderId");					// 订单号。
		
		System.out.println("====orderId payResult:"+orderId);

		System.out.println("====orderId payResult:"+orderId);
		System.out.println("====orderId payResult payType:"+payType);
		
		// Only the type and status pairs handled below change the screen: a consumption payment
		// with any status other than "1" leaves both panels as the layout declares them.
		if(payType.equals("1")){     //1消费支付结果
			if(payStatus.equals("1")){
				paySuccessLayout.setVisibility(View.VISIBLE);
				payErrorLayout.setVisibility(View.GONE);
				uploadPayResultSubmit();//上传支付结果
				payResult = true;

			       // The success panel stays up for 3000 ms before close runs; this Handler is
			       // bound to the UI thread's looper, so close and finish run there too.
			       new Handler().postDelayed(new Runnable(){   
			            public void run() {   
			            	System.out.println("延迟3秒后执行 支付成功");
			            	close();
			            }   
			         }, 3000);
				
			}
		}else if(payType.equals("0")){     //0充值 1消费支付结果
			
			// Both panels stay hidden until the server reports the top-up outcome through
			// handleMessage.
			paySuccessLayout.setVisibility(View.GONE);
			payErrorLayout.setVisibility(View.GONE);
			payRecord();//开始请求服务器进行等待服务器支付结果
		}
	}
	/**
	 * Without a prior success the activity finishes with the default cancelled result and no data
	 * intent.
	 */
	private void close() {
		if(payResult){
			Intent data = new Intent();
			setResult(RESULT_OK, data);  
			
		}
		finish();
	}
	
	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	
	
	/**支付记录*/
	public void payRecord(){
		// With no network or no order id the request is skipped and only a toast appears, so the
		// screen keeps both panels hidden.
		if(!myApp.isNetworkAvailable()){
			myApp.displayToast(getResources().getString(R.string.no_network));			
		}else{
			if(CommMethod.isEmpty(orderId)){
				myApp.displayToast("没有订单号");	
			}else{
				// A still-running earlier request is interrupted before a new one starts, so the
				// field tracks only the latest PayRecordTask thread.
				if (thread != null && thread.isAlive()) thread.interrupt();
				showProgressDialog();
				thread = new Thread(new PayRecordTask(this,payPriceDesEncrypt,payStatus,payType,"PayResultActivity",orderId));
				thread.start();
			}
		}

	}
	
	private void uploadPayResultSubmit(){
		System.out.println("====开始上传支付指令8f02");
		TaxiOrder taxiOrder = myApp.getCurTaxiOrder();
		ThreadManager threadManager = ServiceBdLocation.getSocketThreadManager();
		Passenger passenger = myApp.getCurPassenger();
		// This local string shadows the boolean field: the upload sends "01", and the field itself
		// is not changed here.
		String payResult = "01";
		String operateId = null;
		
		// The operate id comes from the intent's order id when present, else from the current taxi
		// order; if both are missing, null is passed on.
		if(orderId!=null){
			operateId = ConvertUtil.orderIdToOperateId(orderId);
		}else{
			if(taxiOrder!=null){
				operateId = taxiOrder.getOperationId();
			}
		}
		
		RenrenSocket.uploadPayResult(threadManager.getSocket(), operateId, passenger,payResult, payPriceDesEncrypt,myApp);
	}

	/**
	 * Every message first dismisses the progress dialog. Returning false lets the Handler's own
	 * handleMessage run afterwards, as Handler.Callback specifies.
	 */
	public boolean handleMessage(Message msg) {
		closeProgressDialog();
		System.out.println("-------支付结果："+msg.what);
		
		switch (msg.what) {
		// Mirrors the consumption success path in findViews, and also starts GetClientDetailTask
		// before the delayed close.
		case 40001:  //支付成功
			paySuccessLayout.setVisibility(View.VISIBLE);
			payErrorLayout.setVisibility(View.GONE);
			myApp.displayToast("支付成功。");
			uploadPayResultSubmit();//上传支付结果
			
			payResult = true;
			
			new Thread(new GetClientDetailTask(this)).start();   //获取乘客信息
			
		       new Handler().postDelayed(new Runnable(){   
		            public void run() {   
		            	System.out.println("延迟3秒后执行 支付成功");
		            	close();
		            }   
		         }, 3000); 
			break;
		case 40002: //支付失败
			paySuccessLayout.setVisibility(View.GONE);
			payErrorLayout.setVisibility(View.VISIBLE);
			break;
		case 40006: //充值或消费款项值非法
			paySuccessLayout.setVisibility(View.GONE);
			payErrorLayout.setVisibility(View.VISIBLE);
			myApp.displayToast("充值或消费款项值非法。");			
			break;
		case 40007: //余额不足
			paySuccessLayout.setVisibility(View.GONE);
			payErrorLayout.setVisibility(View.VISIBLE);
			myApp.displayToast("余额不足。");			
			break;
		// Other codes only close the dialog and leave the panels unchanged.
		default:
			break;
		}
		return false;
	}
	
	
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
		dialog.setCancelable(true);
		
		// Cancelling dismisses the dialog, but the worker thread is not interrupted here.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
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
	 * Returns the handler built in onCreate; this activity is itself handed to PayRecordTask and
	 * GetClientDetailTask.
	 */
	@Override
	public Handler getHandler() {
		return this.handler;
	}
	

	
}
