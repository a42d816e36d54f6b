package com.elnevan.android.taxi.passenger.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnevan.android.socket.ConvertUtil;
import com.elnevan.android.socket.ThreadManager;
import com.elnevan.android.taxi.passenger.AppLauncher;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.custom_views.PullDownListView;
import com.elnevan.android.taxi.passenger.service.ServiceBdLocation;
import com.elnevan.android.taxi.passenger.util.MyApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's start and order jobs, from ActivityLoad through the screens the app opens, as the preloaded
 * passenger, against the stand-in server (its driver takes an order a few steps later and drives it to the end).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OlderOrderTest.SleepingSystemClock.class, OlderOrderTest.Microphone.class})
public class OlderOrderTest {

    /**
     * The host's SystemClock.sleep: Android sleeps the calling thread, Robolectric only moves its clock on. With that,
     * the order socket's 50 ms read poll (ThreadManager.readStream) spins and races the app's timers ahead.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The host's microphone: what the recorder heard is in its output file when it stops (AMR header, one frame). As on
     * Android, stopping before the first frame (20 ms) was heard fails.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] HEARD = "#!AMR\n<\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007".getBytes();
        long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            if (SystemClock.uptimeMillis() - started < 20) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(HEARD);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One screen of the task as Android keeps it, and who started it for a result with which code. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode = -1;
        boolean resumed = true;
    }

    final List<Screen> stack = new ArrayList<>();
    final Set<String> services = new HashSet<>();

    @Before
    public void newProcess() {
        // the host's speaker plays any sound the app gives it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // a new process: no socket manager left from an earlier test's application
        ServiceBdLocation.socketThreadManager = null;
        System.clearProperty("stub.location");
    }

    @After
    public void endProcess() throws IOException {
        System.clearProperty("stub.location");
        // the screens go (their timers would go on in the next test's looper)
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.remove(i);
            if (s.resumed) {
                s.controller.pause();
            }
            s.controller.stop().destroy();
        }
        // the process ends: its order socket hears nothing more (its reading thread cannot be ended, and
        // Robolectric would hand what it hears to the next test's screens)
        ThreadManager tm = ServiceBdLocation.socketThreadManager;
        if (tm != null && tm.getSocket() != null) {
            tm.getSocket().shutdownInput();
        }
        ServiceBdLocation.socketThreadManager = null;
    }

    // ---- the host

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MyApp myApp() {
        return (MyApp) app();
    }

    Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The host's part after the app acted: starts the services and screens asked for, removes finished screens and hands their results back. */
    void sync() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                throw new IllegalArgumentException("Service Intent must be explicit: " + intent); // as Android 5 and later
            }
            if (services.add(intent.getComponent().getClassName())) {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue; // the phone, the browser, the settings: other apps
            }
            Screen s = new Screen();
            if (!stack.isEmpty()) {
                Activity starter = top();
                ShadowActivity.IntentForResult r;
                while ((r = shadowOf(starter).getNextStartedActivityForResult()) != null) {
                    if (r.requestCode >= 0 && r.intent.filterEquals(intent)) {
                        s.requester = starter;
                        s.requestCode = r.requestCode;
                    }
                }
                Screen below = stack.get(stack.size() - 1);
                if (below.resumed) {
                    below.controller.pause();
                    below.resumed = false;
                }
            }
            s.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            stack.add(s);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.controller.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            for (Screen r : stack) {
                if (r.controller.get() == s.requester && !s.requester.isFinishing()) {
                    ShadowActivity result = shadowOf(s.controller.get());
                    shadowOf(s.requester).callOnActivityResult(s.requestCode, result.getResultCode(), result.getResultIntent());
                }
            }
            if (i == stack.size() && !stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).controller.resume();
                stack.get(stack.size() - 1).resumed = true;
            }
            if (s.resumed) {
                s.controller.pause();
            }
            s.controller.stop().destroy();
            i = stack.size();
        }
        for (Screen s : stack) {
            shadowOf(s.controller.get()).setIsTaskRoot(s == stack.get(0));
        }
    }

    /** Lets the app, its timers, the host and the server run until the condition holds. */
    void waitUntil(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle(50);
            sync();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                if (!stack.isEmpty()) {
                    AppLauncher.print(top());
                }
                throw new AssertionError("waited for " + what + (stack.isEmpty() ? "" : ", in front: " + top().getClass().getSimpleName()));
            }
            Thread.sleep(50);
        }
    }

    /** Runs until the screen in front is the expected one. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T waitFor(final Class<T> expected, long timeoutMs) throws Exception {
        waitUntil(expected.getSimpleName(), () -> !stack.isEmpty() && top().getClass() == expected, timeoutMs);
        return (T) top();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) throws Exception {
        top().findViewById(id).performClick();
        sync();
    }

    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(top().getWindow().getDecorView(), id);
    }

    /** What the shown dialogs say. */
    static String dialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Whether the last launch showed the guide. */
    boolean guided;

    /** The launcher starts the app by its name: ActivityLoad, then (first launch only) the guide, then the older home. */
    HomeActivity launch() throws Exception {
        if (stack.isEmpty()) {
            AppLauncher.bindServices();
        } else {
            stack.get(stack.size() - 1).controller.pause();
            stack.get(stack.size() - 1).resumed = false;
        }
        Screen load = new Screen();
        load.controller = Robolectric.buildActivity(ActivityLoad.class, new Intent().setClassName(app(), ActivityLoad.class.getName())).setup();
        stack.add(load);
        waitUntil("guide or home", () -> top() instanceof ActivityGuide || (top() instanceof HomeActivity && top() != load.controller.get()), 10000);
        guided = top() instanceof ActivityGuide;
        if (guided) {
            ((ViewPager) top().findViewById(R.id.vp_guide)).setCurrentItem(2);
            click(R.id.btn_guide_start);
        }
        return waitFor(HomeActivity.class, 10000);
    }

    /** Signs in on the older login screen from the home's title bar, as its own passenger of the server. */
    HomeActivity login() throws Exception {
        click(R.id.rightBtn);
        waitFor(ActivityLogin.class, 10000);
        type(R.id.phoneNumEdit, "13800000031");
        type(R.id.passwordEdit, "123456");
        click(R.id.loginBtn);
        HomeActivity home = waitFor(HomeActivity.class, 20000);
        assertTrue(myApp().isLogin());
        return home;
    }

    /** On a place screen: types a place and takes the first suggestion. */
    void choosePlace(String keyword) throws Exception {
        type(R.id.keywordEdit, keyword);
        idle(300);
        ListView list = (ListView) top().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(300);
        sync();
    }

    /** From the home: 叫车, a destination and a tip, 确认叫车; returns the wait screen. */
    AppointCallOrderActivity order(String destination, int tip) throws Exception {
        click(R.id.callTaxiLayout);
        waitFor(EndPlaceActivity.class, 10000);
        choosePlace(destination);
        click(tip);
        click(R.id.submitBtn);
        return waitFor(AppointCallOrderActivity.class, 20000);
    }

    /** The order as the platform keeps it, by the app's own order-detail call. */
    static JSONObject serverOrder(String orderId) throws Exception {
        URL url = new URL(app().getString(R.string.api_http_url) + "&module=Order&action=GetSignalOrderDetail_All&orderID=" + orderId);
        try (InputStream in = url.openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return new JSONObject(sc.useDelimiter("\\A").next()).getJSONObject("Msg");
        }
    }

    /** The order the app follows, by its decimal id (the platform's operation id). */
    static String orderId() {
        return String.valueOf(Integer.parseInt(myApp().getCurTaxiOrder().getOperationId(), 16));
    }

    // ---- the jobs

    @Test
    public void startOpensHomeWithMapNearbyCarsAdAndUpdateCheck() throws Exception {
        final HomeActivity home = launch();
        waitUntil("cars and version", () -> home.carMarkerList != null && myApp().getVersion() != null, 30000);
        assertEquals("福田区福中三路市民中心", text(home.mPopView, R.id.title));
        assertEquals(myApp().getCurCarList().size(), home.carMarkerList.size());
        assertTrue(home.carMarkerList.size() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ADLayout).getVisibility());
        assertTrue(text(R.id.AdContentText).startsWith("新用户注册即送"));
        assertEquals("1.0.0", myApp().getVersion().getVersionNo());
        assertFalse(dialogs().contains("新版本"));
    }

    @Test
    public void guideOnTheFirstLaunchOnlyAndFromAbout() throws Exception {
        launch();
        assertTrue(guided);
        HomeActivity first = (HomeActivity) top();
        HomeActivity later = launch();
        assertFalse(guided);
        assertTrue(later != first);
        click(R.id.aboutLayout);
        waitFor(ActivityAbout.class, 10000);
        click(R.id.helpLayout);
        ActivityGuide guide = waitFor(ActivityGuide.class, 10000);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        click(R.id.btn_guide_start);
        waitFor(ActivityAbout.class, 10000); // back where it was opened, no other home
    }

    @Test
    public void laterLaunchSignedInOpensHomeOnTheOrderSocket() throws Exception {
        launch();
        login();
        waitUntil("the order socket", () -> ServiceBdLocation.getSocketThreadManager() != null, 10000);
        ServiceBdLocation.socketThreadManager.getSocket().shutdownInput(); // the earlier process is gone
        ServiceBdLocation.socketThreadManager = null;
        services.clear();
        HomeActivity home = launch();
        assertFalse(guided);
        assertEquals(View.GONE, home.findViewById(R.id.rightBtn).getVisibility()); // signed in
        waitUntil("the order socket", () -> ServiceBdLocation.getSocketThreadManager() != null
                && ServiceBdLocation.getSocketThreadManager().getSocket() != null, 10000);
    }

    @Test
    public void orderSocketJoinsAFrameThatComesInTwoReads() throws Exception {
        launch();
        login();
        waitUntil("the order socket", () -> ServiceBdLocation.getSocketThreadManager() != null
                && ServiceBdLocation.getSocketThreadManager().getSocket() != null, 10000);
        try (ServerSocket centre = new ServerSocket(0)) {
            ServiceBdLocation.socketThreadManager.setSocket(new Socket("localhost", centre.getLocalPort()));
            Socket line = centre.accept();
            // the centre's answer (9001) to an order (8F00): account, serials, result 00, operation id 00000123, check byte
            byte[] frame = ConvertUtil.stringToByte("7e9001" + String.format("%048d", 0) + "8f000000000123007e");
            line.getOutputStream().write(frame, 0, 10);
            Thread.sleep(1500); // the app reads the first part alone
            line.getOutputStream().write(frame, 10, frame.length - 10);
            waitUntil("the order's operation id", () -> "00000123".equals(myApp().getCurTaxiOrder().getOperationId()), 10000);
        }
    }

    @Test
    public void orderGoesThroughWaitDriverComingInCarAndFinished() throws Exception {
        launch();
        login();
        order("会展", R.id.layout5);
        waitFor(PreGetOnOrder.class, 30000);
        String id = orderId();
        waitUntil("driver shown", () -> text(R.id.driverNameTv).length() > 0, 10000);
        assertEquals("接驾中", text(R.id.title));
        assertEquals(myApp().getCurTaxiOrder().getDriver().getCarCode(), text(R.id.carCodeTv));
        assertEquals(114.07, myApp().getCurTaxiOrder().getDriver().getLongi(), 0.05); // where the driver accepted, near the pickup
        waitFor(GetOnOrder.class, 30000);
        assertEquals(id, top().getIntent().getStringExtra("orderId"));
        waitFor(WaitPayOrder.class, 30000);
        waitUntil("fare shown", () -> text(R.id.title).equals("已完成"), 10000);
        JSONObject o = serverOrder(id);
        assertEquals(3, o.getInt("Status"));
        assertEquals("会展中心", text(R.id.endAddrText));
        assertEquals("5", text(R.id.tipPriceTv));
        assertEquals(o.getDouble("Amount"), Double.parseDouble(text(R.id.priceTv)), 0.001);
    }

    @Test
    public void voiceOrderUploadsItsRecording() throws Exception {
        launch();
        login();
        View talk = top().findViewById(R.id.voiceCallLayout);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // a tap: nothing heard yet
        idle(100);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(500);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, top().findViewById(R.id.sendVoiceCallLayout).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(9600); // held past the end of the short recordings' ten seconds: still recording
        assertEquals(View.GONE, top().findViewById(R.id.sendVoiceCallLayout).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 9600, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(2000); // 按住说话 for two seconds
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
        assertEquals(View.VISIBLE, top().findViewById(R.id.sendVoiceCallLayout).getVisibility());
        click(R.id.layout10);
        click(R.id.sendVoiceCallLayout);
        waitFor(AppointCallOrderActivity.class, 20000);
        String voice = myApp().getCurTaxiOrder().getAudioFileID();
        try (InputStream in = new URL(app().getString(R.string.api_http) + "/passenger/get_voice/" + voice + ".amr").openStream()) {
            assertArrayEquals(Microphone.HEARD, readAll(in));
        }
        waitUntil("the order's id", () -> myApp().getCurTaxiOrder().getOperationId() != null, 10000);
        assertEquals(10, serverOrder(orderId()).getDouble("TipsTotal"), 0.001);
    }

    @Test
    public void orderCancelledWithReason() throws Exception {
        launch();
        login();
        order("会展", R.id.layoutO);
        waitFor(PreGetOnOrder.class, 30000);
        String id = orderId();
        waitUntil("the driver on his way", () -> myApp().getLastOrderId() == null, 20000);
        click(R.id.btnCancel);
        waitFor(NoGetOnReasonActivity.class, 10000);
        click(R.id.reason3Layout);
        click(R.id.submitBtn);
        HomeActivity home = waitFor(HomeActivity.class, 10000);
        assertEquals(5, serverOrder(id).getInt("Status")); // cancelled after the driver accepted
        assertEquals(null, myApp().getCurTaxiOrder().getOperationId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottem_btn_layout).getVisibility());
        // the order in the history shows the reason
        click(R.id.useRecordLayout);
        MyOrderHistoryListActivity history = waitFor(MyOrderHistoryListActivity.class, 10000);
        final ListView list = ((PullDownListView) history.findViewById(R.id.listView)).mListView;
        waitUntil("the history", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000);
        int newest = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(newest, null, list), newest, 0);
        assertEquals(id, waitFor(CancelOrder.class, 10000).getIntent().getStringExtra("orderId"));
        waitUntil("the reason", () -> text(R.id.cancelDesciption).length() > 0, 10000);
        assertEquals("等太久，取消订单", text(R.id.cancelDesciption));
    }

    /** ReserveActivity with start and end chosen on their screens; time chosen when dayWheel is not null. */
    void fillBooking(int day) throws Exception {
        click(R.id.reserveLayout);
        waitFor(ReserveActivity.class, 10000);
        if (day > 0) {
            click(R.id.reserveTimeLayout);
            waitFor(SelectTimeDialogActivity.class, 10000);
            NumberPicker days = (NumberPicker) ((android.view.ViewGroup) top().findViewById(R.id.time_picker)).getChildAt(0);
            days.setValue(day);
            shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, day);
            click(R.id.btn_time_ok);
            waitFor(ReserveActivity.class, 10000);
        }
        click(R.id.reserveStartPlaceLayout);
        waitFor(ReserveStartPlaceActivity.class, 10000);
        click(R.id.currentAddressLinearLayout);
        waitFor(ReserveActivity.class, 10000);
        click(R.id.reserveEndPlaceLayout);
        waitFor(ReserveEndPlaceActivity.class, 10000);
        choosePlace("深圳北");
        waitFor(ReserveActivity.class, 10000);
    }

    @Test
    public void bookingForLaterIsPlaced() throws Exception {
        launch();
        login();
        fillBooking(1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals("福田区福中三路市民中心", text(R.id.reserveStartText));
        assertEquals("深圳北站", text(R.id.reserveEndText));
        click(R.id.layout5);
        click(R.id.reserveSubmitLayout);
        waitFor(AppointCallOrderActivity.class, 20000);
        waitFor(ReserveOrderNotStart.class, 30000);
        waitUntil("booking shown", () -> text(R.id.bookingTimeText).length() > 0, 10000);
        assertEquals("未开始", text(R.id.title));
        JSONObject o = serverOrder(orderId());
        assertTrue(o.getString("BookingTime"), o.getString("BookingTime").replace('/', '-').startsWith(day));
        assertEquals(9, o.getInt("Status")); // accepted, the driver sets off shortly before the time
    }

    @Test
    public void bookingWithoutTimeIsRefused() throws Exception {
        launch();
        login();
        fillBooking(0);
        click(R.id.reserveSubmitLayout);
        idle(500);
        assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ReserveActivity);
        idle(3000);
        assertEquals(null, myApp().getCurTaxiOrder().getOperationId()); // nothing went to the platform
    }

    // ---- the rules they rest on

    @Test
    public void waitWithoutDriverRetriesWithNewTipAndCancelsOnlyWhenConfirmed() throws Exception {
        System.setProperty("stub.location", "22.488020,113.920110"); // 蛇口港: no car within reach
        launch();
        login();
        final AppointCallOrderActivity wait = order("蛇口", R.id.layoutO);
        final View noDriver = wait.findViewById(R.id.noDriverResponseLayout);
        waitUntil("no driver", () -> noDriver.getVisibility() == View.VISIBLE, 20000);
        String first = orderId();
        click(R.id.layout15);
        click(R.id.retryOrderLayout);
        waitUntil("the order sent again", () -> myApp().getCurTaxiOrder().getOperationId() != null && !orderId().equals(first), 20000);
        assertEquals(View.VISIBLE, wait.findViewById(R.id.waitLayout).getVisibility());
        JSONObject again = serverOrder(orderId());
        assertEquals(15, again.getDouble("TipsTotal"), 0.001);
        assertEquals(serverOrder(first).getString("StartAddr"), again.getString("StartAddr"));
        // 取消叫车 asks first: 再等等 keeps waiting, 确定 cancels
        click(R.id.backLayout);
        waitFor(ConfirmOperateActivity.class, 10000);
        assertEquals("确定取消叫车？", text(R.id.tv_confirm_message));
        click(R.id.btn_confirm_cancel);
        waitFor(AppointCallOrderActivity.class, 10000);
        assertFalse(wait.isFinishing());
        click(R.id.backLayout);
        waitFor(ConfirmOperateActivity.class, 10000);
        click(R.id.btn_confirm_ok);
        HomeActivity home = waitFor(HomeActivity.class, 10000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottem_btn_layout).getVisibility());
        // the screen closes as soon as the cancel is sent; the server's answer then clears the order
        waitUntil("the cancel answered", () -> myApp().getCurTaxiOrder().getOperationId() == null, 10000);
    }

    @Test
    public void orderScreensFollowTheDriverFromWhicheverScreenIsInFront() throws Exception {
        launch();
        login();
        order("会展", R.id.layoutO);
        waitFor(PreGetOnOrder.class, 30000);
        waitUntil("the driver on his way", () -> myApp().getLastOrderId() == null, 20000);
        click(R.id.backLayout); // back to the home, a MyBaseActivity
        waitFor(HomeActivity.class, 10000);
        waitFor(GetOnOrder.class, 30000); // the pickup, routed by MyBaseActivity
        waitFor(WaitPayOrder.class, 30000);
    }

    @Test
    public void driverCancellingShowsTheCancelledOrder() throws Exception {
        System.setProperty("stub.location", "22.632170,113.821050"); // 宝安国际机场: its one car's driver cancels
        launch();
        login();
        order("深圳北", R.id.layoutO);
        String id = waitFor(CancelOrder.class, 30000).getIntent().getStringExtra("orderId");
        waitUntil("the reason", () -> text(R.id.cancelDesciption).length() > 0, 10000);
        assertEquals(6, serverOrder(id).getInt("Status"));
        assertTrue(text(R.id.cancelDesciption), text(R.id.cancelDesciption).startsWith(serverOrder(id).getString("DriverName") + "于"));
    }

    @Test
    public void updateOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9.0";
        launch();
        waitUntil("the update offer", () -> dialogs().contains("您有新版本可用1.0.0,是否下载？"), 15000);
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
