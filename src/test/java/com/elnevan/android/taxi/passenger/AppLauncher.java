package com.elnevan.android.taxi.passenger;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.engine.EngineUtils;
import com.elnevan.android.taxi.passenger.service.MainService;
import com.mivarex.utils.data.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: does the host's part only. It launches an activity (-Dactivity, by default the launcher)
 * as Android would, lets the app run, follows each activity the app starts, and prints every screen it reaches
 * with its visible texts. Not a test: surefire runs it only when named (-Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Application app = RuntimeEnvironment.getApplication();
        bindServices();
        int screens = Integer.getInteger("screens", 6);
        long settle = Long.getLong("settle", 4000);
        // -Dlaunches: how many times the user starts the app (the later launches find what the first one kept)
        for (int launch = 1, launches = Integer.getInteger("launches", 2); launch <= launches; launch++) {
            System.out.println("--- launch " + launch);
            Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (int i = 0; i < screens && intent != null; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                run(settle);
                print(activity);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** A new process: the app's singletons start again with this test's application (Robolectric keeps static fields). */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {EngineUtils.class, DatabaseManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The host's part of bindService: Robolectric hands a null binder, Android would create the service and hand its own. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, MainService.class),
                    Robolectric.buildService(MainService.class).create().get().onBind(new Intent(app, MainService.class)));
        }
    }

    /** Lets the main looper, its timers and the app's background threads run for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("    " + t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> d = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), d);
            System.out.println("  [dialog] " + String.join(" | ", d));
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.toString().trim().length() > 0) out.add(s.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The messages the phone received, as the stand-in server's SMS gateway shows them (/sms/<phone>). */
    public static List<String> sms(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.taxi.example:8061/sms/" + phone).openConnection();
        if (c.getResponseCode() != 200) return Collections.<String>emptyList();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return Arrays.asList(s.useDelimiter("\\A").next().split("\n"));
        }
    }
}
