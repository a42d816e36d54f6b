/*
 * On every broadcast it receives, creates a WeChat API instance from the receiving context and
 * registers the app ID with it. The intent's contents are not read.
 */
package com.elnevan.android.taxi.passenger.engine.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WECHAT_APP_ID");
	}

}
