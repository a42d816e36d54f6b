// Stand-in for umeng social's QZoneSsoHandler: adds QZone to the social SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class QZoneSsoHandler {
	private final String appId;
	private final String appKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
		UMSocialService.addPlatform("qzone");
	}
}
