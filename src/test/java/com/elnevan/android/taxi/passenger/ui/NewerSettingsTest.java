/*
 * Drives the passenger app's screens under Robolectric against the server data kept in
 * stubs/server/data. The tests check that settings and address-book entries survive a restart,
 * that the about page and splash screen react to the server's version data and download the
 * update, and that the background service keeps its control connection and location updates until
 * they are stopped. Every screen is built through build(), which records its controller so
 * restart() can destroy them all and clear in-memory state while stored data stays. Time advances
 * only through run() and until(), which step the main looper and sleep so the app's background
 * threads can progress.
 */
package com.elnevan.android.taxi.passenger.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.BaseApplication;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.db.dao.UserDao;
import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.engine.control.cmd.ControlCmd;
import com.elnevan.android.taxi.passenger.service.MainService;
import com.elnevan.android.taxi.passenger.ui.activity.AppAboutActivity;
import com.elnevan.android.taxi.passenger.ui.activity.AppGuideActivity;
import com.elnevan.android.taxi.passenger.ui.activity.AppSettingActivity;
import com.elnevan.android.taxi.passenger.ui.activity.AppShowHtmlActivity;
import com.elnevan.android.taxi.passenger.ui.activity.AppSplashActivity;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;
import com.elnevan.android.taxi.passenger.ui.activity.PlaceChooseActivity;
import com.elnevan.android.taxi.passenger.ui.activity.UserLoginRegActivity;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer generation's settings, address book, about page, update and background service (MainService),
 * through the app's screens against the stand-in server.
 * A newer version on the server: the server's version data is fixed for the run (stubs/server/data/version.properties,
 * not edited), so the test installs the app as an older version (the package's versionName, as a phone that has not
 * updated yet) and the app compares it with what the server announces.
 */
@RunWith(RobolectricTestRunner.class)
public class NewerSettingsTest {

    /**
     * The bytes the downloaded update must equal. The path is relative, so it resolves against the
     * working directory of the test run.
     */
    private static final File SERVER_APK = new File("stubs/server/data/rrcx-update.apk");

    /**
     * Its shadow queues every activity the app starts; next(), startApp() and restart() take from
     * that queue in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** every screen the test built, destroyed by restart() */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void bindServices() throws Exception {
        // The reset comes before binding, so the services are bound against freshly reset
        // singletons.
        AppLauncher.newProcess();
        AppLauncher.bindServices();
    }

    @After
    public void endProcess() throws Exception {
        // what the end of the process takes with it: the control connection, location and the app's singletons
        EngineUtils.getInstance().stopControlCenter();
        // Both are stopped before the reset, while EngineUtils.getInstance() still returns this
        // test's instance.
        EngineUtils.getInstance().stopLocClient();
        AppLauncher.newProcess();
    }

    // ---- settings

    @Test
    public void switchAndAddressSetInSettingsSurviveARestart() throws Exception {
        // With GPS off, the start-up GPS check has something to prompt about. The dialog count is
        // taken first, so only dialogs raised by this start are compared.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        HomeActivity home = startApp();
        assertEquals("GPS prompt while the check is on", dialogs + 1, ShadowDialog.getShownDialogs().size());
        login(home);
        AppSettingActivity settings = openSettings(home);
        ToggleButton gps = (ToggleButton) settings.findViewById(R.id.setting_gps_toggle);
        assertTrue(gps.isChecked());
        // A single click turns the check off. After the restart the switch must read unchecked,
        // and no prompt may appear.
        gps.performClick();
        openAddressBook(settings).findViewById(R.id.addr_used_home).performClick();
        pickPlace(settings, "会展");
        assertEquals("会展中心", text(settings, R.id.addr_used_home_desc));

        restart();
        // This is a new baseline, because the dialog list keeps the dialogs from before the
        // restart.
        dialogs = ShadowDialog.getShownDialogs().size();
        home = startApp();
        assertEquals("no GPS prompt with the check off", dialogs, ShadowDialog.getShownDialogs().size());
        settings = openSettings(home);
        assertFalse(((ToggleButton) settings.findViewById(R.id.setting_gps_toggle)).isChecked());
        assertEquals("会展中心", text(openAddressBook(settings), R.id.addr_used_home_desc));
    }

