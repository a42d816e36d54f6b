/*
 * Base screen that, while in the foreground, listens for order-status broadcasts and opens the
 * matching order screen. It also decrypts the current order's price and then its tip before
 * opening the payment screen. The receiver is built in onCreate, registered in onResume and
 * unregistered in onPause. desDecryptPrice starts a DesDecryptTask on a new thread, and
 * handleMessage chains the price reply (200011) into the tip request (200012), reading and writing
 * the order that MyApp holds.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.task.DesDecryptTask;
import com.elnevan.android.taxi.passenger.util.MyApp;

public class MyBaseActivity extends Activity implements Handler.Callback
{
	private MyApp myApp;
	private BroadcastReceiver receiver;
	private Handler handler;
	/**
	 * Holds only the latest decryption thread, so a new request can interrupt one that is still
	 * running.
	 */
	private Thread thread;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		initReceiver();
		// Created on the thread running onCreate, so it is tied to the main looper and dispatches
		// to handleMessage; getHandler exposes it.
		handler= new Handler(this);
	}
	
	@Override
	protected void onPause()
	{
		log("base onPause");
		super.onPause();
		// Pairs with registerReceiver in onResume, so only an activity in the foreground gets
		// these broadcasts.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onResume()
	{
		log("base onResume");
		super.onResume();
		registerReceiver();
	}
	
	private void log(String msg)
	{
		Log.e(this.getClass().getSimpleName(), msg);
	}
	
	private void initReceiver()
	{
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				// Opens payment from the order stored in MyApp rather than from the broadcast's
				// extras; the hex operation id becomes decimal, e.g. "1A" parses to 26 and is sent
				// as "26".
				if (action.equals("receive_car_price"))
				{
					// 收到服务器接口发送过来的价格，进入支付页
					TaxiOrder order = myApp.getCurTaxiOrder();
					Intent i = new Intent(MyBaseActivity.this, WaitPayOrder.class);
					String oderId = Integer.parseInt(myApp.getCurTaxiOrder().getOperationId(), 16) + "";
					i.putExtra("orderId", oderId + "");
					i.putExtra("priceDecrpy", order.getPriceDecrypt() + "");
					i.putExtra("tipPriceDecrpy", order.getPayTipPriceDesEncrypt());
					i.putExtra("payCode", order.getPayCode() + "");
					startActivityForResult(i, 0x394);
				} else if (action.equals("reveive_driver_confirm_get_on_success"))
				{
					// 司机接车了，直接进入订单等待的页面
					String orderId = intent.getStringExtra("orderId");
					Intent i = new Intent(MyBaseActivity.this, GetOnOrder.class);
					i.putExtra("orderId", orderId + "");
					startActivity(i);
				} else if (action.equals("receive_driver_finish_order"))
				{
					// 司机结束订单，跳到支付页面
					String orderId = intent.getStringExtra("orderId");
					// Forgets the remembered last order only when it is the same order this
					// broadcast names.
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null)
					{
						if (orderId.equals(lastOrderId))
						{
							myApp.setLastOrderId(null);
						}
					}
					// Finishing before starting the next screen keeps this one off the back stack;
					// finish only schedules the close, so startActivity below still runs.
					finish();
					Intent i = new Intent(MyBaseActivity.this, WaitPayOrder.class);
					// A missing orderId extra is sent as the text "null", because null plus ""
					// gives "null".
					i.putExtra("orderId", orderId + "");
					startActivity(i);
				}else if( action.equals("receive_driver_arrive_geton_finish_order"))
				{
					//乘客下车了，司机完成订单
					String orderId = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null)
					{
						if (orderId.equals(lastOrderId))
						{
							myApp.setLastOrderId(null);
						}
					}
					finish();
					Intent i = new Intent(MyBaseActivity.this, ReserveOrderNotStart.class);
					i.putExtra("orderId", orderId + "");
					startActivity(i);
				}else if(action.equals("receive_driver_cancel_order"))
				{
					//司机取消订单
					String orderId = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null)
					{
						if (orderId.equals(lastOrderId))
						{
							myApp.setLastOrderId(null);
						}
					}
					finish();
					Intent i = new Intent(MyBaseActivity.this, CancelOrder.class);
					i.putExtra("orderId", orderId + "");
					startActivity(i);
				}else if(action.equals("reveive_driver_resopnse_success"))
				{
					//司机接受了订单
					String orderId = intent.getStringExtra("orderId");
					String lastOrderId = myApp.getLastOrderId();
					if (lastOrderId != null)
					{
						if (orderId.equals(lastOrderId))
						{
							myApp.setLastOrderId(null);
						}
					}
					finish();
					Intent i;
					// A null book date marks an immediate order, which goes to PreGetOnOrder; any
					// set date goes to ReserveOrderNotStart.
					if(myApp.getCurTaxiOrder().getBookDate()==null)//即时订单
					{
						i = new Intent(MyBaseActivity.this, PreGetOnOrder.class);
					}else//预约订单
					{
						i = new Intent(MyBaseActivity.this, ReserveOrderNotStart.class);
					}
					i.putExtra("orderId", orderId + "");
					startActivity(i);
				}
			}
		};
	}
	
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_car_price");
		filter.addAction("reveive_driver_confirm_get_on_success");
		filter.addAction("receive_driver_finish_order");
		filter.addAction("receive_driver_arrive_geton_finish_order");
		filter.addAction("receive_driver_arrive_geton_finish_order");//乘客下车了，司机完成订单
		filter.addAction("receive_driver_cancel_order");//司机取消订单
		filter.addAction("reveive_driver_resopnse_success");//司机接受了订单
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 解密：显示价格与小费
	 * @param text 待解密的字段
	 * @param handWhat 解密完成后发送的消息类型
	 */
	public void desDecryptPrice(String text, int handWhat)
	{
			// Without network only a toast is shown and no task starts, so the price-then-tip
			// chain stops here.
			if (!myApp.isNetworkAvailable())
			{
				myApp.displayToast(getResources().getString(R.string.no_network));
			} else
			{
				// Interrupts the previous thread before the field is pointed at the new one.
				if (thread != null && thread.isAlive())
				{
					thread.interrupt();
				}
				thread = new Thread(new DesDecryptTask(this, text, "BaseActivity", handWhat));
				thread.start();
			}
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case 200011:
			//价格解密完毕，继续解密小费
			Bundle data = msg.getData();
			TaxiOrder order = myApp.getCurTaxiOrder();
			if(data!=null)
			{
				String result = data.getString("result");
				double priceDouble;
				try
				{
					// If the text is not a number, the order keeps its earlier price and the chain
					// still moves on to the tip.
					priceDouble = Double.parseDouble(result);
					order.setPrice(priceDouble);
				} catch (NumberFormatException e)
				{
				}
			}
			// Asks for the tip next, passing 200012 as the reply code.
			desDecryptPrice(order.getPayTipPriceDesEncrypt(),200012);
			break;
		case 200012:
			Bundle data2 = msg.getData();
			TaxiOrder orderTemp = myApp.getCurTaxiOrder();
			if(data2!=null)
			{
				String result = data2.getString("result");
				orderTemp.setTipPrice(result);
			}
			//解密完毕，进入支付页
			Intent i = new Intent(this,WaitPayOrder.class);
			log("OperationId="+orderTemp.getOperationId());
			// Same hex-to-decimal conversion as the broadcast path: "1A" gives "26".
			String oderId = Integer.parseInt(orderTemp.getOperationId(), 16)+"";
			log("orderCode="+oderId+"");
			i.putExtra("orderId", oderId + "");
			// Sends the decrypted values under price and tipPrice, whereas the broadcast path uses
			// priceDecrpy, tipPriceDecrpy and payCode.
			i.putExtra("price",orderTemp.getPrice()+"");
			i.putExtra("tipPrice",orderTemp.getTipPrice()+"");
			startActivityForResult(i, 0x394);
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}
}
