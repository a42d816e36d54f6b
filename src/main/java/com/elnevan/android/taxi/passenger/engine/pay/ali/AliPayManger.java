/*
 * Builds an Alipay order string from the subject, body, price, trade number and notify address,
 * signs it with RSA_PRIVATE, and hands it to the Alipay SDK on a new thread. The result string is
 * posted to the given handler with what set to WHAT_PAY_RESULT, so the caller's handleMessage must
 * check that code before parsing msg.obj.
 */
package com.elnevan.android.taxi.passenger.engine.pay.ali;

import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.AlipayUtil;
import com.alipay.android.msp.Project;
import com.alipay.android.msp.Rsa;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.mivarex.utils.debug.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付：生成订单信息并签名，在子线程调用支付宝，结果(字符串)以 what=WHAT_PAY_RESULT 发给 handler，
 * 用 PayResult 解析。
 */
public class AliPayManger {

    public static final int WHAT_PAY_RESULT = 10000;

    private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    /**
     * @param price      金额(元)
     * @param outTradeNo 平台的支付流水号
     * @param notifyUrl  支付宝异步通知地址
     */
    public void pay(final BaseActivity activity, final Handler handler, String subject, String body, String price,
                    String outTradeNo, String notifyUrl) {
        String info = AlipayUtil.getNewOrderInfo(new Project(subject, body, price), notifyUrl, outTradeNo);
        String sign = Rsa.sign(info, RSA_PRIVATE);
        try {
            // The signature is URL-encoded before it is quoted into the order string; a null
            // signature or an encoding failure leaves sign empty.
            sign = sign == null ? "" : URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            sign = "";
        }
        // The order info comes first, then sign="…", then the sign type from AlipayUtil.
        final String orderInfo = info + "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();
        LogUtil.log_d(AliPayManger.class, "支付宝订单信息：" + orderInfo);

        new Thread() {
            @Override
            public void run() {
                AliPay aliPay = new AliPay(activity, handler);
                String result = aliPay.pay(orderInfo);
                LogUtil.log_d(AliPayManger.class, "支付宝支付结果：" + result);
                Message msg = Message.obtain();
                msg.what = WHAT_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
