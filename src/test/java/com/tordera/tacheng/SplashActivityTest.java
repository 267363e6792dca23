/*
 * Launches SplashActivity from the app's launcher intent and follows its timeline from the moment
 * of launch. On a first run, the three guide images appear in turn with a skip button,
 * MainActivity opens between 10.9 and 11.1 s, and FristIn is stored as false. On later runs,
 * MainActivity opens between 0.9 and 1.1 s with no guides, and skip opens it at once with nothing
 * starting after. Each check sits at launchTime plus a fixed offset, reached with idleUntil.
 */
package com.tordera.tacheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.CityGeocoder.class)
public class SplashActivityTest {
    private static final String ANDROID_ID = "5a1c3e7f9b2d4680";
    private static final String CITY = "北京";

    /** The clock when the splash was launched. */
    private long launchTime;

    /** Runs the main looper until the given time after launch. */
    private void idleUntil(long millis) {
        // Waits out the gap between now and launchTime + millis; for example, launched at uptime
        // 1000 with the clock now at 1300, idleUntil(1900) idles 1600 ms, up to 2900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launchTime + millis - SystemClock.uptimeMillis()));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the "FoodTrip" file whose FristIn and StartMain flags
        // the tests seed and read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrip", 0);
    }

    /**
     * Launches the app's launcher activity. Robolectric's own view animations would run to their end
     * at once and move the clock on by seconds; real ones move it a frame at a time.
     */
    private SplashActivity launch() {
        ShadowView.setUseRealViewAnimations(true);
        // Taken before setup(), so time spent inside setup counts against the schedule.
        launchTime = SystemClock.uptimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry is SplashActivity, which is then built from
        // that same intent.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsGuidesThenOpensMainScreenOnItsHomePage() throws Exception {
        TestDevice.prepare(ANDROID_ID, CITY);
        SplashActivity splash = launch();
        idleUntil(1900);
        assertEquals(View.GONE, splash.guide0Image.getVisibility());
        idleUntil(2100);
        assertEquals(View.VISIBLE, splash.guide0Image.getVisibility());
        assertEquals(View.VISIBLE, splash.skipButton.getVisibility());
        assertEquals(View.GONE, splash.guide1Image.getVisibility());
        idleUntil(5100);
        assertEquals(View.VISIBLE, splash.guide1Image.getVisibility());
        assertEquals(View.GONE, splash.guide2Image.getVisibility());
        idleUntil(8100);
        assertEquals(View.VISIBLE, splash.guide2Image.getVisibility());
        // No MainActivity yet at 10.9 s; by 11.1 s it has been started and the splash is
        // finishing.
        idleUntil(10900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(11100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The default true would come back if nothing were stored, so false proves the first run
        // was recorded.
        assertFalse(prefs().getBoolean("FristIn", true));

        // Builds MainActivity from the exact intent the splash sent, then reads the first page
        // load it makes during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowWebView web = shadowOf(main.webView);
        String deviceId = web.getLastAdditionalHttpHeaders().get("DeviceId");
        System.out.println("Home page: " + web.getLastLoadedUrl() + " with DeviceId " + deviceId);
        assertEquals("http://ms.shop.example?city=" + URLEncoder.encode(CITY, "UTF-8"), web.getLastLoadedUrl());
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString(), deviceId);
    }

    @Test
    public void laterLaunchOpensMainScreenAfterOneSecondWithoutGuides() {
        // commit() writes before launch, so the splash starts as a returning launch.
        prefs().edit().putBoolean("FristIn", false).commit();
        SplashActivity splash = launch();
        idleUntil(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(View.GONE, splash.guide0Image.getVisibility());
    }

    @Test
    public void skipOpensMainScreenOnceAndForAll() {
        SplashActivity splash = launch();
        idleUntil(2100);
        splash.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Skipping also clears FristIn and sets StartMain.
        assertFalse(prefs().getBoolean("FristIn", true));
        assertTrue(prefs().getBoolean("StartMain", false));
        // getNextStartedActivity already took the earlier intent off the list, so null here means
        // the timed start never fires after a skip.
        idleUntil(11100);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
