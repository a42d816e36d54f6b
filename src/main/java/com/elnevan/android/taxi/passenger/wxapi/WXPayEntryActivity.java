/*
 * Receives the WeChat SDK's result callbacks. Each incoming intent, first or reused, goes to the
 * API object made in onCreate, which calls onResp with the reply. The activity closes after every
 * response, or at once when handleIntent cannot use the intent.
 */
package com.elnevan.android.taxi.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elnevan.android.taxi.passenger.engine.pay.weixin.WxPayManger;
import com.mivarex.utils.debug.LogUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调界面(微信按约定启动 包名.wxapi.WXPayEntryActivity)。
 * 把结果转为本地广播 "wxpay_success"(errCode 0) 或 "wxpay_fail"，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first handleIntent so onNewIntent can reuse the same object.
        api = WXAPIFactory.createWXAPI(this, WxPayManger.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, since a running instance is reused
        // instead of recreated.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.log_d(WXPayEntryActivity.class, "微信支付结果：" + resp.errCode);
        // Only pay responses are broadcast; other response types just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Every code other than ERR_OK, a user cancel included, is sent as wxpay_fail.
            String action = resp.errCode == BaseResp.ErrCode.ERR_OK ? "wxpay_success" : "wxpay_fail";
            // Reaches only receivers registered in this process through LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        }
        finish();
    }
}
