/*
 * Runs the payment screen for either a wallet top-up (pay type 1) or an order payment, paid by
 * wallet, Alipay or WeChat Pay. initViews fills the amount fields from payInfo and, for orders,
 * fetches the best coupon, whose denomination refreshDealMoney subtracts to produce pay_money.
 * Confirming runs doPay, after createCouponOrder when a coupon is selected. doPay first asks the
 * server for a serial number, stored in customePayOrderno, and when it arrives calls itself again
 * to launch the chosen payment SDK. Results come back through handMsg (Alipay), a local broadcast
 * (WeChat) or a Volley callback (wallet); they set payResult and are passed to the host activity
 * through sendMsgToActivity codes.
 */
package com.elnevan.android.taxi.passenger.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.engine.api.remote.PlatformApi;
import com.elnevan.android.taxi.passenger.engine.pay.ali.AliPayManger;
import com.elnevan.android.taxi.passenger.engine.pay.ali.PayResult;
import com.elnevan.android.taxi.passenger.engine.pay.weixin.WxPayManger;
import com.elnevan.android.taxi.passenger.entity.PayInfo;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.api.ApiCommonResult;
import com.elnevan.android.taxi.passenger.entity.api.Coupons;
import com.elnevan.android.taxi.passenger.ui.base.BaseActivity;
import com.elnevan.android.taxi.passenger.ui.base.BaseFragment;
import com.elnevan.android.taxi.passenger.utils.ModuleUtils;
import com.elnevan.android.taxi.passenger.utils.UIHelper;
import com.mivarex.utils.data.GsonUtils;
import com.mivarex.utils.data.StringUtils;
import com.mivarex.utils.debug.LogUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * payInfo must be assigned before initViews runs, and activity before any Alipay or WeChat payment
 * starts, since both are read without a check.
 */
