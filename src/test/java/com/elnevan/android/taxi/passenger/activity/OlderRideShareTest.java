/*
 * End-to-end Robolectric tests that drive the passenger app's older screens by hand and check its
 * exchanges with the server. Robolectric only records the activities and services the app starts,
 * so follow() builds the oldest recorded activity from its intent, and result() copies a finished
 * child's result code back to its parent. Server and location work runs on the app's own threads,
 * so until() alternates between running the main looper and sleeping in real time until a
 * condition holds or a timeout passes. signIn() switches accounts by writing the phone preference
 * and waiting for the sign-in screen to close. push() feeds a broadcast to the push service's
 * receiver, keeping that service in a static field between calls.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.androidpn.client.NotificationService;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's ride-share board (ActivityReservation and the screens it opens), "my drivers", car
 * friends and feedback, against the stand-in server; each account signs in on the oldest screens by phone.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderRideShareTest {

    /** Older-generation accounts of the stand-in server (stubs/server/data/users.txt). */
    static final String ZHANG = "13900000010", LI = "13900000011", DRIVERS = "13900000013", FRIEND_A = "13900000014",
            FRIEND_B = "13900000015", ALARM = "13900000016";

    /**
     * Runs before each test; a test that moves the clock forward therefore leaves no later clock
     * to the next test.
     */
    @Before
    public void deviceClock() {
        // The device's clock (Robolectric's) starts at 1970; the server judges reservation times by the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void reservationIsPublishedFoundAskedForAcceptedAndCancelled() throws Exception {
        // Waits for the home map's first position fix before any form that picks places is used.
        locate();
        signIn(ZHANG);
        // A null intent makes start() build a plain intent for the class.
        ActivityReservation board = start(ActivityReservation.class, null);
        publish(board, "市民中心", "深圳北站", false);
        // row() returns -1 until the adapter holds a row with this exact text, so this polls for
        // up to 10 s.
        assertTrue("my reservation on my list", until(() -> row(list(board), "深圳北站") >= 0, 10000));
        board.finish();

        // a second account finds it among everybody's and asks to share it
        signIn(LI);
        ActivityReservation board2 = start(ActivityReservation.class, null);
        // Switches the board to everybody's reservations through the title options screen.
        showList(board2, R.id.tv_others_container);
        ActivityReservationDetail asked = open(board2, "深圳北站");
        assertEquals("张伟", text(asked, R.id.name));
        click(asked, R.id.btn_send);
        // The send button opens a dialog with an et_content field; it is the latest dialog shown.
        AlertDialog sentence = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sentence.findViewById(R.id.et_content)).setText("我也去深圳北站，一起吧");
        sentence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the wait screen's start is recorded before waitScreen
        // follows it.
        idle();
        waitScreen(asked, ActivityReservationRequesting.class);
        // The button's label only changes once the request wait screen has finished and its result
        // has reached the detail screen.
        assertEquals(asked.getString(R.string.already_sent_share_request), text(asked, R.id.btn_send));
        asked.finish();
        board2.finish();

        // the publisher is told by a push, opens the board from it and accepts
        signIn(ZHANG);
        // Simulates the server's push; the board is then started with the intent that notification
        // id 2 would open on a tap.
        push("new_request_hint");
        ActivityReservation board3 = start(ActivityReservation.class, tapNotification(2));
        ActivityReservationDetail mine = open(board3, "深圳北站");
        LinearLayout requests = (LinearLayout) mine.findViewById(R.id.lv_requests);
        assertTrue("the request is listed", until(() -> requests.getChildCount() > 0 && contains(requests, "李娜"), 10000));
        requests.getChildAt(0).performClick();
        // follow() fails unless the next recorded activity is exactly this class.
        ActivityReservationRequestDetail request = follow(ActivityReservationRequestDetail.class);
        assertTrue(until(() -> "我也去深圳北站，一起吧".equals(text(request, R.id.one_sentence)), 10000));
        click(request, R.id.btn_accept);
        waitScreen(request, ActivityReservationRequestReply.class);
        // Checks the reply screen's result code before result() copies it into the detail screen.
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        result(mine, request);
        LinearLayout friends = (LinearLayout) mine.findViewById(R.id.lv_share_car_friends);
        assertTrue("now sharing with her", until(() -> contains(friends, "李娜"), 10000));
        mine.finish();
        board3.finish();

        // the asker hears of it by a push too
        signIn(LI);
        push("new_request_accepted");
        ActivityReservation board4 = start(ActivityReservation.class, tapNotification(2));
        ActivityReservationDetail accepted = open(board4, "深圳北站");
        // The contact block only becomes visible once the detail screen has loaded the accepted
        // state.
        assertTrue("accepted", until(() -> accepted.findViewById(R.id.contact_container).getVisibility() == View.VISIBLE, 10000));
        assertEquals(accepted.getString(R.string.cancel_reservation_request), text(accepted, R.id.btn_send));
        accepted.finish();
        board4.finish();

        // the publisher cancels it: it leaves her list
        signIn(ZHANG);
        ActivityReservation board5 = start(ActivityReservation.class, null);
        showList(board5, R.id.tv_mine_container);
        ActivityReservationDetail cancelled = open(board5, "深圳北站");
        click(cancelled, R.id.btn_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitScreen(cancelled, ActivityReservationCancel.class);
        // The code the cancel wait screen leaves; result() copies it to the board, which then
        // drops the row.
        assertEquals(2101, shadowOf(cancelled).getResultCode());
        result(board5, cancelled);
        assertTrue("gone from her list", until(() -> row(list(board5), "深圳北站") < 0, 10000));

        // opened again once the app has lost the board's list: the screen closes
        app().setReservationOrders(null);
        assertTrue(start(ActivityReservationDetail.class, cancelled.getIntent()).isFinishing());
    }

    @Test
    public void driverWhoTakesMyReservationJoinsMyDriversGetsTheNextPushedAndIsRemoved() throws Exception {
        // Needs a position fix before publishing.
        locate();
        signIn(DRIVERS);
        ActivityReservation board = start(ActivityReservation.class, null);
        publish(board, "会展中心", "深圳湾公园", false);
        board.finish();
        // Polls for up to a minute, reopening the screen each second, until a driver has taken the
        // reservation.
        ActivityMyDrivers drivers = myDriversOnceListed();
        assertNotNull("a driver took it and is one of my drivers", drivers);
        ListView listed = (ListView) drivers.findViewById(R.id.listview);
        // Builds the first row afresh (null convertView) to read the name shown for that driver.
        String name = text(listed.getAdapter().getView(0, null, listed), R.id.driver_name);
        clickRow(listed, 0);
        ActivityDriverDetail2 detail = follow(ActivityDriverDetail2.class);
        assertTrue("his details", until(() -> name.equals(text(detail, R.id.driver_name)) && !text(detail, R.id.car_number).isEmpty(), 10000));
        detail.finish();
        drivers.finish();

        // the next reservation is pushed to him
        ActivityReservation board2 = start(ActivityReservation.class, null);
        // A condition that never holds turns until() into a one-second pause that still runs the
        // looper and the app's threads.
        until(() -> false, 1000);
        publish(board2, "会展中心", "深圳北站", false);
        // Once this account has a driver, publishing asks whether to push the request to chosen
        // drivers.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还可以将该请求发送给指定司机，选择司机推送？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts the checklist of this account's drivers.
        ActivityMyDriversChk chk = follow(ActivityMyDriversChk.class);
        ListView choices = (ListView) chk.findViewById(R.id.listview);
        // Exactly one driver is expected, since only one was added above.
        assertTrue(until(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 1, 10000));
        ((CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.chk)).setChecked(true);
        click(chk, R.id.btn_enter);
        // The checklist's result reaches the board, which starts the pushing wait screen.
        result(board2, chk);
        ActivityMyDriversPushing pushing = waitScreen(board2, ActivityMyDriversPushing.class);
        // The result code the pushing wait screen is expected to leave.
        assertEquals(701, shadowOf(pushing).getResultCode());
        assertEquals("推送请求已发送", ShadowToast.getTextOfLatestToast());
        String driver = text(choices.getAdapter().getView(0, null, choices), R.id.driver_name);
        board2.finish();
        // Up to 20 tries, each reopening the board and the reservation and pausing a second
        // between tries, until the pushed driver's name shows on it.
        boolean taken = false;
        for (int i = 0; i < 20 && !taken; i++) {
            ActivityReservation again = start(ActivityReservation.class, null);
            ActivityReservationDetail pushed = open(again, "深圳北站");
            taken = driver.equals(text(pushed, R.id.driver_name));
            pushed.finish();
            again.finish();
            if (!taken) until(() -> false, 1000);
        }
        assertTrue("he takes it", taken);

        // and leaves my drivers when deleted
        ActivityMyDrivers drivers2 = start(ActivityMyDrivers.class, null);
        ListView list = (ListView) drivers2.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        // The delete button lives in the row view, so the row is built and its button clicked
        // directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ActivityMyDriversDeleting deleting = waitScreen(drivers2, ActivityMyDriversDeleting.class);
        assertEquals(701, shadowOf(deleting).getResultCode());
        // After deleting, the app starts a new drivers screen; its empty-list label shows once the
        // list has no drivers left.
        ActivityMyDrivers drivers3 = follow(ActivityMyDrivers.class);
        assertTrue("no drivers left", until(() -> drivers3.findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE
                && text(drivers3, R.id.tvLoading).startsWith("暂无服务过的司机"), 10000));
    }

    @Test
    public void carFriendIsListedShownAndDeleted() throws Exception {
        locate();
        // Two accounts share one ride, which makes each the other's car friend.
        shareRide(FRIEND_A, FRIEND_B, "深圳大学");
        ActivityCarFriends friends = start(ActivityCarFriends.class, null);
        ListView list = (ListView) friends.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null && row(list, "赵雷") >= 0, 10000));
        // The row index is found again because the adapter may have been rebuilt since the wait.
        clickRow(list, row(list, "赵雷"));
        ActivityCarFriendsDetail detail = follow(ActivityCarFriendsDetail.class);
        assertTrue(until(() -> "赵雷".equals(text(detail, R.id.name)), 10000));
        detail.finish();
        // Builds the friend's row again to reach its own delete button.
        list.getAdapter().getView(row(list, "赵雷"), null, list).findViewById(R.id.btn_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitScreen(friends, ActivityMyCarFriendsDeleting.class);
        // The deleting wait screen's result makes the app start a fresh friends screen.
        ActivityCarFriends after = follow(ActivityCarFriends.class);
        assertTrue("no car friends left", until(() -> after.findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void reminderGoesOffHalfAnHourBeforeTheRideAndTheDriverIsRatedAfterIt() throws Exception {
        locate();
        signIn(ALARM);
        ActivityReservation board = start(ActivityReservation.class, null);
        // Publishes for tomorrow so that the use time lies on the next day.
        publish(board, "世界之窗", "宝安机场", true);
        assertNotNull(myDriversOnceListed());
        ActivityReservation board2 = start(ActivityReservation.class, null);
        showList(board2, R.id.tv_mine_container);
        ActivityReservationDetail detail = open(board2, "宝安机场");
        assertTrue("the driver is shown", until(() -> detail.findViewById(R.id.driver_container).getVisibility() == View.VISIBLE, 10000));
        // Sets the reminder; the button's label switches to its cancel text.
        click(detail, R.id.btn_alert);
        assertEquals("取消提醒", text(detail, R.id.btn_alert));

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Reads the alarm the reminder scheduled through AlarmManager.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Fires the alarm's PendingIntent directly instead of waiting for its time.
        alarm.operation.send();
        idle();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.startsWith("距离您的约车用车时间还有30分钟") && shown.contains("目的地：宝安机场"));
        // Captures the use time printed in the reminder, up to the line break.
        Matcher m = Pattern.compile("用车时间：(.*)\n").matcher(shown);
        assertTrue(m.find());
        // Parsed in the default time zone with minute precision, so seconds are dropped.
        long useTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(m.group(1)).getTime();
        // Example: a ride at 10:00:40 with its alarm at 09:30:40 is shown as 10:00, so before is
        // 29 min 20 s, inside the allowed range (29 min, 30 min].
        long before = useTime - alarm.getTriggerAtMs();
        assertTrue("30 minutes before: " + before, before > 29 * 60 * 1000L && before <= 30 * 60 * 1000L);
        detail.finish();

        // after the ride: the driver is rated
        SystemClock.setCurrentTimeMillis(useTime + 2 * 60 * 1000L);
        // The board is still open, so its list is reused without being started again.
        ActivityReservationDetail after = open(board2, "宝安机场");
        assertEquals(View.VISIBLE, after.findViewById(R.id.comment_driver).getVisibility());
        after.findViewById(R.id.comment_driver).performClick();
        ActivityScoreReservation score = follow(ActivityScoreReservation.class);
        click(score, R.id.btn_good);
        ActivitySubmitComment submitted = waitScreen(score, ActivitySubmitComment.class);
        // The result code the comment wait screen is expected to leave.
        assertEquals(102, shadowOf(submitted).getResultCode());
    }

    @Test
    public void publishFormStaysOpenUntilItHasAChosenPlaceAndADestination() throws Exception {
        // A position fix lets the place suggestions be offered.
        locate();
        ActivityReservation board = start(ActivityReservation.class, null);
        // On the board, btnRefresh opens the publish form rather than refreshing.
        click(board, R.id.btnRefresh);
        ActivityReservationAdd add = follow(ActivityReservationAdd.class);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText from = (EditText) form.findViewById(R.id.et_from_addr);
        ListView suggestions = (ListView) form.findViewById(R.id.lv_result);
        ((RadioGroup) form.findViewById(R.id.et_use_date)).check(R.id.use_date_the_day_after_tomorrow);  // at now plus 15 minutes
        // Reads the form's private use time by reflection to check the date the radio button
        // picked.
        android.text.format.Time use = org.robolectric.util.ReflectionHelpers.getField(add, "reservationUseTime");
        // Allows five minutes more than 48 hours for the time taken to run the test.
        assertTrue("within 48 hours", use.toMillis(false) - System.currentTimeMillis() < Duration.ofHours(48).plusMinutes(5).toMillis());

        // With the from field still empty, the first refusal is for the missing start.
        assertRefused(form, "请输入出发地");
        from.setText("市民");                  // typed, not chosen: no position yet
        assertTrue(until(() -> suggestions.getAdapter() != null, 3000));
        assertRefused(form, "请选择出发地");
        from.setText("火星基地");              // nothing suggested
        // text(view, 0) reads tv_result itself, which shows this line when no place matches.
        assertTrue(until(() -> "没有建议结果，请重新输入".equals(text(form.findViewById(R.id.tv_result), 0)), 3000));
        assertRefused(form, "请重新输入出发地");
        from.setText("市民中心");
        assertTrue(until(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0, 3000));
        // Choosing the first suggestion fills the field with the place's name and gives it a
        // position.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertEquals("市民中心", from.getText().toString());
        assertRefused(form, "请输入目的地");

        // The negative button closes the form and finishes the screen with RESULT_CANCELED.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    /**
     * Clicks the form's positive button and expects the refusal as the latest toast while the
     * dialog stays shown.
     */
    static void assertRefused(AlertDialog form, String why) {
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        assertTrue("the form stays open: " + why, form.isShowing());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        // Feedback is sent as the signed-in account.
        signIn(ZHANG);
        ActivityFeedBack feedback = start(ActivityFeedBack.class, null);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("约车列表能否按时间排序？");
        // On this screen btnRefresh submits the text.
        click(feedback, R.id.btnRefresh);
        // The upload wait screen's result makes the feedback screen show the success toast and
        // finish.
        waitScreen(feedback, ActivityFeedBackUploading.class);
        assertEquals("提交成功，非常感谢您对我们的支持", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void boardingPushOpensTheConfirmationWhichConfirms() throws Exception {
        // Only the push is needed; the app must start the confirmation screen directly from it.
        push("confirm_get_on");
        ActivityConfirmGetOn confirm = follow(ActivityConfirmGetOn.class);
        // The screen confirms at once and finishes itself, leaving the toast.
        assertTrue(confirm.isFinishing());
        assertEquals("司机确认您已上车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkComingBackStartsTheBackgroundService() throws Exception {
        // Discards every service start recorded so far, so the next one read comes from the
        // broadcast.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // what the app started before
        }
        // The connectivity broadcast makes the app start its location service.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(ServiceBdLocation.class.getName(), started.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ steps shared by the jobs

    /** a publishes a shared reservation, b asks to share it and a accepts. */
    static void shareRide(String a, String b, String destination) throws Exception {
        // The publisher signs in and publishes from the same starting place each time.
        signIn(a);
        ActivityReservation board = start(ActivityReservation.class, null);
        publish(board, "市民中心", destination, false);
        board.finish();
        // The second account finds the ride among everybody's and sends a short sentence with its
        // request.
        signIn(b);
        ActivityReservation others = start(ActivityReservation.class, null);
        showList(others, R.id.tv_others_container);
        ActivityReservationDetail detail = open(others, destination);
        click(detail, R.id.btn_send);
        AlertDialog sentence = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) sentence.findViewById(R.id.et_content)).setText("顺路，一起走吧");
        sentence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitScreen(detail, ActivityReservationRequesting.class);
        detail.finish();
        others.finish();
        // The publisher accepts the first request listed on her reservation.
        signIn(a);
        ActivityReservation mine = start(ActivityReservation.class, null);
        showList(mine, R.id.tv_mine_container);
        ActivityReservationDetail own = open(mine, destination);
        LinearLayout requests = (LinearLayout) own.findViewById(R.id.lv_requests);
        assertTrue(until(() -> requests.getChildCount() > 0, 10000));
        requests.getChildAt(0).performClick();
        ActivityReservationRequestDetail request = follow(ActivityReservationRequestDetail.class);
        // Waits until the request's sentence has loaded; the result is not asserted here.
        until(() -> text(request, R.id.one_sentence).length() > 0, 10000);
        click(request, R.id.btn_accept);
        waitScreen(request, ActivityReservationRequestReply.class);
        own.finish();
        mine.finish();
    }

    /** Publishes a shared reservation from the board's form, from a suggested place, today or tomorrow. */
    public static void publish(ActivityReservation board, String from, String to, boolean tomorrow) throws Exception {
        // btnRefresh starts the form screen, which shows its fields in a dialog.
        click(board, R.id.btnRefresh);
        ActivityReservationAdd add = follow(ActivityReservationAdd.class);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Left unchecked, the form keeps its default use date.
        if (tomorrow) ((RadioGroup) form.findViewById(R.id.et_use_date)).check(R.id.use_date_tomorrow);
        ((EditText) form.findViewById(R.id.et_from_addr)).setText(from);
        ListView suggestions = (ListView) form.findViewById(R.id.lv_result);
        // Waits up to 3 s for suggestions; the first one is then chosen so that the start has a
        // position.
        assertTrue("places suggested", until(() -> suggestions.getAdapter() != null, 3000));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ((EditText) form.findViewById(R.id.et_destination)).setText(to);
        ((CheckBox) form.findViewById(R.id.chk_share)).setChecked(true);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // On failure, the message is the form's latest toast, which names the refused field.
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
        // The form's result reaches the board, which starts the submit wait screen.
        result(board, add);
        ActivityReservationSubmit submit = waitScreen(board, ActivityReservationSubmit.class);
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
    }

    /** Chooses the board's list (tv_others_container or tv_mine_container) in the title options. */
    public static void showList(ActivityReservation board, int which) throws Exception {
        // The title opens the list options; the chosen option's result switches the board's list.
        click(board, R.id.title_container);
        ActivityReservationTitleOptions titles = follow(ActivityReservationTitleOptions.class);
        click(titles, which);
        result(board, titles);
    }

    public static ListView list(ActivityReservation board) {
        // The board's list is a PullDownListView; its inner ListView holds the adapter.
        return ((PullDownListView) board.findViewById(R.id.listView)).mListView;
    }

    /** Opens the board's reservation to this destination once the board lists it. */
    public static ActivityReservationDetail open(ActivityReservation board, String destination) throws Exception {
        // Waits up to 15 s for the row, then looks it up again, since the adapter may have
        // changed.
        assertTrue("listed: " + destination, until(() -> row(list(board), destination) >= 0, 15000));
        clickRow(list(board), row(list(board), destination));
        return follow(ActivityReservationDetail.class);
    }

    /** My drivers, opened again each second until a driver is listed (null if none within a minute). */
    static ActivityMyDrivers myDriversOnceListed() throws Exception {
        // Each pass opens the screen, waits up to 10 s for either an adapter or the empty label,
        // and returns the screen only if the adapter has rows; otherwise it closes it and pauses a
        // second.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            ActivityMyDrivers shown = start(ActivityMyDrivers.class, null);
            ListView list = (ListView) shown.findViewById(R.id.listview);
            until(() -> list.getAdapter() != null || shown.findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE, 10000);
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) return shown;
            shown.finish();
            until(() -> false, 1000);
        }
        return null;
    }

    // ------------------------------------------------------------------ the host's part and the user's hands

    public static MyApp app() {
        // The application under Robolectric is the app's own application class.
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs the main looper's tasks that are due now, such as posted clicks and activity
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's threads run until cond holds (at most ms). */
    public static boolean until(BooleanSupplier cond, long ms) throws InterruptedException {
        // Each pass moves the looper forward 50 ms and then sleeps 50 ms of real time, so the
        // app's background threads can progress too.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // After the deadline, one last run of the looper and one last check, so a condition met in
        // the final moments still counts.
        idle();
        return cond.getAsBoolean();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() drives the activity through create, start and resume, so its views are laid out
        // and visible.
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
    }

    /** Builds the activity the app started (the oldest not yet followed), which must be of class c. */
    public static <T extends Activity> T follow(Class<T> c) {
        // Runs the looper first so starts posted by the last click are recorded; each recorded
        // start is read once, oldest first.
        idle();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("started " + c.getSimpleName(), i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /** Hands a finished child's result to the activity that started it for a result. */
    public static void result(Activity parent, Activity child) {
        // Delivers the child's result code and result intent as if the parent had started it for a
        // result with the child's intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Waits for a wait screen the app started for a result to finish, and hands its result back. */
    public static <T extends Activity> T waitScreen(Activity parent, Class<T> c) throws Exception {
        // Waits up to 20 s because wait screens finish only after the server answers.
        T child = follow(c);
        assertTrue(c.getSimpleName() + " still waiting", until(child::isFinishing, 20000));
        result(parent, child);
        return child;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the view's resource name instead of clicking a disabled or hidden view.
        assertTrue("enabled: " + a.getResources().getResourceEntryName(id), v.isEnabled() && v.getVisibility() == View.VISIBLE);
        v.performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view v's child with this id (of v itself when id is 0). */
    public static String text(View v, int id) {
        // With id 0 the view itself must be a TextView.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals s exactly; a partial match does not
     * count.
     */
    static boolean contains(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The list row (adapter position, headers counted) showing this text, or -1. */
    public static int row(ListView lv, String s) {
        // A hidden list or a missing adapter gives -1, and each row is built fresh to search its
        // text.
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (lv.getVisibility() == View.VISIBLE && contains(ad.getView(i, null, lv), s)) return i;
        }
        return -1;
    }

    public static void clickRow(ListView lv, int position) {
        ListAdapter ad = lv.getAdapter();
        // Uses the adapter's own item id, as a real tap would pass it to the item click listener.
        lv.performItemClick(ad.getView(position, null, lv), position, ad.getItemId(position));
        idle();
    }

    /** Clicks the preference with this key in a PreferenceActivity's list. */
    @SuppressWarnings("deprecation")
    public static void clickPreference(PreferenceActivity a, String key) {
        // Compares rows by identity with the preference object, since the adapter's items are the
        // preferences.
        ListView lv = a.getListView();
        Preference p = a.findPreference(key);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) == p) {
                clickRow(lv, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @SuppressWarnings("deprecation")
    public static void enterPreference(PreferenceActivity a, String key, String text) {
        // Clicking an EditTextPreference opens its dialog; the positive button stores the typed
        // text.
        clickPreference(a, key);
        EditTextPreference p = (EditTextPreference) a.findPreference(key);
        p.getEditText().setText(text);
        ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The home map: the app's first screen, which takes the first position fix. */
    public static void locate() throws Exception {
        // The home map takes the first fix; the app's last place is set once it arrives.
        HomeActivity home = start(HomeActivity.class, null);
        assertTrue("a position fix", until(() -> app().getLastestPlace() != null, 10000));
        home.finish();
        idle();
        // Discards the activities the home map started, so a later follow() sees only the next
        // screen's starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the home map opened is not followed
        }
    }

    /** Signs in on the oldest screens: the phone on the account screen, then the sign-in wait screen. */
    public static void signIn(String phone) throws Exception {
        // The account screen stores the phone under contactPhone, which the sign-in screen reads.
        ActivityAccount account = start(ActivityAccount.class, null);
        enterPreference(account, "contactPhone", phone);
        account.finish();
        ActivityLogining login = start(ActivityLogining.class, null);
        assertTrue("signed in", until(login::isFinishing, 15000));
        // The result code the sign-in screen leaves on success.
        assertEquals(701, shadowOf(login).getResultCode());
    }

    /** A push of the ride-share platform, as the push client's connection hands it to the app. */
    public static void push(String uri) {
        // Drains the recorded service starts, keeping the last intent that starts the push
        // service.
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NotificationService.class.getName())) started = i;
        }
        // A newly started push service replaces the kept one; otherwise the one built by an
        // earlier call is reused.
        if (started != null) pushService = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        assertNotNull("the app starts the push client", pushService);
        // Carries the fields the push service's receiver reads: an id and the uri that names the
        // kind of push.
        Intent i = new Intent(NotificationService.ACTION_SHOW_NOTIFICATION);
        i.putExtra("NOTIFICATION_ID", "1");
        i.putExtra("NOTIFICATION_URI", uri);
        // Android hands a receiver the context it was registered on (here the push service); Robolectric hands
        // its base context, so the broadcast goes to the service's receiver as Android would deliver it.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(NotificationService.ACTION_SHOW_NOTIFICATION)) w.broadcastReceiver.onReceive(pushService, i);
        }
        idle();
    }

    /**
     * Shared by every call to push() and by every test in this class, since it is static; null
     * until a push service start has been seen.
     */
    static NotificationService pushService;

    /** The intent a tap on the notification with this id opens. */
    public static Intent tapNotification(int id) {
        // Reads the notification the push posted under this id.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, n);
        // The PendingIntent's saved intent is what a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
