/*
 * Checks MainActivity under Robolectric on a device set up by TestDevice. It checks the URLs the
 * web view loads (home, category and city pages, each ending in the URL-encoded city) and the
 * DeviceId header, which is the name-based UUID of the device's id. Each test calls
 * TestDevice.prepare before start(), because the first page load during setup already carries the
 * city and the header. Delayed behaviour (hiding the loading cover, the two-second exit window,
 * the stepped scroll) is checked by running the main looper for set spans, while the fields
 * holding wall-clock times are moved back by hand.
 */
package com.tordera.tacheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;
import java.util.UUID;

/**
 * CityGeocoder stands in for Geocoder.getFromLocation, so the location stub names whatever city
 * the latest TestDevice.prepare stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.CityGeocoder.class)
public class MainActivityTest {
    /**
     * Any id but the one the fallback test uses; the DeviceId header expected from it is
     * uuidOf(ANDROID_ID).
     */
    private static final String ANDROID_ID = "0f1e2d3c4b5a6978";
    /**
     * A non-ASCII city, so the expected URLs check that it is sent as UTF-8 percent escapes, as
     * URLEncoder writes them.
     */
    private static final String CITY = "上海";
    /**
     * The home page with an empty city parameter; the tests append the encoded city, and with no
     * location fix the loaded URL is exactly this.
     */
    private static final String HOME = "http://ms.shop.example?city=";

    @Before
    public void useRealViewAnimations() {
        // Robolectric's own view animations would run to their end at once and move the clock on
        // past the delays that the tests step through.
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Starts the main screen and lets the location result arrive. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() leaves posted tasks, such as the location delivery, waiting in the paused main
        // looper; idle() runs them.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock; anything delayed needs
        // idle(millis).
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Moves the clock on by millis, running each task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper 50 ms at a time, as a task posted while idling runs only in a later step. */
    private static void idleInSteps(long millis) {
        // Rounds up to whole 50 ms steps: 200 gives four steps (done = 0, 50, 100, 150), while 120
        // gives three, so 150 ms.
        for (long done = 0; done < millis; done += 50) {
            idle(50);
        }
    }

    private static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static String deviceIdHeader(MainActivity activity) {
        return shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("DeviceId");
    }

    private static String uuidOf(String id) throws Exception {
        // Name-based (MD5) UUID of the id's UTF-8 bytes; the same input always gives the same
        // string, which is how the expected DeviceId is rebuilt here.
        return UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
    }

    private static MainActivity.WebAppInterface bridgeOf(MainActivity activity) {
        // Fetches the object the activity registered on the web view under the name "FoodTrip", so
        // tests call its methods as page script would.
        return (MainActivity.WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("FoodTrip");
    }

    private static int imageOf(MainActivity activity, int id) {
        // Reads the resource id the image's drawable was created from, so icons are compared by
        // R.drawable id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int colorOf(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static void tapTitleBar(MainActivity activity) {
        // Sends a lone touch-down with event times of 0, near the bar's right end; two calls in a
        // row make the double tap the scroll test needs.
        activity.titleBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, activity.titleBar.getWidth() - 1, 1, 0));
    }

    /** Runs the action and asserts that it calls System.exit, which a SecurityManager stops. */
    private static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Letting every other permission through keeps the manager from stopping anything but
            // System.exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so that the catch can require exit code 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returned; fail throws an AssertionError, which the
            // SecurityException catch below does not take.
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the earlier manager even when an assertion fails, so later tests run
            // without this one.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void startShowsCoverAndLoadsHomePageWithCityAndDeviceId() throws Exception {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        assertEquals(HOME + URLEncoder.encode(CITY, "UTF-8"), lastUrl(activity));
        assertEquals(uuidOf(ANDROID_ID), deviceIdHeader(activity));
        // Nothing has reported the page finished or any progress yet, so the loading cover is
        // still up and the web view hidden.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }

    @Test
    public void deviceIdFallsBackToPhoneIdForSharedAndroidIdAndIsReused() throws Exception {
        // The fallback test's ANDROID_ID; with it, the header is built instead from the
        // TelephonyManager device id set next.
        TestDevice.prepare("9774d56d682e549c", CITY);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals(uuidOf("861234567890123"), deviceIdHeader(start()));

        // Still the same test and app data: a new activity with a normal ANDROID_ID still sends
        // the phone-based id, so the first id chosen is kept and reused.
        TestDevice.prepare(ANDROID_ID, CITY);
        assertEquals(uuidOf("861234567890123"), deviceIdHeader(start()));
    }

    @Test
    public void noLocationFixLoadsHomePageWithoutCity() {
        // A null city sets no location fix, so the location result has no city and the URL stops
        // at "city=".
        TestDevice.prepare(ANDROID_ID, null);
        assertEquals(HOME, lastUrl(start()));
    }

    @Test
    public void tabsSwitchIconsLabelColoursAndPages() throws Exception {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        int selected = activity.getResources().getColor(R.color.bottom_text_selected);
        int normal = activity.getResources().getColor(R.color.bottom_text_normal);

        // Picking the category tab swaps both tabs' icon and text colour and loads the category
        // page with the same encoded city; picking home below reverses all of it.
        activity.findViewById(R.id.bottom_category_layout).performClick();
        assertEquals(R.drawable.ic_bottom_home, imageOf(activity, R.id.bottom_home_image));
        assertEquals(normal, colorOf(activity, R.id.bottom_home_text));
        assertEquals(R.drawable.ic_bottom_category_selected, imageOf(activity, R.id.bottom_category_image));
        assertEquals(selected, colorOf(activity, R.id.bottom_category_text));
        assertEquals("http://ms.shop.example/Index/category?city=" + URLEncoder.encode(CITY, "UTF-8"), lastUrl(activity));

        activity.findViewById(R.id.bottom_home_layout).performClick();
        assertEquals(R.drawable.ic_bottom_home_selected, imageOf(activity, R.id.bottom_home_image));
        assertEquals(selected, colorOf(activity, R.id.bottom_home_text));
        assertEquals(R.drawable.ic_bottom_category, imageOf(activity, R.id.bottom_category_image));
        assertEquals(normal, colorOf(activity, R.id.bottom_category_text));
        assertEquals(HOME + URLEncoder.encode(CITY, "UTF-8"), lastUrl(activity));
    }

    @Test
    public void cityTextLoadsCityPage() throws Exception {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        activity.findViewById(R.id.header_city_text).performClick();
        assertEquals("http://ms.shop.example/City?city=" + URLEncoder.encode(CITY, "UTF-8"), lastUrl(activity));
    }

    @Test
    public void backGoesBackElseWarnsThenExitsOnSecondPressWithinTwoSeconds() {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        View backButton = activity.findViewById(R.id.header_back_layout);
        // While the page can go back, both the back key (consumed, hence true) and the header back
        // button call goBack, which gives two invocations.
        shadowOf(activity.webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        backButton.performClick();
        assertEquals(2, shadowOf(activity.webView).getGoBackInvocations());

        shadowOf(activity.webView).setCanGoBack(false);
        // With no history, the first press only shows the exit warning toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.app_exit_tips), ShadowToast.getTextOfLatestToast());
        // Moving the first press 2001 ms into the past puts it just outside the two-second window,
        // so the button press below counts as a new first press: a second toast and no finish.
        activity.lastBackTime -= 2001; // the app reads the wall clock
        backButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press comes within two seconds of the last one, so the activity finishes and calls
        // System.exit(0); isFinishing being true after the caught exit shows that finish ran
        // first.
        assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksDialOrLoadWithDeviceIdAndSetHomeModeForTheCover() {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A finished home page hides the cover within 1000 ms and shows the web view.
        client.onPageFinished(activity.webView, HOME);
        idle(1000);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        // A tel: link is handled by starting the dialer with that number rather than by loading
        // it.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        String shop = "http://www.dianping.com/shop/1";
        // A dianping.com page loads in the web view with the DeviceId header and leaves homeMode
        // false, and its page start keeps the cover hidden.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, shop));
        assertEquals(shop, lastUrl(activity));
        assertNotNull(deviceIdHeader(activity));
        assertFalse(activity.homeMode);
        client.onPageStarted(activity.webView, shop, null);
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        String item = "http://ms.shop.example/item/1";
        // A page on the home page's host sets homeMode, and its page start brings back the cover
        // and hides the web view.
        client.shouldOverrideUrlLoading(activity.webView, item);
        assertEquals(item, lastUrl(activity));
        assertTrue(activity.homeMode);
        client.onPageStarted(activity.webView, item, null);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());

        // An outside site opens in the browser, away from the bridge and the DeviceId header.
        String outside = "http://outside.example/?dianping.com";
        // Having dianping.com only in the query is not enough to keep the link in the web view; it
        // is sent out as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, outside));
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(outside), browse.getData());
        // The web view's last load is still the item page, so nothing was loaded for the outside
        // link.
        assertEquals(item, lastUrl(activity));
    }

    @Test
    public void progressStepsLoadingIconAndHidesCoverOverSeventy() {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Pairs of progress value and expected icon: 10 and 11 pin the first change, 21, 31 and 51
        // each already show the next icon, and 70 still shows ic_loading_4.
        int[][] steps = {{10, R.drawable.ic_loading_0}, {11, R.drawable.ic_loading_1}, {21, R.drawable.ic_loading_2},
                {31, R.drawable.ic_loading_3}, {51, R.drawable.ic_loading_4}, {70, R.drawable.ic_loading_4}};
        for (int[] step : steps) {
            chrome.onProgressChanged(activity.webView, step[0]);
            assertEquals("at " + step[0], step[1], imageOf(activity, R.id.main_loading_image));
        }
        // At 70 the cover stays up even after a full second.
        idle(1000);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());

        chrome.onProgressChanged(activity.webView, 71);
        assertEquals(R.drawable.ic_loading_5, imageOf(activity, R.id.main_loading_image));
        // Above 70 the cover goes after a delay: it is still up 900 ms after the 71 report and
        // gone by 1100 ms.
        idle(900);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void bridgeShowsAndHidesBarsAndExitsOnSecondCallWithinTwoSeconds() throws Exception {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        MainActivity.WebAppInterface bridge = bridgeOf(activity);
        // Every public method must carry @JavascriptInterface, since Android from API 17 exposes
        // only annotated methods to page script.
        for (Method method : MainActivity.WebAppInterface.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
            }
        }

        // With a fourth argument "true", the title bar shows the back button and hides the title
        // text.
        bridge.updateTitleBarShow("title", "true", "杭州", "true");
        idle();
        assertEquals(View.VISIBLE, activity.titleBar.getVisibility());
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        assertEquals(View.GONE, activity.titleText.getVisibility());

        // The three-argument form drops the back button and shows the title text, set to the third
        // argument.
        bridge.updateTitleBarShow("title", "true", "杭州");
        idle();
        assertEquals(View.GONE, activity.backButton.getVisibility());
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
        assertEquals("杭州", activity.titleText.getText().toString());

        // An empty city leaves the city out of the pages that follow.
        bridge.updateTitleBarShow("title", "true", "");
        idle();
        activity.findViewById(R.id.header_city_text).performClick();
        assertEquals("http://ms.shop.example/City?city=", lastUrl(activity));

        // The first argument picks the bar ("title" for the title bar, "bar" for the navigation
        // bar); "false" hides it and "true" shows it again.
        bridge.updateTitleBarShow("title", "false", "杭州");
        bridge.updateTitleBarShow("bar", "false", "");
        idle();
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        assertEquals(View.GONE, activity.navBar.getVisibility());
        bridge.updateTitleBarShow("bar", "true", "");
        idle();
        assertEquals(View.VISIBLE, activity.navBar.getVisibility());

        // The first exitApp call shows the exit warning and does not finish.
        bridge.exitApp();
        idle();
        assertEquals(activity.getString(R.string.app_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        bridge.exitApp();
        // The second call's exit happens only when the looper runs, so the bridge posts its work
        // to the main thread and idle() is what exits.
        assertExits(MainActivityTest::idle);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedInfoOpensShareChooserWithTitleTextAndLink() {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        MainActivity.WebAppInterface bridge = bridgeOf(activity);
        // Arguments are title, image URL, text and link; the image URL does not reach the intent,
        // which the OnekeyShare stub builds from title, text and link.
        bridge.sharedInfo("好店", "http://ms.shop.example/1.png", "好吃不贵", "http://ms.shop.example/shop/1");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好店", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Uses contains because the stub joins text and link with a newline into one EXTRA_TEXT.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("好吃不贵"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://ms.shop.example/shop/1"));
    }

    @Test
    public void doubleTapOnTitleBarScrollsToTopInStepsUnlessNotScrollable() {
        TestDevice.prepare(ANDROID_ID, CITY);
        MainActivity activity = start();
        activity.webView.scrollTo(0, 100);
        tapTitleBar(activity);
        tapTitleBar(activity);
        // One 50 ms run takes the page from 100 to 80, and four more (idleInSteps(200)) bring it
        // to the top.
        idle(50);
        assertEquals(80, activity.webView.getScrollY());
        idleInSteps(200);
        assertEquals(0, activity.webView.getScrollY());

        // Less than five steps away still reaches the top.
        activity.webView.scrollTo(0, 3);
        tapTitleBar(activity);
        tapTitleBar(activity);
        // Forty steps leave ample time; the point is that a 3-pixel offset does not stall short of
        // 0.
        idleInSteps(2000);
        assertEquals(0, activity.webView.getScrollY());

        activity.webView.scrollTo(0, 100);
        tapTitleBar(activity);
        // With the first tap moved a second into the past, the second tap is no double tap, and
        // the page stays at 100.
        activity.firstTapTime -= 1000; // the app reads the wall clock
        tapTitleBar(activity);
        idle(500);
        assertEquals(100, activity.webView.getScrollY());

        MainActivity.WebAppInterface bridge = bridgeOf(activity);
        // Once the page reports it is not scrollable, a double tap leaves the scroll where it is.
        bridge.setScrollable("false");
        tapTitleBar(activity);
        tapTitleBar(activity);
        idle(500);
        assertEquals(100, activity.webView.getScrollY());
    }
}
