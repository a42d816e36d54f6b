/*
 * Robolectric tests that drive the passenger app's post-ride, wallet, points and older order
 * screens end to end by clicking views and polling with until and untilToast for the server's
 * answers. Most tests sign in through the OlderAccountTest helpers, start the location service so
 * the order socket connects, place an order, and wait for the fare screen. Screens opened for a
 * result are chained by hand: requested takes the pending request from the screen that asked, and
 * returnTo feeds the finished screen's result back to it. Static state spans tests, namely the
 * socket manager on ServiceBdLocation and the AliPay paid flag, so both are reset around every
 * test.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.android.app.sdk.AliPay;
import com.elnevan.android.socket.RenrenSocket;
import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.entity.Car;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.entity.TaxiOrder;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.util.Base64;

import static com.elnevan.android.taxi.passenger.activity.OlderAccountTest.click;
import static com.elnevan.android.taxi.passenger.activity.OlderAccountTest.text;
import static com.elnevan.android.taxi.passenger.activity.OlderAccountTest.until;
import static com.elnevan.android.taxi.passenger.activity.OlderAccountTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's jobs after a ride, from the screens the app opens them from, against the stand-in server:
 * paying (coupon, wallet, Alipay), rating, complaints, the driver's profile, the wallet and the points store, history,
 * favourite drivers, statistics and the older order screens. Each test has its own account (139 0909 01xx).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderWalletTest {

    /**
     * The cast assumes the test application is MyApp, which holds the current passenger, taxi
     * order and nearby cars that the tests read and change; any other application class fails here
     * with a ClassCastException.
     */
    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs before every test, so startLocationService always waits for a manager and socket
     * created in the current test and not one left over from the previous one.
     */
    @Before
    public void newProcess() {
        ServiceBdLocation.socketThreadManager = null;   // a new process has no socket manager of an earlier test's application
    }

    @After
    public void unpaidAndDisconnected() {
        // AliPay is reset to unpaid after every test, including one that failed while the flag was
        // set, so the next test's Alipay payments start out unpaid again.
        AliPay.setPaid(false);
        // The manager is still null here when a test never started the location service, because
        // newProcess cleared it; otherwise stopping it keeps the old socket from answering into
        // the next test.
        if (ServiceBdLocation.socketThreadManager != null) ServiceBdLocation.socketThreadManager.stop();
    }

    /** The host's part once the app asked for its location service: creates it, which connects the order socket. */
    static void startLocationService() throws Exception {
        // create() runs the service's onCreate; the wait then holds until both the manager and its
        // socket exist, because placeOrder writes to that socket.
        Robolectric.buildService(ServiceBdLocation.class).create();
        until(() -> ServiceBdLocation.getSocketThreadManager() != null && ServiceBdLocation.getSocketThreadManager().getSocket() != null);
    }

    /** Places an order the way EndPlaceActivity.submitOrder does, from the civic centre to the convention centre. */
    static void placeOrder() throws Exception {
        // The app's current TaxiOrder is changed in place, so any screen that later reads
        // getCurTaxiOrder sees these addresses and coordinates, which are kept as strings.
        TaxiOrder order = app().getCurTaxiOrder();
        order.setStartAddr("福田区福中三路市民中心");
        order.setStartLat("22.548554");
        order.setStartLng("114.065944");
        order.setEndAddr("会展中心");
        order.setEndLat("22.531200");
        order.setEndLng("114.057900");
        // Needs the socket that startLocationService connected; calling this before that service
        // exists would dereference a null manager.
        RenrenSocket.uploadOrder(ServiceBdLocation.getSocketThreadManager().getSocket(), order, app().getCurPassenger(), "00", app());
    }

    /** The merchant's Alipay key, a run-time setting of the pay screen: a key of this run. */
    @BeforeClass
    public static void merchantKey() throws Exception {
        // A new 1024-bit RSA pair is made once per class run, before any test. Only the private
        // key is kept, as the Base64 of its encoded bytes, in the system property the pay screen
        // reads at run time.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        System.setProperty("alipay.rsa.private", Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded()));
    }

    /** Signs in, and lets a ride from the home screen end: the app opens the fare screen. */
    static WaitPayOrder finishedRide(String phone) throws Exception {
        // The order of steps matters: sign in, connect the socket, open the home screen, and only
        // then place the order, so the app is listening when the server moves the ride along.
        OlderAccountTest.signIn(phone);
        startLocationService();
        OlderAccountTest.home();
        placeOrder();
        until(() -> {   // the order screens the app shows on the way (OlderOrderTest follows them)
            Intent i = shadowOf((Application) app()).peekNextStartedActivity();
            // Each poll drains one started screen that is not the fare screen and answers true
            // only when the fare screen is next. That intent is peeked and left queued so that
            // next() can take it. Example: a queue of two order screens followed by the fare
            // screen gives false, false, then true.
            if (i == null || i.getComponent().getClassName().equals(WaitPayOrder.class.getName())) return i != null;
            shadowOf((Application) app()).getNextStartedActivity();
            return false;
        });
        WaitPayOrder wait = OlderAccountTest.next(WaitPayOrder.class);
        // The fare screen is returned only once its title reads finished and a fare has loaded, so
        // callers can read priceTv at once.
        until(() -> "已完成".equals(text(wait, R.id.title)) && text(wait, R.id.priceTv).length() > 0);
        return wait;
    }

    /** The screen started last for a result, with its request code. */
    static ShadowActivity.IntentForResult requested(Activity from) {
        // Pops the next request from the screen's own queue of for-result starts, so each call
        // returns a different request; call it once per start and keep what it returns.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result to the screen that asked for it. */
    static void returnTo(Activity requester, ShadowActivity.IntentForResult request, Activity finished) {
        // Fails unless the finished screen called finish(); its result code and intent are then
        // delivered with the original request code, just as the platform would on return.
        assertTrue(finished.isFinishing());
        shadowOf(requester).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void payFinishedRideWithCouponAfterAlipayAnswersUnpaidAndTheWalletIsToppedUp() throws Exception {
        WaitPayOrder wait = finishedRide("13909090101");
        String fare = text(wait, R.id.priceTv);
        click(wait, R.id.btnPay);
        ShadowActivity.IntentForResult payRequest = requested(wait);
        WallectPayWayActivity pay = OlderAccountTest.next(WallectPayWayActivity.class);
        until(() -> "5.00".equals(text(pay, R.id.couponsPriceTv)));   // the best coupon is taken off
        // The expected amount is the fare less the 5.00 coupon, kept to two decimals; for example,
        // a fare of 23.00 gives a due of 18.00, which is compared as text.
        String due = String.format("%.2f", Double.parseDouble(fare) - 5);
        assertEquals(due, text(pay, R.id.payPriceText));

        // A new account's wallet is empty, so choosing it is refused with the insufficient-balance
        // toast before Alipay is tried.
        click(pay, R.id.walletPayLayout);
        click(pay, R.id.nextBtn);
        untilToast("钱包余额不足，请使用其他支付。");
        click(pay, R.id.alipayLayout);
        click(pay, R.id.nextBtn);
        untilToast("用户中途取消");   // the billing stand-in answers unpaid
        assertFalse(pay.isFinishing());

        // top the wallet up from the side menu: wallet, recharge 30 by Alipay, which this time is paid
        HomeActivity home = OlderAccountTest.home();
        click(home, R.id.accountLayout);
        MyAcountWalletActivity account = OlderAccountTest.next(MyAcountWalletActivity.class);
        click(account, R.id.walletLayout);
        WalletActivity wallet = OlderAccountTest.next(WalletActivity.class);
        click(wallet, R.id.price30Btn);
        click(wallet, R.id.rechargeBtn);
        ShadowActivity.IntentForResult rechargeRequest = requested(wallet);
        WallectPayWayActivity recharge = OlderAccountTest.next(WallectPayWayActivity.class);
        // The paid flag is raised only around the recharge click and lowered right after, so the
        // pay screen still open from before keeps getting unpaid answers from Alipay.
        AliPay.setPaid(true);
        click(recharge, R.id.nextBtn);
        until(() -> recharge.isFinishing());
        AliPay.setPaid(false);
        returnTo(wallet, rechargeRequest, recharge);
        until(() -> "30.00".equals(text(wallet, R.id.balanceText)));

        // back on the pay screen: the wallet pays what the coupon leaves
        OlderAccountTest.until(() -> app().getCurPassenger().getRMBMoney().equals("30.00"));
        click(pay, R.id.walletPayLayout);
        click(pay, R.id.nextBtn);
        // The wallet payment goes to the server first; the result screen is looked for only after
        // something has been started.
        until(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult resultRequest = requested(pay);
        PayResultActivity result = OlderAccountTest.next(PayResultActivity.class);
        untilToast("支付成功。");
        until(() -> result.isFinishing());   // closes itself after 3 s
        returnTo(pay, resultRequest, result);
        assertTrue(pay.isFinishing());
        assertEquals("success", shadowOf(pay).getResultIntent().getStringExtra("payResult"));
        // The pay screen's success result, handed back to the fare screen, makes the fare screen
        // reload and hide its pay button.
        returnTo(wait, payRequest, pay);
        until(() -> wait.findViewById(R.id.btnPay).getVisibility() == View.GONE);   // reloaded: paid
        // The balance left is the top-up less the amount due; for example, 30 minus 18.00 leaves
        // 12.00, formatted the same way as the passenger's balance.
        until(() -> String.format("%.2f", 30 - Double.parseDouble(due)).equals(app().getCurPassenger().getRMBMoney()));
    }

    @Test
    public void rateOnceComplainAndSeeTheDriverOfAFinishedRide() throws Exception {
        WaitPayOrder wait = finishedRide("13909090102");
        String driver = text(wait, R.id.driverNameTv);
        click(wait, R.id.driverNameTv);
        DriverInfoActivity info = OlderAccountTest.next(DriverInfoActivity.class);
        // The driver's profile is judged correct when its title is the driver name and its plate
        // matches the one on the fare screen.
        until(() -> driver.equals(text(info, R.id.title)));
        assertEquals(text(wait, R.id.carCodeTv), text(info, R.id.carCodeTv));

        click(wait, R.id.commentBtn);
        ShadowActivity.IntentForResult rateRequest = requested(wait);
        EvaluationAddActivity rate = OlderAccountTest.next(EvaluationAddActivity.class);
        click(rate, R.id.goodLayout);
        OlderAccountTest.type(rate, R.id.contentsTv, "师傅很准时");
        click(rate, R.id.submitBtn);
        untilToast("评价成功。");
        returnTo(wait, rateRequest, rate);
        until(() -> !wait.findViewById(R.id.commentBtn).isEnabled());   // reloaded: rated
        // A second rating screen built from the same request intent sends the same order again,
        // and the server refuses the repeat rating.
        EvaluationAddActivity again = Robolectric.buildActivity(EvaluationAddActivity.class, rateRequest.intent).setup().get();
        click(again, R.id.submitBtn);
        untilToast("已评价，不能重复评价。");

        click(wait, R.id.complainBtn);
        ComplaintActivity complaint = OlderAccountTest.next(ComplaintActivity.class);
        AppLauncher.run(500);
        OlderAccountTest.type(complaint, R.id.editText1, "绕路了");
        click(complaint, R.id.submitBtn);
        untilToast("投诉完成。");
        until(() -> ((ListView) complaint.findViewById(R.id.listView2)).getCount() > 0);

        // the rating earned 1000 jindou: a gift of 300 is exchanged in the points store
        until(() -> "1000".equals(app().getCurPassenger().getCredits()));
        MaterialListActivity store = pointsStore();
        MaterialDetailActivity gift = giftDetail(store, 0);
        click(gift, R.id.duihuanLayout);
        ShadowActivity.IntentForResult exchangeRequest = requested(gift);
        ExchangeCreditActivity exchange = OlderAccountTest.next(ExchangeCreditActivity.class);
        OlderAccountTest.type(exchange, R.id.receiverEdit, "周先生");
        ((TextView) exchange.findViewById(R.id.receiverEdit)).onEditorAction(EditorInfo.IME_ACTION_NEXT);   // the keyboard's next key
        OlderAccountTest.type(exchange, R.id.mobileEdit, "13909090102");
        click(exchange, R.id.duihuanLayout);
        // With the receiver and phone filled in but no address, the exchange is refused with the
        // address prompt and nothing is sent.
        untilToast("请输入收件地址");
        OlderAccountTest.type(exchange, R.id.addressEdit, "深圳市福田区福中三路1号");
        click(exchange, R.id.duihuanLayout);
        untilToast("金豆兑换成功！");
        until(() -> exchange.isFinishing());
        returnTo(gift, exchangeRequest, exchange);
        until(() -> "700".equals(app().getCurPassenger().getCredits()));
        click(store, R.id.jindouHistoryLayout);
        JindouHistoryList history = OlderAccountTest.next(JindouHistoryList.class);
        // The history shows at least two entries once the adapter is set: the credit from the
        // rating and the cost of the gift.
        until(() -> ((ListView) history.findViewById(R.id.listview)).getAdapter() != null
                && ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount() >= 2);   // +1000 rating, -300 gift
    }

    /** The side menu's account entry, then its jindou row: the points store with its gifts loaded. */
    static MaterialListActivity pointsStore() throws Exception {
        // Opens the account screen from the side menu and then its jindou row, and waits until at
        // least three gifts are listed, since callers open the gift at row 0.
        HomeActivity home = OlderAccountTest.home();
        click(home, R.id.accountLayout);
        MyAcountWalletActivity account = OlderAccountTest.next(MyAcountWalletActivity.class);
        click(account, R.id.kingDouLayout);
        MaterialListActivity store = OlderAccountTest.next(MaterialListActivity.class);
        until(() -> ((ListView) store.findViewById(R.id.listview)).getCount() >= 3);
        return store;
    }

    static MaterialDetailActivity giftDetail(MaterialListActivity store, int position) throws Exception {
        ListView list = (ListView) store.findViewById(R.id.listview);
        // The row is built from the adapter, not taken from a laid-out child, and its detail
        // layout is clicked; that click opens the gift detail screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.materialDetailLayout).performClick();
        MaterialDetailActivity gift = OlderAccountTest.next(MaterialDetailActivity.class);
        // The detail is returned only once its text mentions jindou, that is, once the gift's
        // price has loaded.
        until(() -> text(gift, R.id.detailTxt).contains("金豆"));
        return gift;
    }

    @Test
    public void walletCouponsAndPointsScreensOfANewAccount() throws Exception {
        OlderAccountTest.signIn("13909090103");
        HomeActivity home = OlderAccountTest.home();
        click(home, R.id.accountLayout);
        MyAcountWalletActivity account = OlderAccountTest.next(MyAcountWalletActivity.class);
        // A new account starts with two coupons and no jindou, as the account screen shows once it
        // has loaded.
        until(() -> "2".equals(text(account, R.id.ticketNumTv)));
        assertEquals("0", text(account, R.id.kingDouNumTv));

        click(account, R.id.walletLayout);
        WalletActivity wallet = OlderAccountTest.next(WalletActivity.class);
        // The upper limit excludes 1000 itself; the recharge test further down shows that 999.5 is
        // let through.
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "1000");
        click(wallet, R.id.rechargeBtn);
        untilToast("金额不能大于1000");
        click(wallet, R.id.chongzhiRecord);
        ChongzhiRecordListActivity records = OlderAccountTest.next(ChongzhiRecordListActivity.class);
        // The empty-state layout becomes visible because the account has no recharges yet.
        until(() -> records.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);   // nothing recharged yet
        click(wallet, R.id.balanceLayout);
        BalanceIntroductionsActivity help = OlderAccountTest.next(BalanceIntroductionsActivity.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl().contains("balance_introductions"));

        click(account, R.id.ticketLayout);
        TicketListActivity tickets = OlderAccountTest.next(TicketListActivity.class);
        until(() -> ((ListView) tickets.findViewById(R.id.listview)).getCount() >= 2);

        MaterialListActivity store = pointsStore();
        MaterialDetailActivity gift = giftDetail(store, 0);
        // The 300-jindou gift cannot be exchanged with none earned, so a dialog shows and no
        // exchange screen is started.
        click(gift, R.id.duihuanLayout);   // 300 jindou, none earned yet
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf((Application) app()).peekNextStartedActivity());
        click(store, R.id.jindouInfoLayout);
        KingtouInfoListActivity how = OlderAccountTest.next(KingtouInfoListActivity.class);
        until(() -> ((ListView) how.findViewById(R.id.listview)).getCount() > 0);
        click(store, R.id.jindouHistoryLayout);
        JindouHistoryList history = OlderAccountTest.next(JindouHistoryList.class);
        until(() -> history.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyFavouriteDriverAndStatistics() throws Exception {
        WaitPayOrder wait = finishedRide("13909090104");
        String driver = text(wait, R.id.driverNameTv);
        HomeActivity home = OlderAccountTest.home();
        click(home, R.id.useRecordLayout);
        MyOrderHistoryListActivity history = OlderAccountTest.next(MyOrderHistoryListActivity.class);
        // The history list sits inside the PullDownListView's mListView, and header rows come
        // first, so the first order is at index getHeaderViewsCount().
        ListView orders = ((PullDownListView) history.findViewById(R.id.listView)).mListView;
        until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > orders.getHeaderViewsCount());
        View row = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        assertEquals(driver, ((TextView) row.findViewById(R.id.driverNameTxt)).getText().toString());
        row.findViewById(R.id.collectLayout).performClick();   // the star: a favourite driver
        // The favourite is checked on the server through favouriteOf, which returns an empty
        // string until the driver is listed.
        until(() -> !favouriteOf().isEmpty());
        // Clicking the order row opens its fare screen again, because the order is finished.
        orders.performItemClick(row, orders.getHeaderViewsCount(), 0);   // a finished order opens its fare screen
        OlderAccountTest.next(WaitPayOrder.class);
        // The row count is taken before the list reloads on resume and compared after the loading
        // dialog closes, so a reload that adds rows to the old ones fails the test.
        int rows = orders.getAdapter().getCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);   // back from the fare screen: loaded again
        Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> !loading.isShowing());
        assertEquals(rows, orders.getAdapter().getCount());

        click(home, R.id.collectLayout);
        ActivityCollectList favourites = OlderAccountTest.next(ActivityCollectList.class);
        ListView drivers = (ListView) favourites.findViewById(R.id.listview);
        until(() -> drivers.getCount() > 0);
        View fav = drivers.getAdapter().getView(0, null, drivers);
        assertEquals(driver, ((TextView) fav.findViewById(R.id.nicknameText)).getText().toString());
        // Cancelling a favourite asks for confirmation; the positive button confirms, and the list
        // then falls back to its empty-state layout.
        fav.findViewById(R.id.cancelCollectLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> favourites.findViewById(R.id.nonContentLayout).getVisibility() == View.VISIBLE);

        // The records screen is built directly, and its statistics row should list the trip this
        // test just took.
        MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        click(records, R.id.statisticsLayout);
        Activitycarstatistics statistics = OlderAccountTest.next(Activitycarstatistics.class);
        until(() -> ((ListView) statistics.findViewById(R.id.listview)).getCount() > 0);   // this month's trip
        click(records, R.id.myHistoryOrderLayout);
        OlderAccountTest.next(MyOrderHistoryListActivity.class);
    }

    /** All the texts a screen shows, joined. */
    static String shown(Activity a) {
        return shownIn(a.getWindow().getDecorView());
    }

    static String shownIn(View v) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(v, texts);
        return String.join(" | ", texts);
    }

    static void collect(View v, java.util.List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, and empty texts
        // are left out. For example, a TextView with A, a hidden group holding B, and a TextView
        // with C give "A | C", collected in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void olderOrderDetailScreensOfAFinishedRide() throws Exception {
        WaitPayOrder wait = finishedRide("13909090105");
        String plate = text(wait, R.id.carCodeTv);
        click(wait, R.id.commentBtn);
        // The fare screen passes the order to the rating screen as a serializable extra; the test
        // takes that order and opens each older detail screen with it directly.
        Order order = (Order) requested(wait).intent.getSerializableExtra("orderDetail");   // the order the fare screen hands its detail screens
        Intent withOrder = new Intent().putExtra("orderDetail", order);

        ActivitycarDetails details = Robolectric.buildActivity(ActivitycarDetails.class, withOrder).setup().get();
        until(() -> shown(details).contains(plate));
        click(details, R.id.collectLayout);   // favourite driver
        // The detail screen's favourite button is checked against the server: the driver listed
        // there must be this order's driver.
        until(() -> order.getDriversID().equals(favouriteOf()));
        click(details, R.id.feescaleText);
        Activitycharge fares = OlderAccountTest.next(Activitycharge.class);
        until(() -> shown(fares).contains("起步价"));

        StatusFinishOrder finished = Robolectric.buildActivity(StatusFinishOrder.class, withOrder).setup().get();
        until(() -> shown(finished).contains(plate) && shown(finished).contains("会展中心"));

        Activityqxorder cancelled = Robolectric.buildActivity(Activityqxorder.class, withOrder).setup().get();
        until(() -> shown(cancelled).contains(order.getDriverName()));
        // On the cancelled-order screen this row opens the complaint screen.
        click(cancelled, R.id.layout11);
        OlderAccountTest.next(ComplaintActivity.class);

        StatusNoFinishOrder running = Robolectric.buildActivity(StatusNoFinishOrder.class, withOrder).setup().get();
        until(() -> shown(running).contains(plate) && shown(running).contains("完成订单"));

        Activityorder local = Robolectric.buildActivity(Activityorder.class, withOrder).setup().get();
        assertEquals(order.getDriverName(), text(local, R.id.nameText));
        assertEquals(plate, text(local, R.id.carNumText));

        BackgroudToBeforeActivity back = Robolectric.buildActivity(BackgroudToBeforeActivity.class).setup().get();
        click(back, R.id.iseeLayout);
        // The dismiss button returns RESULT_OK to whatever started the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());

        DriverResponseOrderActivity response = Robolectric.buildActivity(DriverResponseOrderActivity.class).setup().get();
        click(response, R.id.cancelLayout);
        assertTrue(response.isFinishing());
        AppointReserveCallOrderActivity appoint = Robolectric.buildActivity(AppointReserveCallOrderActivity.class).setup().get();
        click(appoint, R.id.cancelPointCarLayout);
        assertTrue(appoint.isFinishing());
    }

    @Test
    public void inCarScreenOfARestartedAppWaitsForItsFirstFix() throws Exception {
        // Only signing in happens here, so no screen has located the passenger; the in-car screen
        // cannot load and shows its failure toast.
        OlderAccountTest.signIn("13909090108");   // no home screen has located the passenger in this process
        // The order carries only an id, a plate and a service level, which is enough for the
        // screen to start.
        Order order = new Order(new org.json.JSONObject().put("OrderID", "1").put("CarNum", "粤B12345").put("ServiceLevel", "0"));
        Robolectric.buildActivity(GetOnOrder.class, new Intent().putExtra("orderDetail", order)).setup();
        untilToast("加载数据失败，请稍候再试！");
    }

    /** The favourite driver of the signed-in account, as the server lists it (User/DriversList). */
    static String favouriteOf() throws Exception {
        // Reads the favourite-driver list for the signed-in passenger's id straight from the
        // server, apart from any screen.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.taxi-service.example:8061/BKingAPI.ashx?module=User&action=DriversList&userID="
                + app().getCurPassenger().getId()).openConnection();
        try (java.util.Scanner sc = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token. The regex
            // takes the first quoted run of digits after DriversID.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"DriversID\":\"(\\d+)\"").matcher(sc.useDelimiter("\\A").next());
            // An empty string means no favourite yet, which the polls at the callers treat as not
            // done.
            return m.find() ? m.group(1) : "";
        }
    }

    @Test
    public void aNearbyCarIsPointedAtForAnOrder() throws Exception {
        OlderAccountTest.signIn("13909090106");
        HomeActivity home = OlderAccountTest.home();
        // The home screen loads the nearby cars into the app; the card for the first of them is
        // then built directly with that car as its extra.
        until(() -> app().getCurCarList() != null && !app().getCurCarList().isEmpty());   // the cars around, on the map
        Car car = app().getCurCarList().get(0);
        PointCarActivity card = Robolectric.buildActivity(PointCarActivity.class, new Intent().putExtra("car", car)).setup().get();
        assertEquals(car.getCarNo(), text(card, R.id.carCodeTv));
        click(card, R.id.pointCarLayout);
        assertTrue(card.isFinishing());
        // The card's result is delivered to home with request code 902, and home answers by
        // starting the destination screen with the car's plate as carCode.
        shadowOf(home).callOnActivityResult(902, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Intent endPlace = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(EndPlaceActivity.class.getName(), endPlace.getComponent().getClassName());
        assertEquals(car.getCarNo(), endPlace.getStringExtra("carCode"));
    }

    @Test
    public void rechargeAmountsAreCheckedBeforeThePayScreen() throws Exception {
        OlderAccountTest.signIn("13909090107");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "");
        // Each bad amount is refused with its own message: empty, more than two decimals,
        // negative, and zero. None of them starts the pay screen, as the check after them
        // confirms.
        OlderAccountTest.refused(wallet, R.id.rechargeBtn, "选择充值金额。");
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "12.345");
        OlderAccountTest.refused(wallet, R.id.rechargeBtn, "金额输入有误。");
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "-5");
        OlderAccountTest.refused(wallet, R.id.rechargeBtn, "金额输入有误。");
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "0");
        OlderAccountTest.refused(wallet, R.id.rechargeBtn, "请输入正确的充值金额");
        assertNull(shadowOf((Application) app()).peekNextStartedActivity());
        OlderAccountTest.type(wallet, R.id.otherPriceEdit, "999.5");
        click(wallet, R.id.rechargeBtn);
        WallectPayWayActivity pay = OlderAccountTest.next(WallectPayWayActivity.class);
        // The accepted amount reaches the pay screen as typed, 999.5 and not 999.50, so no
        // formatting is applied on the way.
        assertEquals("999.5", text(pay, R.id.payPriceText));
        assertEquals(View.GONE, pay.findViewById(R.id.walletPayLayout).getVisibility());   // a recharge is not paid from the wallet
        // A recharge also hides the coupon row, so no coupon is taken off a top-up.
        assertEquals(View.GONE, pay.findViewById(R.id.couponLayout).getVisibility());
    }

    @Test
    public void localHistoryAndTheDemoRecordScreens() throws Exception {
        ActivityMyHistoryOrder local = Robolectric.buildActivity(ActivityMyHistoryOrder.class).setup().get();
        AppLauncher.run(1000);
        // The adapter is still null after the wait, which means the local history had nothing to
        // show.
        assertNull(((ListView) local.findViewById(R.id.listview)).getAdapter());   // nothing kept on the phone

        ActivityCarrecord records = Robolectric.buildActivity(ActivityCarrecord.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.listview);
        // The demo records list always has five fixed rows, so the test can pick rows by index
        // without a server.
        assertEquals(5, list.getAdapter().getCount());
        // Row 1 is an expired reservation: it only shows a toast and opens nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);   // expired: only a note
        AppLauncher.run(300);
        assertEquals("已过期", ShadowToast.getTextOfLatestToast());
        // Row 4 is a cancelled reservation, which opens its detail screen with the driver's name.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);   // cancelled: its detail
        Activitycancelreservation cancelled = OlderAccountTest.next(Activitycancelreservation.class);
        assertEquals("刘师傅", text(cancelled, R.id.textView3));
        // Going back finishes the detail screen and also starts the records list again, which the
        // next call checks.
        click(cancelled, R.id.backLayout);
        assertTrue(cancelled.isFinishing());
        OlderAccountTest.next(ActivityCarrecord.class);
    }
}