public class PayMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host handed to the WeChat and Alipay managers; assigned from outside this class.
     */
    public BaseActivity activity;

    // 支付方式
    private static final int PAYTYPE_QB = 0, PAYTYPE_ALI = 1, PAYTYPE_WEIXIN = 2;
    // 微信 支付
    private BroadcastReceiver controlReceiver;
    /**
     * Kept in a field so both onDestroyView and the receiver itself can unregister
     * controlReceiver.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    // 参数
    public PayInfo payInfo;
    /**
     * Server serial number for the current amount; empty means doPay must request one first, and
     * refreshDealMoney clears it so an edited amount gets a fresh number.
     */
    private String customePayOrderno;
    // 底层
    private Button bt_commit;
    // 钱包支付
    private LinearLayout ll_qb;
    /**
     * The three checkboxes only show the choice; currentPayType is what doPay reads, and
     * clearPayTypeChecked keeps exactly one checked.
     */
    private CheckBox cb_qb;
    /**
     * Wallet balance, shown in parentheses at start and replaced after a successful wallet
     * payment.
     */
    private TextView tv_qbye;

    // 微信支付
    private LinearLayout ll_weixin;
    private CheckBox cb_weixin;

    // 支付宝支付
    private LinearLayout ll_ali;
    private CheckBox cb_ali;

    // 若充值则显示，否则不显示
    private LinearLayout ll_rcharge;
    /**
     * Read-only top-up amount, shown only when pay type is 1.
     */
    private TextView tv_rcharge_count;

    // 订单支付
    private LinearLayout ll_orderpay;
    /**
     * Fare without tip; editable only for taxi orders, and every edit recomputes the payable
     * amount.
     */
    private EditText tv_orderpay_count;
    // 优惠券
    private LinearLayout ll_orderpay_coupons;
    /**
     * Denomination of the selected coupon, or "0" when there is none.
     */
    private TextView tv_orderpay_couponscount;
    /**
     * Final payable amount, always set to the current pay_money.
     */
    private TextView tv_orderpay_dealcount;

    // 小费
    private LinearLayout ll_tip;
    private TextView tv_tip;

    // 当前支付方式，默认支付宝支付
    private int currentPayType;

    // 支付金额
    private String pay_money;

    // 是否付款
    public boolean payResult = false;

    // 用户类
    private User user;

    // 最佳优惠券
    public Coupons bestCoupons;

    @Override
    public int getLayoutId() {
        return R.layout.frg_pay_main;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The receiver may already have unregistered itself after a WeChat result.
     */
    @Override
    public void onDestroyView() {
        if (mLocalBroadcastManager != null && controlReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(controlReceiver);
        }
        super.onDestroyView();
    }

    /**
     * The receiver is registered before any payment can start, so a WeChat result is never missed;
     * Alipay results arrive in handMsg through the handler that doAliPay passes on.
     */
    @Override
    protected void initViews(View contentView) {
        // 注册广播
        registerBrocast();
        initHandler();
        // user is read once here; its wallet balance and work number are used by the wallet and
        // coupon requests.
        user = BaseApplication.getInstance().user;
        // 钱包支付
        ll_qb = (LinearLayout) contentView.findViewById(R.id.pay_main_qianbaozhifu);
        cb_qb = (CheckBox) contentView.findViewById(R.id.pay_main_qianbaozhifu_cb);
        // 微信
        ll_weixin = (LinearLayout) contentView.findViewById(R.id.pay_main_weixinzhifu);
        cb_weixin = (CheckBox) contentView.findViewById(R.id.pay_main_weixinzhifu_cb);
        // 支付宝
        ll_ali = (LinearLayout) contentView.findViewById(R.id.pay_main_alizhifu);
        cb_ali = (CheckBox) contentView.findViewById(R.id.pay_main_alizhifu_cb);
        // 提交按钮
        bt_commit = (Button) contentView.findViewById(R.id.pay_main_commit);

        ll_rcharge = (LinearLayout) contentView.findViewById(R.id.pay_charge);
        tv_rcharge_count = (TextView) contentView.findViewById(R.id.pay_charge_amount);

        ll_orderpay = (LinearLayout) contentView.findViewById(R.id.pay_orderpay);
        ll_orderpay_coupons = (LinearLayout) contentView.findViewById(R.id.pay_orderpay_coupons);
        tv_orderpay_count = (EditText) contentView.findViewById(R.id.pay_orderpay_count);
        tv_orderpay_couponscount = (TextView) contentView.findViewById(R.id.pay_orderpay_coupons_count);
        tv_orderpay_dealcount = (TextView) contentView.findViewById(R.id.pay_orderpay_dealcount);
        tv_qbye = (TextView) contentView.findViewById(R.id.pay_main_qianbaozhifu_ye);

        ll_tip = (LinearLayout) contentView.findViewById(R.id.pay_orderpay_tip_con);
        tv_tip = (TextView) contentView.findViewById(R.id.pay_orderpay_tip);

        // Listeners are attached before the amount text is set, so the setText calls below fire
        // afterTextChanged and recompute pay_money through refreshDealMoney.
        setListeners();
        // 初始化类型
        pay_money = payInfo.getPay_price();
        // 先判断支付方式：1 充值，否则订单支付
        if (payInfo.getPay_type() == 1) {
            ll_rcharge.setVisibility(View.VISIBLE);
            ll_orderpay.setVisibility(View.GONE);

            ll_qb.setVisibility(View.GONE);
            tv_rcharge_count.setText(pay_money);
            // 默认
            currentPayType = PAYTYPE_ALI;
            cb_ali.setChecked(true);

        } else {
            ll_rcharge.setVisibility(View.GONE);
            ll_orderpay.setVisibility(View.VISIBLE);
            ll_qb.setVisibility(View.VISIBLE);
            // Taxi orders show the price minus the tip in the editable field, e.g. price "35.5"
            // and tip 5 show 30.5; refreshDealMoney adds the tip back.
            if (payInfo.getOrderType() == Constants.CARTYPE_TAXI) {
                ll_tip.setVisibility(View.VISIBLE);
                tv_tip.setText(payInfo.getTip() + "");
                tv_orderpay_count.setEnabled(true);
                // An empty price leaves the field blank, which refreshDealMoney counts as 0 plus
                // the tip.
                if (StringUtils.isEmpty(payInfo.getPay_price())) {
                    tv_orderpay_count.setText("");
                } else {
                    tv_orderpay_count.setText(ModuleUtils.formatPoint(Double.parseDouble(payInfo.getPay_price()) - payInfo.getTip(), 1) + "");
                }
            } else {
                ll_tip.setVisibility(View.GONE);
                // Other order types show the price as a fixed, non-editable amount.
                tv_orderpay_count.setEnabled(false);
                tv_orderpay_count.setText(payInfo.getPay_price());
            }
            tv_orderpay_dealcount.setText(pay_money);

            // pay_money here already holds the value refreshDealMoney computed from the setText
            // calls above.
            tv_qbye.setText("(" + user.getRMBMoney() + ")");
            // 默认
            currentPayType = PAYTYPE_ALI;
            cb_ali.setChecked(true);
            // The coupon lookup runs only for order payments; its reply may lower pay_money.
            getCouponsBest();
        }
    }

    /**
     * All clicks go to onClick; the text watcher keeps pay_money in step with the amount field.
     */
    private void setListeners() {
        bt_commit.setOnClickListener(this);
        ll_orderpay_coupons.setOnClickListener(this);
        ll_qb.setOnClickListener(this);
        ll_ali.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        tv_orderpay_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw, unvalidated text is kept in the public inputMoney before the amount is
                // recomputed.
                inputMoney = s.toString();
                refreshDealMoney();
            }
        });
    }

    /**
     * Last raw text typed into the amount field, possibly empty or non-numeric.
     */
    public String inputMoney;

    /**
     * Builds pay_money from the amount field: tip added for taxi orders, coupon subtracted,
     * floored at 0, e.g. taxi text "30.5" with tip 5 gives 35.5, and a coupon of "10" leaves 25.5.
     */
    private void refreshDealMoney() {
        String money = tv_orderpay_count.getText().toString().trim();
        if (StringUtils.isEmpty(money)) {
            money = "0";
        }
        // The parse only validates; empty or non-numeric text such as "abc" is treated as 0.
        try {
            Double.parseDouble(money);
        } catch (NumberFormatException e) {
            money = "0";
        }
        double m;
        if (payInfo.getOrderType() == Constants.CARTYPE_TAXI) {
            m = ModuleUtils.formatPoint(Double.parseDouble(money) + payInfo.getTip(), 1);
        } else {
            m = ModuleUtils.formatPoint(Double.parseDouble(money), 1);
        }
        // The coupon is taken off after the tip is added, so it also covers the tip.
        if (bestCoupons != null) {
            // 有优惠券
            m -= Double.parseDouble(bestCoupons.getDenomination());
        }
        // A coupon larger than the fare gives 0, e.g. text "3", no tip and coupon "10" give -7,
        // stored as 0.
        if (m < 0) {
            m = 0;
        }
        pay_money = ModuleUtils.formatPoint(m, 1) + "";
        tv_orderpay_dealcount.setText(pay_money);
        // A serial number obtained for an older amount is dropped so the next doPay requests a new
        // one.
        customePayOrderno = null;
    }

    /**
     * 注册微信广播
     */
    private void registerBrocast() {
        LogUtil.log_d(PayMainFragment.class, "支付界面定制广播 注册");
        // Only the two WeChat result actions are filtered; the receiver unregisters itself after
        // the first broadcast it gets.
        controlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.log_d(PayMainFragment.class, "收到微信支付的支付结果广播");
                if ("wxpay_success".equals(action)) {
                    parseWxPayResult(true);
                } else if ("wxpay_fail".equals(action)) {
                    parseWxPayResult(false);
                }
                mLocalBroadcastManager.unregisterReceiver(controlReceiver);
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter control_filter = new IntentFilter();
        control_filter.addAction("wxpay_success");
        control_filter.addAction("wxpay_fail");
        mLocalBroadcastManager.registerReceiver(controlReceiver, control_filter);
    }

    @Override
    public void onClick(View v) {
        // Each payment row sets currentPayType and leaves only its own checkbox checked.
        switch (v.getId()) {
            case R.id.pay_main_qianbaozhifu:
                // 钱包支付
                currentPayType = PAYTYPE_QB;
                clearPayTypeChecked();
                cb_qb.setChecked(true);
                break;
            case R.id.pay_main_alizhifu:
                // 支付宝
                currentPayType = PAYTYPE_ALI;
                clearPayTypeChecked();
                cb_ali.setChecked(true);
                break;
            case R.id.pay_main_weixinzhifu:
                // 微信支付
                currentPayType = PAYTYPE_WEIXIN;
                clearPayTypeChecked();
                cb_weixin.setChecked(true);
                break;
            // With a coupon, the coupon order is created first, and doPay only runs when the
            // server answers "PK0013" in createCouponOrderComplete.
            case R.id.pay_main_commit:
                // 询问
                UIHelper.getAlertDialog(getActivity(), getActivity().getString(R.string.querenzhifu), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (bestCoupons != null) {
                            // 有优惠券
                            createCouponOrder();
                        } else {
                            doPay();
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            // Asks the host activity (code 202) to show the coupon list; a chosen coupon can be
            // handed back through couponSeltcted.
            case R.id.pay_orderpay_coupons:
                // 显示可用优惠券页面
                sendMsgToActivity(202);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handMsg(Message msg) {
        super.handMsg(msg);
        switch (msg.what) {
            case 10000:
                // 支付宝支付结果
                parseAliPayResult((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 支付流程 先判断 充值 充值宝 支付宝 ，判断订单 钱包 微信 支付宝
     */
    private void doPay() {
        // 金额不为空
        if (StringUtils.isEmpty(pay_money)) {
            // Empty pay_money blocks payment with a toast.
            displayShort(getActivity().getString(R.string.shurujinebunengweikong));
        } else {
            // This encrypted amount is used only for the top-up serial request.
            String encryMoney = ModuleUtils.DesEncry(pay_money);

            // Pay type 1 is a top-up and 0 an order payment; any other value does nothing. For
            // orders, a zero payable amount, such as when a coupon covers the fare, takes the
            // wallet path even when Alipay or WeChat is selected.
            if (payInfo.getPay_type() == 1) {
                // 充值
                if (StringUtils.isEmpty(customePayOrderno)) {
                    // First pass: getChargeSerNoComplete stores the serial number and calls doPay
                    // again, which then reaches the branch below.
                    getChargeSerNo(encryMoney);
                } else {
                    // Top-up never uses the wallet, so only Alipay and WeChat are handled.
                    if (currentPayType == PAYTYPE_ALI) {
                        // 支付宝
                        doAliPay(false);
                    } else if (currentPayType == PAYTYPE_WEIXIN) {
                        // 微信
                        doWxPay(false);
                    }
                }
            } else if (payInfo.getPay_type() == 0) {
                // 订单支付
                if (currentPayType != PAYTYPE_QB && Double.parseDouble(pay_money) != 0) {
                    // 当不是钱包支付 且金额不为零
                    if (StringUtils.isEmpty(customePayOrderno)) {
                        // Amount for the serial request: taxi orders send the payable amount,
                        // while others send the price minus tip; the coupon is also sent
                        // separately by getPaySerNO.
                        String money;

                        if (payInfo.getOrderType() == Constants.CARTYPE_TAXI) {
                            // 实时
                            money = ModuleUtils.formatPoint(Double.parseDouble(pay_money), 1) + "";
                        } else {
                            // 非实时
                            money = (ModuleUtils.formatPoint(Double.parseDouble(payInfo.getPay_price()) - payInfo.getTip(), 1)) + "";
                        }

                        // The amount is encrypted with DesEncry before it goes to the server.
                        String moneyd = ModuleUtils.DesEncry(money);
                        // 获取支付订单
                        getPaySerNO(moneyd);
                    } else {
                        // Second pass, after getPaySerNOComplete has stored the serial number.
                        if (currentPayType == PAYTYPE_ALI) {
                            // 支付宝
                            doAliPay(true);
                        } else if (currentPayType == PAYTYPE_WEIXIN) {
                            // 微信
                            doWxPay(true);
                        }
                    }
                } else {
                    // 钱包支付
                    doQbPay();
                }
            }
        }
    }

    /**
     * 微信支付业务
     *
     * @param isPay true 支付 否则 充值
     */
    private void doWxPay(boolean isPay) {
        // Resets the app-wide flag so parseWxPayResult accepts the result of this payment.
        LogUtil.log_d(PayMainFragment.class, "进行微信支付");
        BaseApplication.getInstance().isReceiveWxPayResult = false;
        String notify_url = "http://api.taxi-payments.example:8061/Web/notify_Pay_weixin.aspx";
        String body = "支付";
        // Top-up uses its own notify address and order body; order payment keeps the defaults
        // above.
        if (!isPay) {
            notify_url = "http://api.taxi-payments.example:8061/Web/nofity_Chongzhi_weixin.aspx";
            body = "充值";
        }
        // A new manager is built for each payment and bound to the host activity.
        WxPayManger wxPayManger = new WxPayManger();
        wxPayManger.initManger(activity);
        // A false return from pay is reported to the user as WeChat Pay being unavailable here.
        if (!wxPayManger.pay(customePayOrderno, body, pay_money, notify_url)) {
            // 失败
            displayShort("当前环境不支持微信支付");
        }
    }

    /**
     * 进行微信支付的结果
     */
    private void parseWxPayResult(boolean isSuccess) {
        // The flag in BaseApplication lets only the first result after doWxPay through, so a
        // repeated broadcast is ignored.
        LogUtil.log_d(PayMainFragment.class, "进行微信支付结果:" + BaseApplication.getInstance().isReceiveWxPayResult);
        // 防止重复调用
        if (!BaseApplication.getInstance().isReceiveWxPayResult) {
            // 没有调用
            BaseApplication.getInstance().isReceiveWxPayResult = true;
            // Order results go to the activity as 205 on both success and failure, with payResult
            // set; a successful top-up sends 206 with a toast, and a failed one only shows a
            // toast.
            if (isSuccess) {
                if (payInfo.getPay_type() == 0) {
                    LogUtil.log_d(PayMainFragment.class, "进行微信支付结果" );
                    payResult = true;
                    sendMsgToActivity(205);
                } else {
                    displayShort(getActivity().getString(R.string.chognzhichenggong));
                    sendMsgToActivity(206);
                }
            } else {
                if (payInfo.getPay_type() == 0) {
                    payResult = false;
                    sendMsgToActivity(205);
                } else {
                    displayShort(getActivity().getString(R.string.chongzhishibai));
                }
            }
        }
    }

    /**
     * 进行支付宝支付
     */
    private void doAliPay(boolean isPay) {
        // The top-up notify address is the default; order payments switch to the payment one.
        String notify_url = "http://api.taxi-payments.example:8061/notify_Chongzhi.aspx";
        if (isPay) {
            notify_url = "http://api.taxi-payments.example:8061/notify_Pay.aspx";
        }

        // The SDK result returns on handler as message 10000, which handMsg passes to
        // parseAliPayResult.
        AliPayManger manger = new AliPayManger();
        manger.pay(activity, handler, "车费", "费用提示", pay_money, customePayOrderno, notify_url);
    }

    /**
     * 解析支付宝结果
     */
    private void parseAliPayResult(String resultDesc) {
        // 解析
        PayResult aliResult = new PayResult(resultDesc);
        // 支付结果
        aliResult.getResult();
        // The value from getResult is ignored; only the status string decides the outcome.
        String payStatus = aliResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(payStatus, "9000")) {
            // 成功
            if (payInfo.getPay_type() == 1) {
                // 充值成功
                payResult = true;
                // A successful top-up sends 206, while a successful order payment sends 205.
                displayShort("充值成功");
                sendMsgToActivity(206);
            } else {
                payResult = true;
                sendMsgToActivity(205);
            }
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果还在等待确认
            if (TextUtils.equals(payStatus, "8000")) {
                // 等待结果
                displayShort("支付结果确认中");
            } else {
                // 其他状态视为支付失败
                if (payInfo.getPay_type() == 1) {
                    // A failed top-up only shows a toast and sends nothing to the activity; the
                    // pending status "8000" changes neither payResult nor the activity.
                    displayShort("充值失败");
                    payResult = false;
                } else {
                    payResult = false;
                    sendMsgToActivity(205);
                }
            }
        }
    }

    /**
     * 钱包支付,存在优惠券优惠
     */
    private void doQbPay() {
        // 金额不够
        if (Double.parseDouble(user.getRMBMoney()) - Double.parseDouble(pay_money) < 0) {
            // Balance minus payable below zero stops here, e.g. balance "20.0" and pay_money
            // "25.5" give -5.5, and no request is sent.
            displayShort(getActivity().getString(R.string.qianbaoyuebuzu));
        } else {
            // 有可能存在优惠券
            String couponsID = "", couponsAmt = "";
            // Without a coupon, the id and amount go to the server as empty strings.
            if (bestCoupons != null) {
                couponsID = bestCoupons.getID();
                couponsAmt = bestCoupons.getDenomination();
            }
            String money;

            // Taxi orders send the field text as typed (fare without tip, before the coupon);
            // other orders send the price minus tip.
            if (payInfo.getOrderType() == Constants.CARTYPE_TAXI) {
                // 实时
                money = tv_orderpay_count.getText().toString().trim();
            } else {
                // 非实时
                money = (ModuleUtils.formatPoint(Double.parseDouble(payInfo.getPay_price()) - payInfo.getTip(), 1)) + "";
            }

            String moneyd = ModuleUtils.DesEncry(money);
            // The progress dialog is closed in parseQbPayResult_M for both success and error
            // replies.
            showProDialog(null, getActivity().getString(R.string.tijiaozhifuzhongqingshaohou));
            // Volley errors are passed on as null, so both outcomes reach the same parser.
            PlatformApi.doQbPay_M(payInfo.getOrderSerno(), moneyd, couponsID, couponsAmt, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseQbPayResult_M(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    parseQbPayResult_M(null);
                }
            });
        }
    }

    /**
     * Every call ends with code 205 to the activity; an empty reply leaves payResult unchanged.
     */
    private void parseQbPayResult_M(String jsonStr) {
        disProDialog();
        LogUtil.log(PayMainFragment.class, "钱包支付结果：" + jsonStr);
        if (!StringUtils.isEmpty(jsonStr)) {
            ApiCommonResult obj = GsonUtils.getObj(jsonStr, ApiCommonResult.class);
            // Code 1 means success; the wallet balance is then lowered locally without asking the
            // server again.
            if (obj.getCode() == 1) {
                // 成功
                double nowmoney = new BigDecimal(user.getRMBMoney()).subtract(new BigDecimal(pay_money)).doubleValue();
                user.setRMBMoney(nowmoney + "");
                tv_qbye.setText(nowmoney + "");
                payResult = true;
            } else {
                // 失败
                payResult = false;
            }
        }
        sendMsgToActivity(205);
    }

    /**
     * 获取付款订单
     */
    private void getPaySerNOComplete(String jsonResult) {
        // The generic failure text is shown unless the server reply carries its own description.
        String desc = getActivity().getString(R.string.zhifushibai);

        if (!StringUtils.isEmpty(jsonResult)) {
            ApiCommonResult obj = GsonUtils.getObj(jsonResult, ApiCommonResult.class);
            // On code 1 the data field is the serial number; doPay runs again and now launches the
            // SDK.
            if (obj != null && obj.getCode() == 1) {
                customePayOrderno = obj.getData();
                doPay();
                return;
            }
            if (obj != null) {
                desc = obj.getDesc();
            }
        }
        displayShort(desc);
    }

    /**
     * 获取预支付订单
     */
    private void getChargeSerNoComplete(String jsonResult) {
        LogUtil.log_d(PayMainFragment.class, "获取预支付订单：" + jsonResult);
        if (StringUtils.isEmpty(jsonResult)) {
            displayShort(getActivity().getString(R.string.zhifushibai));
        } else {
            // 处理
            try {
                JSONObject object = new JSONObject(jsonResult);
                // Result counts as a serial number only if it is non-empty and contains no "PK";
                // anything else is shown as a failure.
                if (object.has("Result") && !StringUtils.isEmpty(object.getString("Result")) && object.getString("Result").indexOf("PK") < 0) {
                    customePayOrderno = object.getString("Result");
                    doPay();
                } else {
                    displayShort(getActivity().getString(R.string.zhifushibai));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                displayShort(getActivity().getString(R.string.zhifushibai));
            }
        }
    }

    /**
     * 获取最优先的优惠券
     */
    private void getBestCouponComplete(String jsonResult) {
        // Closes the waiting dialog opened by getCouponsBest, whatever the reply.
        dismissWaittingDialog();
        if (StringUtils.isEmpty(jsonResult)) {
            tv_orderpay_couponscount.setText("0");
        } else {
            // 处理
            try {
                JSONObject object = new JSONObject(jsonResult);
                // The first entry of dataList is taken as the best coupon; an empty list or a
                // parse error leaves no coupon selected.
                if (object.has("dataList") && object.getJSONArray("dataList").length() > 0) {
                    List<Coupons> couponses = GsonUtils.fromJsonArray(object.getString("dataList"), Coupons.class);
                    if (couponses != null && couponses.size() > 0) {
                        refreshBestCouponView(couponses.get(0));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 费后调用生成预约的打车券
     */
    private void createCouponOrderComplete(String jsonResult) {
        LogUtil.log_d(PayMainFragment.class, "生成预支付打车券：" + jsonResult);
        if (StringUtils.isEmpty(jsonResult)) {
            displayShort(getActivity().getString(R.string.zhifushibai));
        } else {
            // 处理
            try {
                JSONObject obj = new JSONObject(jsonResult);
                // Only the exact Result "PK0013" lets the payment go ahead.
                if (obj.has("Result") && "PK0013".equals(obj.getString("Result"))) {
                    doPay();
                } else {
                    displayShort(getActivity().getString(R.string.zhifushibai));
                }
            } catch (JSONException e) {
                displayShort(getActivity().getString(R.string.zhifushibai));
            }
        }
    }

    /************** protocol ************************/
    /**
     * 获取最优先的优惠券
     */
    private void getCouponsBest() {
        // The dialog stays until getBestCouponComplete runs.
        showWaittingDialog(null, false);
        LatLng loc = null;
        if (BaseApplication.getInstance().currentLocation != null) {
            loc = new LatLng(BaseApplication.getInstance().currentLocation.getLatitude(), BaseApplication.getInstance().currentLocation.getLongitude());
        }
        // Fixed fallback coordinates are sent when no current location is known.
        String lat = (loc == null) ? ("22.548554") : (loc.latitude + "");
        String lng = (loc == null) ? ("114.065944") : (loc.longitude + "");
        // An empty price is sent as "0".
        String jinE = (StringUtils.isEmpty(payInfo.getPay_price())) ? "0" : payInfo.getPay_price();
        String orderType = payInfo.getOrderType()+"";
        PlatformApi.getCouponBest(user.getWorkNo(), lat, lng, jinE, orderType,new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getBestCouponComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getBestCouponComplete(null);
            }
        });
    }

    /**
     * 费后调用生成预约的打车券
     */
    private void createCouponOrder() {
        // Called only from onClick after bestCoupons was checked non-null.
        PlatformApi.createCouponOrder(bestCoupons.getID(), payInfo.getOrderSerno(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                createCouponOrderComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                createCouponOrderComplete(null);
            }
        });
    }

    /**
     * Reached only for Alipay or WeChat, so currentPayType goes out as "1" or "2".
     */
    private void getPaySerNO(String encryMoney) {
        // 有可能存在优惠券
        String couponsID = "", couponsAmt = "";
        if (bestCoupons != null) {
            couponsID = bestCoupons.getID();
            couponsAmt = bestCoupons.getDenomination();
        }
        PlatformApi.getPaySerNo_M(payInfo.getOrderSerno(), encryMoney, currentPayType + "", couponsID, couponsAmt, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getPaySerNOComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getPaySerNOComplete(null);
            }
        });
    }

    /**
     * 拿到预支付订单号
     */
    private void getChargeSerNo(String encryMoney) {
        // The top-up serial number is requested for the user's work number instead of an order.
        PlatformApi.getChargeSerNo(user.getWorkNo(), encryMoney, currentPayType + "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                getChargeSerNoComplete(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getChargeSerNoComplete(null);
            }
        });
    }

    /********************************
     * private method
     ***********************************/
    private void clearPayTypeChecked() {
        cb_ali.setChecked(false);
        cb_weixin.setChecked(false);
        cb_qb.setChecked(false);
    }

    /**
     * Lets the host set the coupon the user chose; null clears it.
     */
    public void couponSeltcted(Coupons coupons) {
        refreshBestCouponView(coupons);
    }

    /**
     * 刷新优惠券视图
     */
    private void refreshBestCouponView(Coupons coupons) {
        // Stores the coupon, shows its value and recomputes pay_money, which also clears any
        // serial number.
        bestCoupons = coupons;
        if (coupons != null) {
            tv_orderpay_couponscount.setText(coupons.getDenomination() + "");
        } else {
            tv_orderpay_couponscount.setText("0");
        }
        refreshDealMoney();
    }
}
