// Stand-in for umeng social's UMShareAPI (third-party sign-in). No platform app is reached: the
// sign-in reports that the user cancelled, unless an account is set, by setAccount(uid) or by
// the System property "stub.umeng.account" = uid (setAccount wins). With an account it reports
// complete with uid, openid (= uid) and a fresh access_token. Results come on the main thread.
// UMSocialService (the older controller API) uses the same account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0;

	private static String account;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Sets the account the next sign-ins complete with; null makes them cancelled again. */
	public static void setAccount(String uid) {
		account = uid;
	}

	/** The signed-in account's uid, or null when sign-in is to be cancelled. */
	public static String account() {
		String uid = account != null ? account : System.getProperty("stub.umeng.account");
		return uid == null || uid.length() == 0 ? null : uid;
	}

	/** The data a completed sign-in of the account reports. */
	public static Map<String, String> authData(String uid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		data.put("openid", uid);
		data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		return data;
	}

	public static UMShareAPI get(Activity activity) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String uid = account();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel(platform, ACTION_AUTHORIZE);
				} else {
					listener.onComplete(platform, ACTION_AUTHORIZE, authData(uid));
				}
			}
		});
	}

	/** The result is posted by doOauthVerify itself, as no platform activity is started. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
