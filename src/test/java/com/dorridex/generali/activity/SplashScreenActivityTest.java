/*
 * Robolectric tests of where SplashScreenActivity sends the user when it starts. Before each test
 * the default time zone is shifted so the local clock reads 20:00, and six runtime permissions are
 * granted to the application; after each test AppState.reset runs. startSplash drives the main
 * looper and returns the first activity the splash starts. Two tests compare that activity with
 * LoginActivity for a fresh install and with NavigationDrawer once the isLoggedIn preference is
 * true. The third puts an executable su file on the PATH and checks only that the activity is
 * finishing after setup.
 */
package com.dorridex.generali.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.testsupport.AppState;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void outsideOfficeHours() {
        // The device clock stands at 20:00 local time, so the splash goes on without the Play
        // services location check (LocationHelper.isWithinOfficeHours).
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Hours to add to UTC so that local time reads 20. With UTC at 09:xx, (20 - 9 + 24) % 24 =
        // 11; with UTC at 23:xx, (20 - 23 + 24) % 24 = 21. The + 24 keeps the left operand
        // positive, so % never gives a negative hour. Minutes are left alone, so local time falls
        // somewhere in 20:00 to 20:59.
        int offsetHours = (20 - now.get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Offsets above 12 are folded to the negative side, so 21 becomes -3 and the zone ID stays
        // within GMT-11:00 to GMT+12:00. %+03d always prints a sign and two digits, for example
        // GMT+11:00 or GMT-03:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offsetHours > 12 ? offsetHours - 24 : offsetHours)));
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so permission checks the activity makes report
        // these six as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void resetApp() {
        // Runs after every test, failed ones included.
        AppState.reset();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible before
     * polling begins. Each of at most 50 rounds sleeps 100 ms of real time and then moves the
     * paused main looper's clock on by 500 ms, so other threads get wall time while delayed
     * main-thread messages come due. That is about 5 s real and 25 s simulated in all, and the
     * first started Intent ends the loop.
     */
    static Intent startSplash() throws InterruptedException {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so each call sees only
            // activities started since the previous call.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        // Null when nothing was started in all 50 rounds; the tests call getComponent on the
        // result directly.
        return null;
    }

    @Test
    public void freshInstallReachesLogin() throws Exception {
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInUserReachesDrawer() throws Exception {
        // Sets the isLoggedIn preference, keyed by its string resource, to true before the
        // activity is built.
        EvidensFramework.preferences.putValue(
                RuntimeEnvironment.getApplication().getString(R.string.isLoggedIn), true, 2);
        Intent next = startSplash();
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceWithSuOnItsPathIsRefused() throws Exception {
        // Names su inside the first directory of the test process's PATH; writing there needs that
        // directory to exist and be writable.
        File su = new File(System.getenv("PATH").split(":")[0], "su");
        Files.write(su.toPath(), "#!/bin/sh\n".getBytes());
        su.setExecutable(true);
        try {
            // No polling here: the activity must already be finishing when setup() returns.
            SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            assertTrue(activity.isFinishing());
        } finally {
            // Deleted in finally, so the file leaves the PATH even when the assertion fails.
            su.delete();
        }
    }
}
