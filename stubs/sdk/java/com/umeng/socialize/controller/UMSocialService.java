// Stand-in for umeng social's UMSocialService (the older controller API). A platform must have
// been added with its SSO handler's addToSocialSDK(), or sign-in reports an error. Otherwise it
// reports cancelled, or complete when an account is set (see UMShareAPI.setAccount). Results come
// on the main thread, after onStart.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_AUTHORIZED = 40000;

	private static final Set<String> platforms = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	UMSocialService() {
	}

	/** Called by the SSO handlers' addToSocialSDK(). */
	public static void addPlatform(String name) {
		synchronized (platforms) {
			platforms.add(name);
		}
	}

	private static boolean hasPlatform(SHARE_MEDIA platform) {
		synchronized (platforms) {
			return platforms.contains(platform.name().toLowerCase());
		}
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final boolean configured = hasPlatform(platform);
		final String uid = UMShareAPI.account();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!configured) {
					listener.onError(new SocializeException(platform + " is not added to the social SDK"), platform);
				} else if (uid == null) {
					listener.onCancel(platform);
				} else {
					Bundle value = new Bundle();
					for (Map.Entry<String, String> e : UMShareAPI.authData(uid).entrySet()) {
						value.putString(e.getKey(), e.getValue());
					}
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final String uid = UMShareAPI.account();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onComplete(STATUS_NOT_AUTHORIZED, null);
				} else {
					Map<String, Object> info = new HashMap<String, Object>();
					info.put("uid", uid);
					info.put("openid", uid);
					listener.onComplete(STATUS_OK, info);
				}
			}
		});
	}
}
