// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat with IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public abstract boolean checkArgs();
}
