/*
 * Fills a PayReq with the app and partner ids, the trade number as prepayId, a random nonce and a
 * timestamp in seconds. It signs those fields with an MD5 over the sorted parameters plus API_KEY
 * and sends the request through the IWXAPI set up by initManger. initManger must run first; until
 * then pay returns false.
 */
package com.elnevan.android.taxi.passenger.engine.pay.weixin;

import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.mivarex.utils.debug.LogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Random;

/**
 * 微信支付：把平台的支付流水号交给微信支付。
 * 结果由微信回到 wxapi.WXPayEntryActivity，它发本地广播 "wxpay_success" / "wxpay_fail"。
 * <p>
 * 统一下单在微信商户平台完成，这里没有那一步：平台的支付流水号作为 prepayId，
 * 商品描述、金额(分)和通知地址放在 extData 中随结果返回。
 */
public class WxPayManger {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";

    private IWXAPI api;

    public void initManger(BaseActivity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    /**
     * @param totalFee 金额(元)
     * @return false 表示没有安装微信或不支持支付，或请求没有发出
     */
    public boolean pay(String outTradeNo, String body, String totalFee, String notifyUrl) {
        if (api == null || !api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
            return false;
        }
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = outTradeNo;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = getNonceStr();
        // Seconds since the epoch: milliseconds divided by 1000.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed before extData is set, so extData is not covered by the signature.
        req.sign = getSign(req);
        // Converts yuan to fen: "12.34" gives 1234 after rounding; text that is not a number
        // throws NumberFormatException.
        req.extData = "body=" + body + "&total_fee=" + Math.round(Double.parseDouble(totalFee) * 100)
                + "&notify_url=" + notifyUrl;
        LogUtil.log_d(WxPayManger.class, "微信支付：" + req.prepayId + " " + req.extData);
        return api.sendReq(req);
    }

    private String getNonceStr() {
        Random random = new Random();
        // A random number below 10000 followed by the current milliseconds, hashed to 32 hex
        // characters.
        return md5(String.valueOf(random.nextInt(10000)) + System.currentTimeMillis());
    }

    /**
     * 按参数名排序拼接后加 key，MD5 大写
     */
    private String getSign(PayReq req) {
        // Keys are joined in alphabetical order, then API_KEY is appended as key.
        String content = "appid=" + req.appId
                + "&noncestr=" + req.nonceStr
                + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId
                + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY;
        return md5(content).toUpperCase();
    }

    private static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Writes each byte as two lowercase hex digits; masking with 0xff keeps negative
                // bytes from sign-extending, so byte -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked; Java platforms are required to provide
            // both MD5 and UTF-8.
            throw new RuntimeException(e);
        }
    }
}
