// Stand-in for the WeChat SDK's PayResp: the outcome of a PayReq.
package com.tencent.mm.sdk.openapi;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
