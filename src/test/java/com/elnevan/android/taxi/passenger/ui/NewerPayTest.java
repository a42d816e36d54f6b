package com.elnevan.android.taxi.passenger.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.Constants;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.User;
import com.elnevan.android.taxi.passenger.entity.protocl.OrderAmountResponse;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderPreStatusActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderStatusActivity;
import com.elnevan.android.taxi.passenger.ui.activity.UserLoginRegActivity;
import com.elnevan.android.taxi.passenger.ui.activity.UserWallectActivity;
import com.elnevan.android.taxi.passenger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a finished order (wallet with a coupon, Alipay), recharging the wallet (WeChat) and the wallet's pages,
 * through the newer generation's screens against the stand-in server. Each test that spends a coupon or changes a
 * balance signs in with its own account (stubs/server/data/users.txt), so the tests do not depend on each other.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerPayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        AppLauncher.newProcess(); // each test is a new process
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance"); // and its receivers
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    @After
    public void unpaid() {
        AliPay.setPaid(false);
        WXAPIFactory.setPaid(false);
    }

    // ---- jobs

    @Test
    public void walletPaysFinishedOrderWithBestCoupon() throws Exception {
        login("13800000061");
        Activity status = finishedOrder(Constants.CARTYPE_TAXI, 0);
        Intent payIntent = clickForActivity(status, R.id.order_status_finish_paynow);
        Activity pay = open(payIntent);
        until(() -> !text(pay, R.id.pay_orderpay_coupons_count).equals("0"));
        double fare = number(pay, R.id.pay_orderpay_count), coupon = number(pay, R.id.pay_orderpay_coupons_count);
        assertEquals(meterFare, fare, 0.001); // the fare field holds the fare without the tip
        assertEquals(TIP, number(pay, R.id.pay_orderpay_tip), 0.001);
        assertEquals(5, coupon, 0.001); // the best of the account's coupons for a taxi
        assertEquals(fare + TIP - coupon, number(pay, R.id.pay_orderpay_dealcount), 0.001);
        // the fare typed by hand: a lone point is no fare, and 12.35 with the tip of 3 rounds half up to 15.4
        EditText typed = (EditText) pay.findViewById(R.id.pay_orderpay_count);
        String meter = typed.getText().toString();
        typed.setText(".");
        assertEquals(0, number(pay, R.id.pay_orderpay_dealcount), 0.001);
        typed.setText("12.35");
        assertEquals(15.4 - coupon, number(pay, R.id.pay_orderpay_dealcount), 0.001);
        typed.setText(meter);

        pay.findViewById(R.id.pay_main_qianbaozhifu).performClick();
        Intent resultIntent = commit(pay);
        Activity result = open(resultIntent);
        assertTrue(result.findViewById(R.id.pay_result_success).isShown());
        until(result::isFinishing); // closes itself
        returnResult(pay, resultIntent, result);
        returnResult(status, payIntent, pay);
        assertFalse(status.findViewById(R.id.order_status_finish_paynow).isShown());

        Activity wallet = openWallet();
        until(() -> !text(wallet, R.id.wallect_balance_desc).equals("0.00"));
        assertEquals(100 - (fare + TIP - coupon), number(wallet, R.id.wallect_balance_desc), 0.001);
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        login("13800000001");
        Activity status = finishedOrder(Constants.CARTYPE_TAXI, 0);
        Intent payIntent = clickForActivity(status, R.id.order_status_finish_paynow);
        Activity pay = open(payIntent);
        untilNoWaitingDialog();

        pay.findViewById(R.id.pay_main_alizhifu).performClick();
        Intent resultIntent = commit(pay);
        Activity result = open(resultIntent);
        assertTrue(result.findViewById(R.id.pay_result_error).isShown());
        until(result::isFinishing);
        returnResult(pay, resultIntent, result);
        returnResult(status, payIntent, pay);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertTrue(status.findViewById(R.id.order_status_finish_paynow).isShown());

        // the order screen opened again reads the order from the server: still to be paid
        Activity again = open(new Intent(app, OrderStatusActivity.class).putExtra("orderserno", serialOf(status)));
        until(() -> again.findViewById(R.id.order_status_finish).isShown());
        assertTrue(again.findViewById(R.id.order_status_finish_paynow).isShown());
    }

    @Test
    public void rechargeByWechatShowsInRechargeHistory() throws Exception {
        login("13800000064");
        Activity wallet = openWallet();
        wallet.findViewById(R.id.wallect_balance).performClick();
        until(() -> shown(wallet, R.id.wallect_balance_price50) != null);
        shown(wallet, R.id.wallect_balance_price50).performClick();
        Intent payIntent = clickForActivity(wallet, R.id.wallect_balance_quchognzhi);
        Activity pay = open(payIntent);
        assertEquals("50", text(pay, R.id.pay_charge_amount));

        WXAPIFactory.setPaid(true);
        pay.findViewById(R.id.pay_main_weixinzhifu).performClick();
        Intent wx = commit(pay);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        open(wx); // WeChat's answer comes back to the app's entry activity, which tells the pay screen
        until(pay::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        shown(wallet, R.id.wallect_balance_chognzhimingxi).performClick();
        until(() -> !rows(wallet, R.id.wallect_recharge_history_list).isEmpty());
        assertTrue(rows(wallet, R.id.wallect_recharge_history_list).get(0).contains("50.00"));
    }

    @Test
    public void walletPagesListTheServersRecords() throws Exception {
        login("13800000065");
        Activity wallet = openWallet();
        until(() -> !text(wallet, R.id.wallect_balance_desc).equals("0.00"));
        assertEquals("100.00", text(wallet, R.id.wallect_balance_desc));
        assertEquals("0", text(wallet, R.id.wallect_cardnum_desc));
        assertEquals("200", text(wallet, R.id.wallect_jindou_desc));
        assertEquals("2", text(wallet, R.id.wallect_coupons_desc));

        wallet.findViewById(R.id.wallect_coupons).performClick();
        until(() -> rows(wallet, R.id.coupons_list).size() == 2);
        assertTrue(rows(wallet, R.id.coupons_list).get(0).contains("新用户专享券"));
        assertTrue(rows(wallet, R.id.coupons_list).get(1).contains("约租车立减券"));
        wallet.findViewById(R.id.title_left).performClick();
        until(() -> shown(wallet, R.id.wallect_myjindou) != null);
        shown(wallet, R.id.wallect_myjindou).performClick();
        until(() -> count(wallet, R.id.wallect_jindou_matrallist) == 3 && !rows(wallet, R.id.wallect_jindou_matrallist).isEmpty());
        assertEquals("200", text(wallet, R.id.wallect_jindou_count));
        assertTrue(rows(wallet, R.id.wallect_jindou_matrallist).get(0).contains("车载手机支架"));
        Activity how = open(clickForActivity(wallet, R.id.wallect_jindou_desc)); // the server's page on earning jindou
        assertEquals("http://api.taxi.example:8061/web/KongtouDetail.html",
                shadowOf((WebView) how.findViewById(R.id.html_show_web)).getLastLoadedUrl());

        shown(wallet, R.id.wallect_jindou_history).performClick();
        until(() -> rows(wallet, R.id.wallect_jindou_history_list).size() == 1);
        assertTrue(rows(wallet, R.id.wallect_jindou_history_list).get(0).contains("+200"));
    }

    // ---- rules

    /** The coupon picked in the list, or none, replaces the best one in what is due and in what the wallet pays. */
    @Test
    public void chosenCouponIsTheOneCharged() throws Exception {
        login("13800000062");
        Activity status = finishedOrder(Constants.CARTYPE_SPECAR, Constants.CARTYPE_SPECAR_SOFT);
        Intent payIntent = clickForActivity(status, R.id.order_status_finish_paynow);
        Activity pay = open(payIntent);
        until(() -> !text(pay, R.id.pay_orderpay_coupons_count).equals("0"));
        double fare = number(pay, R.id.pay_orderpay_count);
        assertEquals(10, number(pay, R.id.pay_orderpay_coupons_count), 0.001); // best for a special car

        pay.findViewById(R.id.pay_orderpay_coupons).performClick();
        until(() -> rows(pay, R.id.coupons_list).size() == 3); // "no coupon" and the two usable ones
        chooseRow(pay, R.id.coupons_list, 0);
        assertEquals("0", text(pay, R.id.pay_orderpay_coupons_count));
        assertEquals(fare, number(pay, R.id.pay_orderpay_dealcount), 0.001);

        pay.findViewById(R.id.pay_orderpay_coupons).performClick();
        until(() -> rows(pay, R.id.coupons_list).size() == 3);
        assertTrue(rows(pay, R.id.coupons_list).get(1).contains("新用户专享券"));
        chooseRow(pay, R.id.coupons_list, 1);
        assertEquals(5, number(pay, R.id.pay_orderpay_coupons_count), 0.001);
        assertEquals(fare - 5, number(pay, R.id.pay_orderpay_dealcount), 0.001);

        pay.findViewById(R.id.pay_main_qianbaozhifu).performClick();
        open(commit(pay));
        Activity wallet = openWallet();
        until(() -> !text(wallet, R.id.wallect_balance_desc).equals("0.00"));
        assertEquals(100 - (fare - 5), number(wallet, R.id.wallect_balance_desc), 0.001);
    }

    /** A wallet holding less than what is due is not charged: the pay screen says so and stays. */
    @Test
    public void walletShortOfTheFareIsRefused() throws Exception {
        login("13800000063");
        Activity status = finishedOrder(Constants.CARTYPE_TAXI, 0);
        Activity pay = open(clickForActivity(status, R.id.order_status_finish_paynow));
        untilNoWaitingDialog();
        assertEquals("(0.00)", text(pay, R.id.pay_main_qianbaozhifu_ye));

        pay.findViewById(R.id.pay_main_qianbaozhifu).performClick();
        assertNull(commit(pay));
        assertEquals(app.getString(R.string.qianbaoyuebuzu), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    /** An unpaid answer to a recharge leaves the pay screen open and nothing in the recharge history. */
    @Test
    public void unpaidRechargeIsNotCredited() throws Exception {
        login("13800000063");
        Activity wallet = openWallet();
        wallet.findViewById(R.id.wallect_balance).performClick();
        until(() -> shown(wallet, R.id.wallect_balance_price30) != null);
        shown(wallet, R.id.wallect_balance_price30).performClick();
        Activity pay = open(clickForActivity(wallet, R.id.wallect_balance_quchognzhi));

        assertNull(commit(pay)); // Alipay, the default
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        shown(wallet, R.id.wallect_balance_chognzhimingxi).performClick();
        until(() -> shown(wallet, R.id.nocontent) != null);
        assertEquals(0, count(wallet, R.id.wallect_recharge_history_list));
    }

    // ---- helpers

    /** The tip every test order is placed with. */
    private static final double TIP = 3;

    /** The fare, without the tip, that the stand-in driver finished the last order with (8F05). */
    private double meterFare;

    /** Signs in on the login screen and waits for the profile (balance) the app fetches after it. */
    private void login(String phone) throws Exception {
        AppLauncher.bindServices();
        Activity login = Robolectric.buildActivity(UserLoginRegActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_no)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_comit).performClick();
        until(() -> {
            User user = BaseApplication.getInstance().user;
            return user != null && user.getRMBMoney() != null;
        });
    }

    /**
     * Places an order as the home screen does (8F00 from the dispatch screen) and, once the stand-in driver has
     * finished it (8F05), opens the order screen the dispatch screen started, which reads the finished order.
     * The order carries a tip, as one chosen on the home screen.
     */
    private Activity finishedOrder(int orderCarType, int carType) throws Exception {
        Order order = new Order();
        order.setOrderCarType(orderCarType);
        order.setCarType(carType);
        order.setStartAddr("深圳市民中心");
        order.setStartLat("22.548554");
        order.setStartLng("114.065944");
        order.setEndAddr("深圳会展中心");
        order.setEndLat("22.535");
        order.setEndLng("114.059");
        order.setCreateDate(new Date());
        order.setPassgerPhone(BaseApplication.getInstance().user.getPhone());
        order.setOrderTip(String.valueOf((int) TIP));
        final Map<String, String> finished = new HashMap<>();
        BroadcastReceiver amounts = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OrderAmountResponse amount = (OrderAmountResponse) intent.getSerializableExtra("value");
                finished.put(amount.getOrderSerialNo(), amount.getPayAmount());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(amounts, new IntentFilter("response_amount"));
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(OrderPreStatusActivity.class, new Intent(app, OrderPreStatusActivity.class).putExtra("order", order)).setup();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent statusIntent = shadowOf(app).getNextStartedActivity();
        until(() -> finished.containsKey(statusIntent.getStringExtra("orderserno")));
        meterFare = Double.parseDouble(finished.get(statusIntent.getStringExtra("orderserno")));
        LocalBroadcastManager.getInstance(app).unregisterReceiver(amounts);
        Activity status = open(statusIntent);
        until(() -> status.findViewById(R.id.order_status_finish_paynow).isShown());
        return status;
    }

    private Activity openWallet() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.title_left).performClick(); // opens the drawer (its slide is not drawn here)
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.indexmenu_wallect).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserWallectActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Confirms the pay screen's commit; returns the activity the payment then starts, or null when it starts none. */
    private Intent commit(Activity pay) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.pay_main_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_custome_ok).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == toasts
                && !pay.isFinishing()) {
            AppLauncher.run(100);
        }
        AppLauncher.run(300);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent clickForActivity(Activity activity, int id) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        shown(activity, id).performClick();
        AppLauncher.run(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppLauncher.run(300);
        return activity;
    }

    /** Hands a finished activity's result to the one that started it, as Android does. */
    private void returnResult(Activity caller, Intent started, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppLauncher.run(300);
    }

    private static String serialOf(Activity status) {
        return status.getIntent().getStringExtra("orderserno");
    }

    /** Waits until the screen's waiting dialog (shown while it loads) has closed. */
    private static void untilNoWaitingDialog() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Polls (letting the app run) until the condition holds; fails after 30 s. */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppLauncher.run(100);
        }
    }

    /** The shown view with this id (fragments left below on a stack keep theirs, hidden). */
    private static View shown(Activity activity, int id) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, all);
        for (View v : all) if (v.isShown()) return v;
        return null;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static String text(Activity activity, int id) {
        View v = shown(activity, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static double number(Activity activity, int id) {
        return Double.parseDouble(text(activity, id));
    }

    /** The texts of each row a shown list has laid out (those on the screen), joined by "|". */
    private static List<String> rows(Activity activity, int listId) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) shown(activity, listId);
        if (list == null) return rows;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** How many rows a shown list holds. */
    private static int count(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) shown(activity, listId);
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void chooseRow(Activity activity, int listId, int row) throws Exception {
        ((RecyclerView) shown(activity, listId)).getChildAt(row).performClick();
        AppLauncher.run(300);
    }
}
