/*
 * Shows a waiting layout while a worker thread asks MyApp to delete the address. The thread posts
 * the outcome through the handler, and handleMessage ends the page on the main thread with that
 * code as its result.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.AddressInfo;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;

/**
 * 删除一条本地保存的地址（address 表），地址的 _id 由 Intent 参数 "address_del_id" 给出。
 * 返回码：701 = 已删除，703 = 删除失败。
 */
public class ActivityAddressDeleting extends MyBaseActivity implements Constant, Handler.Callback {

	private MyApp myApp;
	private Handler handler;
	private int addressId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_deleting);
		myApp = (MyApp) getApplication();
		handler = new Handler(this);

		// If the extra is missing, the id is 0, and it is still passed on as "0".
		addressId = getIntent().getIntExtra("address_del_id", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AddressInfo info = new AddressInfo();
				info.setId(String.valueOf(addressId));
				String result = myApp.deleteLocalAddress(info);
				// Only the exact string "ok" counts as success; any other return, including null,
				// gives RESULT.ERROR.
				handler.sendEmptyMessage("ok".equals(result) ? RESULT.OK : RESULT.ERROR);
			}
		}).start();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The message code is passed on unchanged as the activity result.
		setResult(msg.what);
		finish();
		return false;
	}
}