    @Test
    public void aSwitchTurnedOnAndOffAgainIsOffAfterARestart() throws Exception {
        login(startApp());
        AppSettingActivity settings = openSettings(currentHome());
        ToggleButton voice = (ToggleButton) settings.findViewById(R.id.setting_sound_toggle);
        ToggleButton orders = (ToggleButton) settings.findViewById(R.id.setting_orderfinish_toggle);
        // Each switch is clicked twice, which brings it back to the state it began in. After the
        // restart the sound switch must be unchecked and the order-finish switch checked, so a
        // value stored after only the first click would fail.
        voice.performClick();
        voice.performClick();
        orders.performClick();
        orders.performClick();

        restart();
        settings = openSettings(startApp());
        assertFalse(((ToggleButton) settings.findViewById(R.id.setting_sound_toggle)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.setting_orderfinish_toggle)).isChecked());
    }

    @Test
    public void anAddressSetAgainReplacesTheSlotsOldOneAndACancelledPickChangesNothing() throws Exception {
        login(startApp());
        AppSettingActivity settings = openSettings(currentHome());
        Activity book = openAddressBook(settings);
        // Read before any change, so the final check compares the "other" slot with its initial
        // text, whatever that text is.
        String noOther = text(book, R.id.addr_used_other_desc);
        book.findViewById(R.id.addr_used_home).performClick();
        pickPlace(settings, "会展");
        book.findViewById(R.id.addr_used_company).performClick();
        pickPlace(settings, "科技园");
        // Setting the home slot a second time must replace 会展中心. The first place listed for this
        // keyword is expected to be 深圳北站.
        book.findViewById(R.id.addr_used_home).performClick();
        pickPlace(settings, "深圳北");
        book.findViewById(R.id.addr_used_other).performClick();
        // This takes the chooser request that the "other" slot opened. The chooser is then left
        // through its back button, so it returns without choosing a place.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        PlaceChooseActivity chooser = build(PlaceChooseActivity.class, request.intent);
        chooser.findViewById(R.id.title_left).performClick();
        // The chooser's result code and intent are handed back as Android would, so the settings
        // screen handles a cancelled pick.
        shadowOf(settings).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        run(200);

        restart();
        book = openAddressBook(openSettings(startApp()));
        assertEquals("深圳北站", text(book, R.id.addr_used_home_desc));
        assertEquals("科技园", text(book, R.id.addr_used_company_desc));
        assertEquals(noOther, text(book, R.id.addr_used_other_desc));
    }

    // ---- about, update

    @Test
    public void aboutPageShowsVersionItsPageAndTheGuideAndSaysUpToDate() throws Exception {
        HomeActivity home = startApp();
        AppAboutActivity about = openAbout(home);
        // The installed versionName as the package declares it, because installedVersion() has not
        // run in this test.
        assertEquals("1.0.0", text(about, R.id.appabout_versioncode));
        about.findViewById(R.id.appabout_version).performClick();
        AppShowHtmlActivity page = next(AppShowHtmlActivity.class);
        assertEquals("http://api.taxi-app.example:8061/APP_Infomation.htm",
                shadowOf((WebView) page.findViewById(R.id.html_show_web)).getLastLoadedUrl());
        about.findViewById(R.id.appabout_guide).performClick();
        AppGuideActivity guide = next(AppGuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.guide_vp_show)).setCurrentItem(3, false);
        run(200);
        guide.findViewById(R.id.guide_last_bt_start).performClick();
        assertTrue(guide.isFinishing());
        // Nothing is queued, so finishing the guide started no screen.
        assertNull("the guide from about goes back, not home", shadowOf(app).getNextStartedActivity());

        about.findViewById(R.id.appabout_check).performClick();
        // until() polls the latest toast text until it is non-null, then compares it.
        assertEquals(app.getString(R.string.yijingshizuixinbanben), until(15000, ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void aboutOffersTheServersNewerVersionAndDownloadsItInTheBackground() throws Exception {
        AppAboutActivity about = openAbout(startApp());
        // Lowered right before the check, so the server's version counts as newer.
        installedVersion("0.9.0");
        about.findViewById(R.id.appabout_check).performClick();
        // The lambda yields the dialog or null. until() keeps polling until a showing dialog that
        // has an OK button appears.
        Dialog offer = until(15000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_custome_ok) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals(app.getString(R.string.zuixinbanben), ((TextView) offer.findViewById(R.id.dlg_custome_title)).getText().toString());
        assertEquals(serverVersion().getProperty("Introductions"), ((TextView) offer.findViewById(R.id.dlg_custome_content)).getText().toString());
        offer.findViewById(R.id.dlg_custome_ok).performClick();

        File apk = new File(Environment.getExternalStorageDirectory(), "rrcx/tmp/update.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 30 s for notification id 2. Its title is then checked against
        // R.string.gengxinwancheng.
        Notification done = until(30000, () -> shadowOf(nm).getNotification(2));
        assertArrayEquals(Files.readAllBytes(SERVER_APK.toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(app.getString(R.string.gengxinwancheng), shadowOf(done).getContentTitle().toString());
        // Firing the notification's intent must start a view intent for the downloaded file, typed
        // as a package archive.
        done.contentIntent.send();
        run(200);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void startIsAnsweredFromTheServersVersionData() throws Exception {
        // The first start may pass through the guide. The second start, after the restart, is
        // measured.
        startApp();
        restart();
        int dialogs = ShadowDialog.getShownDialogs().size();
        startApp(); // same version as the server's: straight home
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        restart();
        installedVersion("0.9.0");
        // The splash screen is built directly, because startApp() expects to reach home without
        // answering a dialog.
        build(AppSplashActivity.class, new Intent(app, AppSplashActivity.class));
        Dialog offer = until(15000, () -> ShadowDialog.getShownDialogs().size() > dialogs ? ShadowDialog.getLatestDialog() : null);
        assertEquals(app.getString(R.string.upapp), ((TextView) offer.findViewById(R.id.dlg_custome_title)).getText().toString());
        assertEquals(serverVersion().getProperty("Introductions"), ((TextView) offer.findViewById(R.id.dlg_custome_content)).getText().toString());
        offer.findViewById(R.id.dlg_custome_ok).performClick();
        // Accepting the offer still moves on to the home screen, while the download continues.
        next(HomeActivity.class);
        File apk = new File(Environment.getExternalStorageDirectory(), "rrcx/tmp/update.apk");
        // The download counts as complete once the file's length equals the server APK's length;
        // the lambda returns null until then.
        until(30000, () -> apk.length() == SERVER_APK.length() ? true : null);
    }

    // ---- MainService

    @Test
    public void loginStartsTheControlConnectionWhichKeepsItsHeartbeatUntilStopped() throws Exception {
        login(startApp());
        BaseApplication base = BaseApplication.getInstance();
        // command 0: the profile from the server replaces what the login reply gave, in memory and in the database
        until(15000, () -> "测试乘客".equals(base.user.getName()) ? true : null);
        assertEquals("测试乘客", new UserDao(app).getUserByID(base.user.getWorkNo()).getName());
        // command 0x14: connected to the control centre; heartbeats answered on the same session
        IoSession session = until(20000, () -> (IoSession) field(base.mainService, "nsession"));
        // 16 s of running leaves room for the two or more heartbeats asserted below.
        run(16000);
        // The same session object shows that no reconnect happened during the wait.
        assertSame(session, field(base.mainService, "nsession"));
        assertTrue(session.isConnected());
        assertTrue("heartbeats sent", session.getWrittenMessages() >= 2);
        assertTrue("each answered (9001 of 36 bytes)", session.getReadBytes() >= 36 * session.getWrittenMessages());
        assertEquals("the answers are taken as heartbeat answers, none left for the handler", 0, session.getReadMessages());
        // command 0x16 sends while connected; 0x15 stops, for good; 0x14 starts again
        assertTrue(EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()));
        EngineUtils.getInstance().stopControlCenter();
        // Refused as soon as the stop is requested, even before the session has closed.
        assertFalse(EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()));
        // After 4 s the session is closed, and sends are still refused.
        run(4000);
        assertFalse(session.isConnected());
        assertFalse(EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()));
        EngineUtils.getInstance().startControlCenter();
        // Sends are accepted again only once the new connection is up, so the polling waits for
        // it.
        until(20000, () -> EngineUtils.getInstance().sendControlCmd(ControlCmd.getHeartCmd()) ? true : null);
    }

    @Test
    public void locationFromTheServiceReachesTheApplicationUntilStopped() throws Exception {
        BaseApplication base = BaseApplication.getInstance();
        // bound by the application, which starts location (0x1e)
        until(4000, () -> base.currentLocation);
        assertEquals("深圳市", base.current_city);
        EngineUtils.getInstance().stopLocClient();
        // Clearing the field and waiting 4 s shows that no update arrives after the stop.
        base.currentLocation = null;
        run(4000);
        assertNull(base.currentLocation);
        EngineUtils.getInstance().startLocClient();
        until(1000, () -> base.currentLocation);
        base.currentLocation = null;
        EngineUtils.getInstance().requestLoc();
        // A window this short shows that requestLoc answers directly.
        until(200, () -> base.currentLocation); // at once, not after the 3 s scan span
    }

    // ---- the user's steps

    /** Starts the app from its launcher screen and follows it home (through the guide on the first start). */
    private HomeActivity startApp() throws Exception {
        build(AppSplashActivity.class, new Intent(app, AppSplashActivity.class));
        // The intent is peeked, not taken, so next() can take it and build that screen.
        Intent next = until(20000, () -> shadowOf(app).peekNextStartedActivity());
        // Only the first start in a process with no stored state shows the guide. Later starts go
        // straight home.
        if (next.getComponent().getClassName().equals(AppGuideActivity.class.getName())) {
            AppGuideActivity guide = next(AppGuideActivity.class);
            ((ViewPager) guide.findViewById(R.id.guide_vp_show)).setCurrentItem(3, false);
            run(200);
            guide.findViewById(R.id.guide_last_bt_start).performClick();
        }
        next(HomeActivity.class);
        run(500);
        // Returns the home screen that next() just recorded.
        return currentHome();
    }

    private HomeActivity currentHome() {
        // Searches from the newest entry, so after several starts the latest home screen is
        // returned.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get() instanceof HomeActivity) return (HomeActivity) screens.get(i).get();
        }
        throw new AssertionError("no home screen");
    }

    /** Logs in with the server's test account through the login screen. */
    private void login(HomeActivity home) throws Exception {
        home.findViewById(R.id.title_right_tv).performClick();
        // The login screen is opened for a result. That result is handed back below, as Android
        // would, after the login screen finishes.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        UserLoginRegActivity login = build(UserLoginRegActivity.class, request.intent);
        run(200);
        ((EditText) login.findViewById(R.id.login_phone_no)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_comit).performClick();
        // The login screen finishes only after the server has answered the login.
        until(20000, () -> login.isFinishing() ? true : null);
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        run(200);
        assertNotNull(BaseApplication.getInstance().user);
    }

    private AppSettingActivity openSettings(HomeActivity home) throws Exception {
        home.findViewById(R.id.indexmenu_setting).performClick();
        AppSettingActivity settings = next(AppSettingActivity.class);
        run(200);
        return settings;
    }

    /**
     * The address book opens inside the settings activity, as the title change shows. So the
     * settings activity itself is returned.
     */
    private Activity openAddressBook(AppSettingActivity settings) throws Exception {
        settings.findViewById(R.id.setting_dizhibu).performClick();
        run(200);
        assertEquals(app.getString(R.string.dizhibu), text(settings, R.id.title));
        return settings;
    }

    private AppAboutActivity openAbout(HomeActivity home) throws Exception {
        home.findViewById(R.id.indexmenu_about).performClick();
        AppAboutActivity about = next(AppAboutActivity.class);
        run(200);
        return about;
    }

    /** In the place chooser the caller opened for a result: types the keyword and taps the first place listed. */
    private void pickPlace(Activity caller, String keyword) throws Exception {
        // Takes the pending request from the caller's queue, so a second pickPlace sees the next
        // request.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        PlaceChooseActivity chooser = build(PlaceChooseActivity.class, request.intent);
        ((EditText) chooser.findViewById(R.id.place_choose_key)).setText(keyword);
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.place_choose_list);
        // Waits until the first row's name contains the keyword, so the click lands on a result of
        // this search.
        until(3000, () -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.item_place_name).contains(keyword) ? true : null);
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        run(200);
    }

    /** A restart of the app: its screens are gone and what it held in memory with them; what it stored stays. */
    private void restart() throws Exception {
        for (ActivityController<?> c : screens) {
            // Screens that are already destroyed are skipped. The others go through pause, stop
            // and destroy in lifecycle order.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
        // The signed-in user lives only in memory, so a restart drops it.
        BaseApplication.getInstance().user = null;
        AppLauncher.newProcess();
        // getNextStartedActivity removes one intent per call. Draining them keeps intents started
        // before the restart from being taken by next() afterwards.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        run(200);
    }

    /** The phone has this version of the app installed. */
    private void installedVersion(String versionName) {
        // Changes the versionName that the package manager reports for the app from now on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private static Properties serverVersion() throws Exception {
        Properties p = new Properties();
        // Read as UTF-8 through a Reader. Properties.load(InputStream) would decode as ISO-8859-1,
        // and the Introductions text would then not match the dialog's text.
        try (InputStreamReader r = new InputStreamReader(new FileInputStream("stubs/server/data/version.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    // ---- host helpers

    private <T extends Activity> T next(Class<T> cls) {
        // Takes the oldest queued start and fails if it is missing or belongs to another class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume. Its controller is recorded
        // so restart() can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) {
        // Uses findViewById, which returns the first match in the hierarchy, whether or not that
        // view is shown.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View v, int id) {
        // Looks up the view inside a single row view, such as a list item.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Lets the main looper, its timers and the app's background threads run for about ms milliseconds. */
    private static void run(long ms) throws InterruptedException {
        // Steps in 50 ms slices, so the time is rounded up: run(120) runs three slices, about 150
        // ms. Each slice advances the looper's clock and also sleeps for real time, so background
        // threads progress.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs whatever became due in the last slice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the value is there (not null), at most ms milliseconds. */
    private static <T> T until(long ms, Callable<T> value) throws Exception {
        // Checks once per 50 ms slice: until(200, …) tries four times in the loop, then once more
        // after it.
        for (long t = 0; t < ms; t += 50) {
            T v = value.call();
            if (v != null) return v;
            run(50);
        }
        T v = value.call();
        // The final check happens after the deadline, and a null result there fails the test with
        // the waited time.
        assertNotNull("not reached in " + ms + " ms", v);
        return v;
    }
}
