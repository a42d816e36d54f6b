/*
 * End-to-end checks of the passenger app's ride flows: each test builds the screens under
 * Robolectric, clicks and types as a user would, and plays the host's part by opening each started
 * activity and delivering its result back to the caller. The tests talk to a live server over the
 * network, so every check polls through waitFor, which keeps running the main looper and the app's
 * background threads until a condition holds or a time limit passes. The open, click,
 * startedForResult and result helpers share the static field last, the activity opened most
 * recently. Each test begins and ends by resetting the app's singletons, so no state carries over
 * from another test except what the server keeps.
 */
package com.elnevan.android.taxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.UserEngine;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.entity.Order;
import com.elnevan.android.taxi.passenger.ui.activity.AppShowHtmlActivity;
import com.elnevan.android.taxi.passenger.ui.activity.DriverComplaintActivity;
import com.elnevan.android.taxi.passenger.ui.activity.DriverEvaluationActivity;
import com.elnevan.android.taxi.passenger.ui.activity.DriverInfoActivity;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderCancleReasonActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderHistoryActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderPreStatusActivity;
import com.elnevan.android.taxi.passenger.ui.activity.OrderStatusActivity;
import com.elnevan.android.taxi.passenger.ui.activity.PlaceChooseActivity;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ride jobs of the newer generation, each through its screens as the app joins them, against the stand-in
 * server (its driver takes each order a few steps later). Logged in as the preloaded passenger.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerRideTest {

    /** Each test is a new process: the app's singletons start again with the test's application, not the last one's. */
    @After
    public void newProcess() throws Exception {
        AppLauncher.newProcess();
    }

    /**
     * Resets first as well, because Robolectric keeps static fields between tests, so even the
     * class's first test could otherwise find singletons left from an earlier run in the same JVM.
     */
    @Before
    public void logIn() throws Exception {
        newProcess();
        // Gives each service connection the app has registered the binder of a newly created
        // MainService, which the login and the control connection below depend on.
        AppLauncher.bindServices();
        new UserEngine().login("13800000001", "123456");
        // The heartbeat is sent only once a user is set, because && stops early. Each poll after
        // that sends another heartbeat, until one goes through and returns true.
        waitFor("login and the control connection", 20000, () -> BaseApplication.getInstance().user != null
                && EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()));
    }

    // ---- the jobs

    @Test
    public void homeShowsPickupAndNearbyCarsAndRelocates() throws Exception {
        // With GPS disabled on the shadow LocationManager, Home asks whether to turn GPS on, and
        // the next lines answer that dialog.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        System.setProperty("stub.location", "22.547216,114.065622"); // the phone is at 市民中心
        // The property is cleared in finally, so later tests in the same JVM never see this
        // location, even when an assertion fails.
        try {
            HomeActivity home = home();
            Dialog gps = ShadowDialog.getLatestDialog();
            assertTrue(text(gps.getWindow().getDecorView()).contains(home.getString(R.string.shifoukaiqigps)));
            gps.findViewById(R.id.dlg_custome_ok).performClick();
            // The dialog's OK button is expected to open the system location settings screen,
            // which is checked here only by its intent action.
            assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
            waitFor("the pickup at the phone", 8000, () -> text(home, R.id.indexcall_mapshow_loc).equals("福田区福中三路市民中心"));
            waitFor("the nearby taxis as markers", 8000, () -> markers(home, R.id.indexcall_mapshow_map).size() > 0);
            // the user drags the map about 150 m south: the pickup follows the map; relocate brings it back to the phone
            drag(home.findViewById(R.id.indexcall_mapshow_map), -2200);
            waitFor("a pickup where the map was dragged", 5000, () -> text(home, R.id.indexcall_mapshow_loc).equals("福田区福中三路"));
            home.findViewById(R.id.indexcall_mapshow_location).performClick();
            waitFor("the pickup back at the phone", 5000, () -> text(home, R.id.indexcall_mapshow_loc).equals("福田区福中三路市民中心"));
        } finally {
            System.clearProperty("stub.location");
        }
    }

    @Test
    public void placesOfferSuggestionsNearbyPlacesHistoryAndSlots() throws Exception {
        HomeActivity home = home();
        pick(home, R.id.order_details_end, "莲花山");
        assertEquals("莲花山公园", text(home, R.id.order_details_end_desc));
        // the pickup row opens on the places around the pickup point
        Request start = click(home, R.id.order_details_start);
        PlaceChooseActivity place = open(start.intent);
        waitFor("places around the pickup", 3000, () -> rows(place, R.id.place_choose_list, R.id.item_place_name).contains("市民中心"));
        place.findViewById(R.id.title_left).performClick();
        // an empty home slot is filled through a nested chooser, which opens on the history
        Request end = click(home, R.id.order_details_end);
        PlaceChooseActivity chooser = open(end.intent);
        // Clicking an empty slot starts a chooser from inside the chooser, so two results have to
        // be delivered: nested to chooser, then chooser to home.
        Request slot = click(chooser, R.id.addr_used_home);
        PlaceChooseActivity nested = open(slot.intent);
        waitFor("the history", 3000, () -> rows(nested, R.id.place_choose_list, R.id.item_place_name).contains("莲花山公园"));
        type(nested, "会展");
        clickRow(nested, R.id.place_choose_list, 0);
        // The nested chooser finished when its row was clicked, so result can assert isFinishing
        // and pass its result code and intent back to the outer chooser.
        result(chooser, slot, nested);
        assertEquals("会展中心", text(chooser, R.id.addr_used_home_desc));
        // the filled slot is taken at once, and kept for the next time
        chooser.findViewById(R.id.addr_used_home).performClick();
        result(home, end, chooser);
        assertEquals("会展中心", text(home, R.id.order_details_end_desc));
        // A new chooser shows the home slot filled, so the value was kept past the activity that
        // set it.
        PlaceChooseActivity later = open(click(home, R.id.order_details_end).intent);
        assertEquals("会展中心", text(later, R.id.addr_used_home_desc));
    }

    @Test
    public void orderOptionsGoIntoTheOrderAndCallingNeedsDestinationAndCarClass() throws Exception {
        HomeActivity home = home();
        // Before a destination is picked, the call button stays GONE.
        assertEquals(View.GONE, home.findViewById(R.id.carcall_call).getVisibility()); // no destination, no call
        bookTomorrow(home);
        // for someone else's phone
        Request request = click(home, R.id.order_details_account);
        Activity account = open(request.intent);
        ((EditText) account.findViewById(R.id.choose_account_phone)).setText("13700001234");
        account.findViewById(R.id.choose_account_ok).performClick();
        result(home, request, account);
        // Only the last five digits of the number are expected on the row, so 13700001234 shows as
        // 01234.
        assertEquals("01234", text(home, R.id.order_details_account_desc));
        // a tip of 2 yuan
        request = click(home, R.id.order_details_tip);
        Activity tip = open(request.intent);
        // Two item heights up moves the wheel two items. The assertion below expects this to give
        // a tip of 2.
        drag(tip.findViewById(R.id.choose_tip_wheel), -2 * wheelItem(tip));
        tip.findViewById(R.id.choose_tip_ok).performClick();
        result(home, request, tip);
        assertEquals("2元", text(home, R.id.order_details_tip_desc));
        // a special car with no car class is refused
        home.findViewById(R.id.channel_specar).performClick();
        pick(home, R.id.order_details_end, "会展中心");
        home.findViewById(R.id.channel_specar_soft).performClick();
        // With no car class selected, the call must be refused with a toast and start no activity.
        // The next click, after business is chosen, starts the dispatch screen.
        home.findViewById(R.id.carcall_call).performClick();
        assertEquals(home.getString(R.string.qingxuanzhongcheliangleixing), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.channel_specar_business).performClick();
        home.findViewById(R.id.carcall_call).performClick();
        // The Order passed to the dispatch screen carries every option chosen above, which is why
        // this test checks it field by field.
        Order order = (Order) started().getSerializableExtra(OrderPreStatusActivity.EXTRACT_ORDER);
        assertEquals(Constants.CARTYPE_SPECAR, order.getOrderCarType());
        assertEquals(Constants.CARTYPE_SPECAR_BUSINESS, order.getCarType());
        assertEquals("13700001234", order.getPassgerPhone());
        assertEquals("2", order.getOrderTip());
        // Passing the booking date as the assertion message shows its actual value whenever it is
        // not twelve digits.
        assertTrue(order.getBookDate(), order.getBookDate().matches("\\d{12}"));
    }

    @Test
    public void specialCarChosenAgainOrdersTheCarClassStillChecked() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.channel_specar).performClick();
        // No car class is clicked in this test. After switching from special car to taxi and back,
        // the order is expected to carry the soft class as the one still checked.
        home.findViewById(R.id.channel_taxi).performClick();
        home.findViewById(R.id.channel_specar).performClick();
        pick(home, R.id.order_details_end, "会展中心");
        home.findViewById(R.id.carcall_call).performClick();
        Order order = (Order) started().getSerializableExtra(OrderPreStatusActivity.EXTRACT_ORDER);
        assertEquals(Constants.CARTYPE_SPECAR_SOFT, order.getCarType());
    }

    @Test
    public void specialCarFareIsEstimatedAndShownInItsPage() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.channel_specar).performClick();
        pick(home, R.id.order_details_end, "华强北");
        waitFor("the estimate", 5000, () -> home.findViewById(R.id.order_details_pay).getVisibility() == View.VISIBLE);
        // The estimate shown on Home is read before the page is opened, so the fetched page can be
        // compared against the same number.
        String price = text(home, R.id.order_details_pay_desc);
        home.findViewById(R.id.order_details_pay).performClick();
        Intent page = started();
        assertEquals(AppShowHtmlActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        open(page);
        // the page the app opens works out the same total for the same trip
        assertTrue(fetch(url), fetch(url).contains("<td align=\"right\">" + price + "元</td>"));
    }

    @Test
    public void taxiOrderGoesFromHomeThroughDispatchToHistory() throws Exception {
        HomeActivity home = home();
        pick(home, R.id.order_details_end, "会展中心");
        OrderPreStatusActivity pre = call(home);
        // This waits up to 20 seconds, because the next activity starts only once a driver accepts
        // the order.
        Intent accepted = started(20000);
        // the dispatch counts (8F02) and the filtering (8F03) came before the driver's accept (8F01)
        assertEquals(View.VISIBLE, pre.findViewById(R.id.order_pre_filter).getVisibility());
        assertTrue(Integer.parseInt(text(pre, R.id.order_filter_acceptnum)) > 0);
        assertTrue(pre.isFinishing());
        OrderStatusActivity status = open(accepted);
        // Recording starts before the ride goes on, so the title changes during the wait below are
        // caught in order.
        List<String> titles = titles(status);
        waitFor("the ride to finish", 30000, () -> status.findViewById(R.id.order_status_finish).getVisibility() == View.VISIBLE);
        // indexOf gives the first time each title appeared, so this checks that the pickup phase
        // came before the driving phase.
        assertTrue(titles.toString(), titles.indexOf(status.getString(R.string.jiejiazhong)) < titles.indexOf(status.getString(R.string.xingshizhong)));
        String driver = text(status, R.id.order_status_driver_name);
        // the driver's distance was shown while coming; the map ends with the trip's start and end
        assertTrue(text(status, R.id.order_status_drivercomming_desc).startsWith("司机"));
        assertTrue(markers(status, R.id.order_status_map).contains("22.53748,114.06518"));
        // calling the driver dials the driver's phone
        status.findViewById(R.id.order_status_call_driver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_custome_ok).performClick();
        // The call goes through a confirmation dialog. Its OK button must start a dial intent
        // whose tel: data begins with the driver's number prefix.
        assertTrue(started().getData().toString().startsWith("tel:139123400"));
        // the order heads the history, where it opens again
        OrderHistoryActivity history = history(home);
        String row = text(((RecyclerView) history.findViewById(R.id.order_history_list)).getChildAt(0));
        assertTrue(row, row.contains(driver) && row.contains("会展中心") && row.contains("未支付"));
        clickRow(history, R.id.order_history_list, 0);
        // A history row opens the same order as the status screen, matched by the order serial in
        // both intents.
        assertEquals(status.getIntent().getStringExtra("orderserno"), started().getStringExtra("orderserno"));
    }

    @Test
    public void specialCarOrderShowsLiveFareAndFareRulesAndFinishes() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.channel_specar).performClick();
        pick(home, R.id.order_details_end, "莲花山");
        call(home);
        OrderStatusActivity status = open(started(20000));
        List<String> titles = titles(status);
        status.findViewById(R.id.order_status_details_sfbz).performClick();
        // The fare-rules click starts a page whose url must carry the ride's latitude, which
        // begins with 22.5.
        assertTrue(started().getStringExtra("url").contains("/Web/CarRule.aspx?lat=22.5"));
        waitFor("the ride to finish", 30000, () -> status.findViewById(R.id.order_status_finish).getVisibility() == View.VISIBLE);
        assertTrue(titles.toString(), titles.indexOf(status.getString(R.string.jiejiazhong)) < titles.indexOf(status.getString(R.string.xingshizhong)));
        // the live fare (Z_Cost/GetCurrentdata) was shown while running
        assertTrue(text(status, R.id.order_status_running_costzs).length() > 0);
        assertTrue(text(status, R.id.order_status_finish_costdesc).startsWith("打车费用"));
        OrderHistoryActivity history = history(home);
        history.findViewById(R.id.order_histroy_rb_specar).performClick();
        // The tab switch reloads the list. listed waits until the new rows are laid out, so the
        // rows read next are not the old tab's views.
        waitFor("the special-car tab", 5000, () -> listed((RecyclerView) history.findViewById(R.id.order_history_list)));
        assertTrue(text(history).contains("莲花山公园"));
        // Turning the rows into a set checks that every listed row shows the special-car type and
        // nothing else.
        assertEquals(Collections.singleton(home.getString(R.string.yuezuche)), new HashSet<>(rows(history, R.id.order_history_list, R.id.order_history_item_cartype)));
    }

    @Test
    public void bookedOrderUnderWayIsOfferedWhenCallingAgainAndIsCancelledWithAReason() throws Exception {
        HomeActivity home = home();
        bookTomorrow(home); // its driver accepts now and sets off tomorrow
        pick(home, R.id.order_details_end, "莲花山");
        call(home);
        // The accepted order's status screen is started but not opened. Its serial is kept for
        // comparison with the screen offered on the second call.
        String serial = started(20000).getStringExtra("orderserno");
        home.findViewById(R.id.carcall_call).performClick();
        // A second call while an order is unfinished should bring up a dialog, and its OK button
        // should reopen that order's status screen.
        waitFor("the unfinished-order dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_custome_ok).performClick();
        Intent again = started();
        assertEquals(serial, again.getStringExtra("orderserno"));
        OrderStatusActivity status = open(again);
        waitFor("the booked order", 5000, () -> status.findViewById(R.id.order_status_details_bookcon).getVisibility() == View.VISIBLE);
        // backing out of the reasons keeps the order
        Request request = click(status, R.id.specar_orderstatus_comming_bt_cancle);
        OrderCancleReasonActivity back = open(request.intent);
        // The back arrow finishes the reasons screen without a reason, and once its result reaches
        // the status screen the order must stay in its driver-coming state.
        back.findViewById(R.id.title_left).performClick();
        result(status, request, back);
        AppLauncher.run(1000);
        assertEquals(View.VISIBLE, status.findViewById(R.id.order_status_drivercoming).getVisibility());
        request = click(status, R.id.specar_orderstatus_comming_bt_cancle);
        OrderCancleReasonActivity reason = open(request.intent);
        reason.findViewById(R.id.order_cancle_reason_3).performClick();
        reason.findViewById(R.id.order_cancle_ok).performClick();
        result(status, request, reason);
        // The title changes only when the server confirms the cancel, so the test waits on it
        // instead of asserting right away.
        waitFor("the order closed", 5000, () -> text(status, R.id.title).equals(status.getString(R.string.dingdanguanbi)));
        assertEquals(status.getString(R.string.chengkequxiao), text(status, R.id.order_status_closed_reason));
        String row = text(((RecyclerView) history(home).findViewById(R.id.order_history_list)).getChildAt(0));
        assertTrue(row, row.contains("莲花山公园") && row.contains("已取消"));
    }

    @Test
    public void noDriverNearbyThenResendAndCancel() throws Exception {
        HomeActivity home = home();
        pick(home, R.id.order_details_start, "大梅沙");
        pick(home, R.id.order_details_end, "深圳站");
        OrderPreStatusActivity pre = call(home);
        waitFor("no driver", 10000, () -> home.getString(R.string.meiyousijijiedan).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pre.getString(R.string.chongfadingdan), text(pre, R.id.order_dispatch_cancleorder));
        // After no driver is found, the same button reads as resend. Pressing it turns it back
        // into cancel.
        pre.findViewById(R.id.order_dispatch_cancleorder).performClick(); // resend: a new 8F00
        assertEquals(pre.getString(R.string.cancle_order), text(pre, R.id.order_dispatch_cancleorder));
        // cancelled (8F09) once the new order's serial is back, before its dispatch ends
        Field serial = OrderPreStatusActivity.class.getDeclaredField("orderserno");
        serial.setAccessible(true);
        waitFor("the new order's serial (9001 for 8F00)", 5000, () -> serial.get(pre) != null);
        pre.findViewById(R.id.order_dispatch_cancleorder).performClick();
        // Cancelling asks for confirmation, and the dispatch screen finishes only once the server
        // answers the cancel.
        pre.findViewById(R.id.confim_ok).performClick();
        waitFor("the cancel answered", 5000, pre::isFinishing);
    }

    @Test
    public void ratedDriverShowsTheReviewInTheDriverProfile() throws Exception {
        OrderStatusActivity status = finishedTaxiRide();
        Request request = click(status, R.id.order_status_finish_pj);
        DriverEvaluationActivity rate = open(request.intent);
        rate.findViewById(R.id.custome_evaluation_4).performClick();
        // The suffix keeps the review text apart from reviews left by earlier runs on the same
        // server. For example, a clock ending in ...04321 gives 4321, and one ending in ...00042
        // gives 42.
        String words = "准时礼貌" + System.currentTimeMillis() % 10000;
        ((EditText) rate.findViewById(R.id.evaluation_content)).setText(words);
        rate.findViewById(R.id.evaluation_commit).performClick();
        waitFor("the rating saved", 5000, rate::isFinishing);
        result(status, request, rate);
        assertEquals(words, text(status, R.id.order_status_finish_pjcontent_nr));
        // Once a rating is saved, the status screen shows its text and hides the rate button.
        assertEquals(View.GONE, status.findViewById(R.id.order_status_finish_pj).getVisibility());
        // the driver's profile lists the review, and the car photos on the other tab
        status.findViewById(R.id.order_status_driver_icon).performClick();
        DriverInfoActivity info = open(started());
        waitFor("the reviews", 5000, () -> text(info).contains(words));
        assertTrue(text(info, R.id.driver_info_carno).startsWith("车牌:粤B"));
        info.findViewById(R.id.driver_info_rb_ck).performClick();
        RecyclerView photos = (RecyclerView) info.findViewById(R.id.driver_info_rcy_list);
        waitFor("the car photos", 5000, () -> photos.getAdapter().getItemCount() > 0);
    }

    @Test
    public void driverWhoCancelsIsComplainedAboutAndTheThreadGoesOn() throws Exception {
        HomeActivity home = home();
        // The pickup point decides which of the server's drivers takes the order. Here it is one
        // that cancels after accepting.
        pick(home, R.id.order_details_start, "宝安国际机场"); // where the driver who cancels waits
        pick(home, R.id.order_details_end, "宝安中心");
        call(home);
        OrderStatusActivity status = open(started(20000));
        waitFor("the driver's cancel", 10000, () -> status.findViewById(R.id.order_status_complain).getVisibility() == View.VISIBLE);
        assertEquals(status.getString(R.string.sijiquxiao), text(status, R.id.order_status_closed_reason));
        DriverComplaintActivity complaint = open(click(status, R.id.order_status_complain).intent);
        waitFor("the complaint reasons", 5000, () -> ((RecyclerView) complaint.findViewById(R.id.complaint_input_list)).getChildCount() > 0);
        clickRow(complaint, R.id.complaint_input_list, 0);
        ((EditText) complaint.findViewById(R.id.complaint_input_reason)).setText("接单后不来");
        complaint.findViewById(R.id.complaint_input_commit).performClick();
        waitFor("the complaint thread", 5000, () -> complaint.findViewById(R.id.complaint_history).getVisibility() == View.VISIBLE
                && text(complaint).contains("已受理"));
        ((EditText) complaint.findViewById(R.id.complaint_history_input)).setText("请尽快处理");
        complaint.findViewById(R.id.complaint_history_send).performClick();
        AppLauncher.run(1000);
        // opened again, the thread comes from the server with the reply in it
        DriverComplaintActivity again = open(complaint.getIntent());
        waitFor("the thread with the reply", 5000, () -> text(again).contains("请尽快处理"));
    }

    @Test
    public void historyHasTabsAndPagesAndOpensAnOrder() throws Exception {
        HomeActivity home = home();
        pick(home, R.id.order_details_start, "大梅沙"); // no driver comes here
        pick(home, R.id.order_details_end, "深圳站");
        // Nine orders, one more than the first page of eight asserted below, so scrolling to the
        // end must load a second page. None of them gets a driver at this pickup.
        for (int i = 0; i < 9; i++) { // more orders than a page holds
            call(home);
        }
        OrderHistoryActivity history = history(home);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.order_history_list);
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(text(history).contains("大梅沙"));
        // Scrolling to the last row of the first page is what triggers loading the next page, and
        // the wait checks for more than eight items.
        list.smoothScrollToPosition(7);
        waitFor("the second page", 5000, () -> list.getAdapter().getItemCount() > 8);
        history.findViewById(R.id.order_histroy_rb_taxi).performClick();
        waitFor("the taxi tab", 5000, () -> listed(list));
        assertEquals(Collections.singleton(home.getString(R.string.taxi)), new HashSet<>(rows(history, R.id.order_history_list, R.id.order_history_item_cartype)));
        clickRow(history, R.id.order_history_list, 0);
        assertEquals(OrderStatusActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- steps the jobs share

    /** Home, once the pickup point has a name. */
    static HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        last = home;
        waitFor("the pickup point", 5000, () -> text(home, R.id.order_details_start_desc).length() > 0);
        return home;
    }

    /** A place row of Home: the chooser, a key typed, the first suggestion taken. */
    static void pick(HomeActivity home, int row, String key) throws Exception {
        Request request = click(home, row);
        PlaceChooseActivity place = open(request.intent);
        type(place, key);
        clickRow(place, R.id.place_choose_list, 0);
        result(home, request, place);
        // The extra run lets Home act on the new place, such as refreshing the estimate, before
        // the next step.
        AppLauncher.run(300);
    }

    static void type(PlaceChooseActivity place, String key) throws Exception {
        ((EditText) place.findViewById(R.id.place_choose_key)).setText(key);
        // The wait also requires the first row to contain the key, so suggestions left from an
        // earlier search are not taken for the new ones.
        waitFor("suggestions for " + key, 3000, () -> rows(place, R.id.place_choose_list, R.id.item_place_name).size() > 0
                && rows(place, R.id.place_choose_list, R.id.item_place_name).get(0).contains(key));
    }

    /** The call button, past the unfinished-order check, to the dispatch screen. */
    static OrderPreStatusActivity call(HomeActivity home) throws Exception {
        // The click must start the dispatch screen at once. If a dialog appears instead, started()
        // times out after 5 seconds.
        home.findViewById(R.id.carcall_call).performClick();
        return open(started());
    }

    static void bookTomorrow(HomeActivity home) throws Exception {
        Request request = click(home, R.id.order_details_date);
        Activity date = open(request.intent);
        // One item height up moves the date wheel from today to the next day.
        drag(date.findViewById(R.id.wheel_view_date), -wheelItem(date));
        date.findViewById(R.id.choose_date_ok).performClick();
        result(home, request, date);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.add rolls the month over, so on January 31 the expected prefix is 02-01.
        assertTrue(text(home, R.id.order_details_date_desc).startsWith(new SimpleDateFormat("MM-dd").format(tomorrow.getTime())));
    }

    static OrderStatusActivity finishedTaxiRide() throws Exception {
        HomeActivity home = home();
        pick(home, R.id.order_details_end, "莲花山");
        call(home);
        OrderStatusActivity status = open(started(20000));
        // The finish panel appears only after the server's driver has accepted, picked up and
        // dropped off, hence the 30 second limit.
        waitFor("the ride to finish", 30000, () -> status.findViewById(R.id.order_status_finish).getVisibility() == View.VISIBLE);
        return status;
    }

    static OrderHistoryActivity history(HomeActivity home) throws Exception {
        home.findViewById(R.id.indexmenu_history).performClick();
        OrderHistoryActivity history = open(started());
        // Waits for at least one laid-out row, so callers can read getChildAt(0) right away.
        waitFor("the history", 5000, () -> ((RecyclerView) history.findViewById(R.id.order_history_list)).getChildCount() > 0);
        return history;
    }

    /** Every title the screen shows from now on. */
    static List<String> titles(Activity a) {
        final List<String> titles = new ArrayList<>();
        TextView title = (TextView) a.findViewById(R.id.title);
        titles.add(title.getText().toString());
        // Changes are recorded after they happen. The first entry is the title already shown, so a
        // title set before this call still appears.
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { titles.add(s.toString()); }
        });
        return titles;
    }

    // ---- the host's part: starting activities, delivering results, waiting

    static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 100 ms step and t counts those steps, so with ms =
        // 5000 the last check comes at t = 5100. A condition that holds at once returns without
        // running the looper.
        for (long t = 0; !condition.call(); t += 100) {
            if (t > ms) throw new AssertionError("timed out waiting for " + what);
            AppLauncher.run(100);
        }
    }

    /** The activity opened last (any activity reads Robolectric's log of started activities). */
    static Activity last;

    /**
     * The cast to T is unchecked. A caller that assigns the result to the wrong activity type gets
     * a ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to visible, as Android does
        // when it shows a screen.
        T a = (T) Robolectric.buildActivity(cls, intent).setup().get();
        // Later startedForResult calls read the request code through this activity's shadow.
        last = a;
        AppLauncher.run(200);
        return a;
    }

    static Intent started() throws Exception {
        // For starts whose result nobody delivers. The request code is read and dropped.
        return started(5000);
    }

    static Intent started(long ms) throws Exception {
        return startedForResult(ms).intent;
    }

    /** The next activity started (Robolectric logs each start twice: intent, and intent with request code). */
    static Request startedForResult(long ms) throws Exception {
        final Request next = new Request();
        // getNextStartedActivity takes the entry off the log, so each call returns a different
        // start, and polling lets the starts that come from server replies turn up.
        waitFor("a started activity", ms, () -> (next.intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Reads the matching entry of the for-result log, keeping the two logs in step.
        next.code = shadowOf(last).getNextStartedActivityForResult().requestCode;
        return next;
    }

    /** An activity started for a result, and its request code. */
    static class Request {
        /**
         * The started activity's intent, as Robolectric logged it.
         */
        Intent intent;
        /**
         * The request code to pass back in onActivityResult, so the caller can tell which of its
         * requests is answered.
         */
        int code;
    }

    static Request click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Any click whose handler starts no activity within 5 seconds fails here with a timeout.
        return startedForResult(5000);
    }

    /** The caller gets the result of the activity it started. */
    static void result(Activity caller, Request request, Activity child) throws Exception {
        // A child that has not finished has set no final result yet, so the delivery fails fast
        // instead of passing a partial one.
        assertTrue(child.isFinishing());
        // Passes the child's result code and intent to the caller with the code from the start, as
        // Android would when the child closes.
        shadowOf(caller).callOnActivityResult(request.code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppLauncher.run(200);
    }

    /** The texts of one view of each row shown in a list. */
    static List<String> rows(Activity a, int list, int item) {
        List<String> r = new ArrayList<>();
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Only rows that are laid out count, since a RecyclerView keeps views only for visible
        // rows. Each row must contain the item view.
        for (int i = 0; i < rv.getChildCount(); i++) r.add(((TextView) rv.getChildAt(i).findViewById(item)).getText().toString());
        return r;
    }

    /** The height of one item of the wheels (16sp text, 2.2 lines). */
    static int wheelItem(Activity a) {
        // At a scale of 1 this is 16 × 2.2 = 35.2, cut down to 35 pixels.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, a.getResources().getDisplayMetrics()) * 2.2f);
    }

    static void clickRow(Activity a, int list, int row) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Waits until the list has laid out more rows than the index, since rows can arrive from
        // the server after the screen opens.
        waitFor("row " + row, 3000, () -> rv.getChildCount() > row);
        rv.getChildAt(row).performClick();
        AppLauncher.run(100);
    }

    static void drag(View v, int dy) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture starts from the view's centre, so the view must already have its size from
        // layout.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The move and the lift come one and three seconds after the press, making this a slow
        // drag. A negative dy moves the finger up.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        AppLauncher.run(200);
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown, joined. */
    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /**
     * AppLauncher.collect skips views that are not VISIBLE and uses a TextView's hint when it has
     * no text, so the joined string is what a user would read.
     */
    static String text(View v) {
        List<String> texts = new ArrayList<>();
        AppLauncher.collect(v, texts);
        return String.join("|", texts);
    }

    /** Where the markers on a map are (the map stand-in keeps its overlays). */
    static List<String> markers(Activity a, int mapView) throws Exception {
        // Reads the private overlays list of the map object by reflection. Only Marker objects
        // count, and any other overlay is skipped.
        Object map = ((com.baidu.mapapi.map.MapView) a.findViewById(mapView)).getMap();
        Field f = map.getClass().getDeclaredField("overlays");
        f.setAccessible(true);
        List<String> r = new ArrayList<>();
        for (Object o : (List<?>) f.get(map)) {
            if (o instanceof com.baidu.mapapi.map.Marker) {
                com.baidu.mapapi.model.LatLng p = ((com.baidu.mapapi.map.Marker) o).getPosition();
                // Positions print through Double.toString, so callers compare against that form,
                // such as 22.53748,114.06518.
                r.add(p.latitude + "," + p.longitude);
            }
        }
        return r;
    }

    /** The list shows its adapter's rows (laid out after the last change). */
    static boolean listed(RecyclerView list) {
        // An empty adapter never counts as listed, so waiting on this requires at least one row.
        return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0 && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested();
    }

    static String fetch(String url) throws Exception {
        // The URI constructor quotes characters a URL may not hold, and toASCIIString
        // percent-encodes non-ASCII characters as UTF-8.
        java.net.URL u = new java.net.URL(new java.net.URI(url.replace(" ", "%20")).toASCIIString()); // as the WebView sends it
        try (java.util.Scanner s = new java.util.Scanner(u.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
