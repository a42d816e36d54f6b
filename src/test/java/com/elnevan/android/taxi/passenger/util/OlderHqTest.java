/*
 * Robolectric tests that drive the older passenger screens end to end over the app's live socket,
 * then check frame parsing and building directly. Each job test signs in, opens a screen, acts on
 * it through helpers imported statically from OlderRideShareTest, and polls with until() for the
 * server's answer, giving up after the stated milliseconds. The screens share state through app():
 * passenger id, socket, driver, order code and city choices, which later assertions read back. The
 * frame tests call the parsers or the command builder with hand-built strings and need no server.
 */
package com.elnevan.android.taxi.passenger.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.widget.Spinner;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.ActivityAccount;
import com.elnevan.android.taxi.passenger.activity.ActivityHelp;
import com.elnevan.android.taxi.passenger.activity.ActivityLogining;
import com.elnevan.android.taxi.passenger.activity.ActivityRegister;
import com.elnevan.android.taxi.passenger.activity.ActivityReservation;
import com.elnevan.android.taxi.passenger.activity.ActivitySettings;
import com.elnevan.android.taxi.passenger.activity.ActivityStatistics;
import com.elnevan.android.taxi.passenger.entity.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import static com.elnevan.android.taxi.passenger.activity.OlderRideShareTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The oldest screens on the ASCII "*HQ23" socket (JTJClient, Nksocket): help, account, statistics and settings
 * against the stand-in server; then the frame rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHqTest {

    /**
     * Each job test signs in with a different one of these numbers, so the name and age changed
     * for one never reach the accounts the other tests check.
     */
    static final String WANG = "13900000012", ZHAO = "13900000017", QIAN = "13900000018";

    @Before
    public void deviceClock() {
        // Sets Robolectric's SystemClock to the host's wall-clock time before each test, so code
        // reading time through SystemClock sees the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void accountChangesReachTheServerAndStatisticsCountTheSignIns() throws Exception {
        locate();
        signIn(WANG);
        ActivityHelp help = start(ActivityHelp.class, null);
        click(help, R.id.btn_statistics);
        ActivityStatistics stats = follow(ActivityStatistics.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The statistics screen shows a loading dialog until the server answers; its dismissal is
        // the sign that the counts have been filled in.
        assertTrue("the counts came", until(() -> !loading.isShowing(), 10000));
        // Read before this test's second sign-in, so the count read at the end must be exactly one
        // higher.
        int logins = Integer.parseInt(text(stats, R.id.login_count));
        assertTrue(logins >= 1);
        stats.finish();

        click(help, R.id.btn_account);
        ActivityAccount account = follow(ActivityAccount.class);
        enterPreference(account, "contactName", "王大强");
        click(account, R.id.btnRefresh);
        assertTrue(account.isFinishing());
        // the age, changed on its own, is sent too
        click(help, R.id.btn_account);
        ActivityAccount ageOnly = follow(ActivityAccount.class);
        enterPreference(ageOnly, "age", "16");
        click(ageOnly, R.id.btnRefresh);
        assertTrue(ageOnly.isFinishing());
        // the server now keeps the new name and age: the board shows them on the reservation he publishes
        ActivityReservation board = start(ActivityReservation.class, null);
        publish(board, "市民中心", "东门步行街", false);
        assertTrue(until(() -> row(list(board), "王大强") >= 0, 10000));
        // An age of 16 makes the board show the type text for code "11", the under-18 boy of the
        // assertion's message.
        assertTrue("an under-18 boy", row(list(board), MyUtil.reverseTypeToTxtFromCode("11")) >= 0);
        board.finish();

        // A second sign-in adds exactly one to the server's count, which the final check waits
        // for.
        signIn(WANG);
        click(help, R.id.btn_statistics);
        ActivityStatistics again = follow(ActivityStatistics.class);
        assertTrue(until(() -> text(again, R.id.login_count).equals(String.valueOf(logins + 1)), 10000));
    }

    @Test
    public void cityChoiceFromTheServersListReconnectsTheSocket() throws Exception {
        locate();
        signIn(ZHAO);
        ActivityAccount account = start(ActivityAccount.class, null);
        enterPreference(account, "age", "09");   // the super member's age unlocks the city choice
        account.finish();
        ActivityHelp help = start(ActivityHelp.class, null);
        click(help, R.id.settings);
        ActivitySettings settings = follow(ActivitySettings.class);

        // Index 3 of the distance list is the 5 km entry; both its label and its two-digit value
        // are stored on the application.
        choosePreference(settings, "distanceListPreference", 3);
        assertEquals("5公里", app().getFindCarDistance());
        assertEquals("05", app().getFindCarDistanceValue());

        // The server sends the city list asynchronously, so the city preference is opened only
        // once the list has arrived.
        assertTrue("the city list", until(() -> app().getCityList() != null, 10000));
        clickPreference(settings, "cityListPreference");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner provinces = (Spinner) dialog.findViewById(R.id.provinces);
        Spinner cities = (Spinner) dialog.findViewById(R.id.city);
        assertEquals("广东省", provinces.getSelectedItem());
        // Waits for the city spinner to fill with the selected province's three cities; its result
        // is not asserted, and the following selection fails if the list never came.
        until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3, 2000);
        // Index 1 in this province's list is the city checked below as the new find city.
        cities.setSelection(1);
        idle();
        // The old socket is kept so the test can prove the confirm button opened a new connection
        // and closed this one.
        Socket before = app().getSocket();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("广州市", app().getFindCity());
        assertTrue("a new connection", until(() -> app().socket != null && app().socket != before && app().socket.isConnected(), 10000));
        assertTrue(before.isClosed());
        assertEquals(System.getProperty("taxi.server.host", "127.0.0.1"), app().socket.getInetAddress().getHostAddress());
        assertEquals(2332, app().socket.getPort());
        assertEquals("广东省广州市", settings.findPreference("cityListPreference").getSummary().toString());
        // The alert shown last warns that the chosen city differs from the city the device is in.
        assertEquals("选择的城市和你当前的所在的城市不一致。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void helpChecksForANewEditionAndSendsTheUnregisteredToRegister() throws Exception {
        // No sign-in has happened yet in this test, so the account button refuses with a toast and
        // starts the register screen.
        ActivityHelp first = start(ActivityHelp.class, null);
        click(first, R.id.btn_account);
        assertEquals("请注册！", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityRegister.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        signIn(QIAN);
        ActivityHelp help = start(ActivityHelp.class, null);
        click(help, R.id.btn_chk_new_edition);
        // The update check answers asynchronously; only the message's ending is compared.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("已是最新版本！"), 10000));
    }

    @Test
    public void phoneThePlatformDoesNotKnowIsRefusedAsPassenger() throws Exception {
        // The phone number is stored in the account preferences before the login screen starts, so
        // login uses a number the server has never registered.
        ActivityAccount account = start(ActivityAccount.class, null);
        enterPreference(account, "contactPhone", "13911112222");
        account.finish();
        ActivityLogining login = start(ActivityLogining.class, null);
        assertTrue(until(login::isFinishing, 15000));
        // Login fails with the password-error result code, and the passenger id stays at 0.
        assertEquals(Constant.RESULT.LOGIN_PASSWORD_ERROR, shadowOf(login).getResultCode());
        assertEquals(0, app().getPassengerId());
    }

    // ------------------------------------------------------------------ the frame rules

    @Test
    public void nearbyCarFrameGivesPlateTelGradeAndFreeness() throws Exception {
        // Plates travel as their GBK bytes in Base64, written out as ASCII text.
        String plate = new String(Base64.encode("粤B12345".getBytes(Charset.forName("GBK"))), "US-ASCII");
        // Each bracketed record holds position digits, plate, phone, grade and freeness, separated
        // by @.
        List<Driver> drivers = JTJClient.staticGetDriverList("*HQ2300AB02(22547216114065622@" + plate + "@13912340001@A@1)"
                + "(22537480114065180@" + plate + "@13912340002@C@0)");
        assertEquals(2, drivers.size());
        assertEquals("粤B12345", drivers.get(0).getCarCode());
        assertEquals("13912340001", drivers.get(0).getTel());
        assertEquals("A", drivers.get(0).getCredibility());
        assertEquals("1", drivers.get(0).getStatus());
        assertEquals("13912340002", drivers.get(1).getTel());
        assertEquals("0", drivers.get(1).getStatus());
        // positions travel as GPS degrees x 1e6 (latitude 8 digits, longitude 9) and are shown as Baidu ones
        assertTrue(Math.abs(drivers.get(1).getLati() - 22.5375) < 0.01 && Math.abs(drivers.get(1).getLongi() - 114.065) < 0.02);
        // A frame with no records gives null, not an empty list.
        assertEquals(null, JTJClient.staticGetDriverList("*HQ2300AB00"));
    }

    @Test
    public void driverAnswerFrameKeepsTheOrderCodeAndTellsTheWaitingScreen() throws Exception {
        ActivityHelp any = start(ActivityHelp.class, null);
        String plate = new String(Base64.encode("粤B45678".getBytes(Charset.forName("GBK"))), "US-ASCII");
        // The record carries position digits, order code 10007, plate, phone, distance 350 and a
        // final field of 2.
        new Nksocket(any).dealDriverResponse("*HQ2300AC01(22547216114065622005@10007@" + plate + "@13912340004@350@2)#");
        assertEquals("10007", app().getStrNewOrderCode());
        assertEquals("粤B45678", app().getDriver().getCarCode());
        assertEquals("13912340004", app().getDriver().getTel());
        assertEquals(350, app().getDriver().getDistance());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast recorded is the one this call sent.
        Intent told = sent.get(sent.size() - 1);
        assertEquals("com.elnevan.android.taxi.passenger.action.response_for_new_order", told.getAction());
        // The broadcast extra joins A, the decoded plate and the record's final field with commas.
        assertEquals("A,粤B45678,2", told.getStringExtra("response_for_new_order"));
    }

    @Test
    public void positionTravelsAsEightLatitudeAndNineLongitudeDigits() {
        // 22.547216 becomes 22547216 (8 digits) and 114.065622 becomes 114065622 (9 digits),
        // joined with no separator.
        assertEquals("22547216114065622", MakeCMD.getLatLng(22.547216, 114.065622));
    }

    // ------------------------------------------------------------------ helpers

    /** Chooses the item at index in a ListPreference's dialog. */
    @SuppressWarnings("deprecation")
    static void choosePreference(ActivitySettings a, String key, int index) {
        // Clicking first opens the preference's dialog, so getDialog() below is not null.
        clickPreference(a, key);
        ListPreference p = (ListPreference) a.findPreference(key);
        AlertDialog d = (AlertDialog) p.getDialog();
        // Passes the row's own view, taken from the adapter at index, to the list's click handler,
        // as a tap on that row would.
        d.getListView().performItemClick(d.getListView().getAdapter().getView(index, null, d.getListView()), index, index);
        // the preference closes its dialog by a runnable posted on the dialog's window, which Robolectric never attaches
        if (d.isShowing()) d.dismiss();
        // Runs pending main-thread work so the chosen value is applied before the caller's
        // assertions.
        idle();
    }
}
