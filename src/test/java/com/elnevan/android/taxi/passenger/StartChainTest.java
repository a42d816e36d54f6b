/*
 * Checks the launch chain. Each call to launch binds the app's services, sets up the splash
 * screen, runs the app for 3000 ms and returns the next activity the application started. The
 * single test calls launch twice in one run, so the second launch sees what the first left behind:
 * the guide is expected first and home second.
 */
package com.elnevan.android.taxi.passenger;

import android.content.Intent;

import com.elnevan.android.taxi.passenger.ui.activity.AppGuideActivity;
import com.elnevan.android.taxi.passenger.ui.activity.AppSplashActivity;
import com.elnevan.android.taxi.passenger.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Start: the first launch goes from the splash to the guide, a later one (after the server's version check) home. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private Intent launch() throws Exception {
        AppLauncher.bindServices();
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        AppLauncher.run(3000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenLaterLaunchGoesHome() throws Exception {
        assertEquals(AppGuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
