// Stand-in for umeng social's UMQQSsoHandler: adds QQ sign-in to the social SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

public class UMQQSsoHandler {
	private final String appId;
	private final String appKey;
	private String targetUrl;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		UMSocialService.addPlatform("qq");
	}
}
