// Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes plays an installed WeChat that
// pays nothing: sendReq(PayReq) starts the app's <package>.wxapi.WXPayEntryActivity, as WeChat
// does, with an intent whose handleIntent gives a PayResp with errCode -2 (user cancelled),
// or 0 (paid) once a test has called setPaid(true); a paid request is first told to the merchant's
// server, as WeChat does, at the notify_url the app put in extData (out_trade_no = prepayId, total_fee).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "stub.wx.errCode";
	private static final String EXTRA_PREPAY_ID = "stub.wx.prepayId";
	private static final String EXTRA_EXT_DATA = "stub.wx.extData";
	private static final String EXTRA_TRANSACTION = "stub.wx.transaction";

	private static volatile boolean paid;

	/** For tests: make the following payments succeed (true) or be cancelled (false). */
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null || !(req instanceof PayReq) || !req.checkArgs()) {
				return false;
			}
			PayReq pay = (PayReq) req;
			if (paid) {
				notifyMerchant(pay);
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
			intent.putExtra(EXTRA_EXT_DATA, pay.extData);
			intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}

		private void notifyMerchant(PayReq pay) {
			String notifyUrl = "", totalFee = "";
			for (String pair : (pay.extData == null ? "" : pay.extData).split("&")) {
				if (pair.startsWith("notify_url=")) notifyUrl = pair.substring("notify_url=".length());
				if (pair.startsWith("total_fee=")) totalFee = pair.substring("total_fee=".length());
			}
			final String url = notifyUrl + "?out_trade_no=" + Uri.encode(pay.prepayId) + "&total_fee=" + Uri.encode(totalFee)
					+ "&result_code=SUCCESS";
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
