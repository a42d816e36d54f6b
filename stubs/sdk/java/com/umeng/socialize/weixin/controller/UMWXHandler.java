// Stand-in for umeng social's UMWXHandler: adds WeChat (or WeChat moments) to the social SDK.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class UMWXHandler {
	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		UMSocialService.addPlatform(toCircle ? "weixin_circle" : "weixin");
	}
}
