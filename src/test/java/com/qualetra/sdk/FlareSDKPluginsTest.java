/*
 * Drives each plugin through FlareSDKApplication, as booted with the test config, and reads from
 * the log through TestLogs what reached its SDK. AppsFlyer logs from its own threads, so its
 * checks wait with awaitLogged, while the checks on the stubbed Appboy and Tune SDKs and on
 * Facebook read the log at once.
 */
package com.qualetra.sdk;

import static com.qualetra.sdk.TestLogs.awaitLogged;
import static com.qualetra.sdk.TestLogs.count;
import static com.qualetra.sdk.TestLogs.logged;
import static com.qualetra.sdk.TestLogs.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.qualetra.sdk.appboyplugin.AppboyPlugin;
import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Each plugin hands the app's calls to its SDK at its point of the activity lifecycle, as
 * FlareSDKApplication starts them with the host app's config.
 */
@RunWith(RobolectricTestRunner.class)
public class FlareSDKPluginsTest {
    /**
     * The log tag that the AppsFlyer SDK writes under.
     */
    private static final String APPSFLYER = "AppsFlyer_4.8.13";
    private FlareSDKApplication app;

    @Before
    public void setUp() {
        app = (FlareSDKApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void appsFlyerTracksOnceTheUserIsKnown() throws InterruptedException {
        Robolectric.buildActivity(Activity.class).setup();
        // Events and purchases sent before any platform user id never reach AppsFlyer, as the
        // too_early check below confirms.
        app.trackEvent("too_early", null);
        app.trackPurchase(1.5, "USD", "too_early_item", 1);

        app.setPlatformUserId("af-user");
        // Only the first user id counts for AppsFlyer: the second is never logged, and af_login
        // goes out exactly once, for af-user.
        app.setPlatformUserId("af-user-again");
        app.trackEvent("af_level", Map.of("level", 3));
        app.trackPurchase(4.99, "USD", "af_gems", 3);

        // The purchase arrives as af_purchase with price, product, currency and quantity under
        // AppsFlyer's af_ names; the escaped quotes match the event values nested as a JSON string
        // inside the logged request.
        awaitLogged(APPSFLYER, "\"eventName\":\"af_purchase\"", "\"appUserId\":\"af-user\"",
                "\\\"af_revenue\\\":4.99", "\\\"af_content_id\\\":\\\"af_gems\\\"", "\\\"af_currency\\\":\\\"USD\\\"", "\\\"af_quantity\\\":3");
        awaitLogged(APPSFLYER, "\"eventName\":\"af_level\"", "\"appUserId\":\"af-user\"");
        awaitLogged(APPSFLYER, "sendTrackingWithEvent: Launch");
        assertEquals(1, count(APPSFLYER, "\"eventName\":\"af_login\"", "\"appUserId\":\"af-user\""));
        assertFalse(logged(APPSFLYER, "too_early"));
        assertFalse(logged(APPSFLYER, "af-user-again"));

        Map<String, String> conversionData = new HashMap<>();
        conversionData.put("af_sub1", "userattr[guild]=red");
        // Conversion data goes straight to the plugin, whose af_sub1 value is read with the
        // userattr[name]=value pattern, so guild=red becomes a tracking attribute.
        registered(AppsFlyerPlugin.class).onInstallConversionDataLoaded(conversionData);
        assertEquals("red", app.getTrackingUserAttributes().get("guild"));
    }

    @Test
    public void facebookLogsEventsPurchasesAndReadsTheAppLink() {
        // The application id and name come from the Facebook plugin's config at start.
        assertEquals("100200300", FacebookSdk.getApplicationId());
        assertEquals("Flare Host", FacebookSdk.getApplicationName());
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://flarehost.example/open?userattr[channel]=ads");
        // The app link's target_url carries userattr[channel]=ads, which becomes a tracking
        // attribute once the activity starts.
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("al_applink_data", appLinkData)).setup();

        app.trackEvent("FBSDKAppEventNameAchievedLevel", Map.of("fb_level", 12));
        app.trackPurchase(2.49, "GBP", "fb_gems", 1);

        // The event is logged under Facebook's name fb_mobile_level_achieved, with the number 12
        // as a string parameter.
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_level_achieved\"", "\"fb_level\":\"12\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_purchase\"", "\"_valueToSum\":2.49",
                "\"fb_currency\":\"GBP\"", "\"fb_content_id\":\"fb_gems\""));
        assertEquals("ads", app.getTrackingUserAttributes().get("channel"));

        // A config without its displayName is refused, and the SDK is left as it was.
        assertFalse(new FacebookPlugin(app).initialize(Map.of("facebookAppId", "999"), false));
        assertEquals("100200300", FacebookSdk.getApplicationId());
    }

    @Test
    public void appboyFollowsTheActivityLifecycle() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The live key shows that the test app starts with devMode false.
        assertTrue(logged("Appboy", "configure apiKey=appboy-live-key"));
        app.setPlatformUserId("braze-user");
        assertTrue(logged("Appboy", "changeUser braze-user"));

        activity.pause().stop();
        // Pausing and stopping unregisters the in-app message manager and closes the Appboy
        // session.
        assertTrue(logged("AppboyInAppMessageManager", "unregister Activity"));
        assertTrue(logged("Appboy", "closeSession"));
        long refreshes = count("Appboy", "requestInAppMessageRefresh");
        activity.start().resume();
        // Starting and resuming again asks for exactly one more in-app message refresh.
        assertEquals(refreshes + 1, count("Appboy", "requestInAppMessageRefresh"));

        Map<String, Object> payload = new HashMap<>();
        payload.put("since", "2026-01-02T03:04:05.006Z");
        payload.put("score", 10);
        app.trackEvent("appboy_event", payload);
        app.trackPurchase(0.5, "EUR", "appboy_item", 4);
        // The ISO-8601 text becomes a Date of 1767323045006 ms since the epoch, and the number 10
        // becomes a String property.
        assertTrue(logged("Appboy", "logCustomEvent appboy_event {score=String(10), since=Date(1767323045006)}"));
        assertTrue(logged("Appboy", "logPurchase appboy_item EUR 0.5 x4 user=braze-user"));

        // An empty config is refused.
        assertFalse(new AppboyPlugin(app).initialize(new HashMap<>(), false));
    }

    @Test
    public void tuneMeasuresTheSessionAndEventsOnceTheUserIsKnown() {
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(logged("Tune", "init advertiserId=190001 conversionKey=tune-conversion-key"));
        assertTrue(logged("Tune", "setPackageName com.qualetra.host"));
        // Tune initializes at start but measures no session until a user id is known.
        assertFalse(logged("Tune", "measureSession"));

        app.setPlatformUserId("tune-user");
        assertTrue(logged("Tune", "measureSession advertiserId=190001 package=com.qualetra.host user=tune-user"));

        Map<String, Object> payload = new HashMap<>();
        payload.put("revenue", "3.5");
        payload.put("currencyCode", "EUR");
        payload.put("quantity", 2);
        payload.put("date1", "not a date");
        payload.put("date2", "1970-01-01T00:00:01.000Z");
        payload.put("world", "north");
        app.trackEvent("tune_event", payload);
        assertTrue(logged("TunePlugin", "Unparseable date: \"not a date\""));
        // date1 fails to parse, is logged and left out; date2 becomes 1000, its milliseconds since
        // the epoch; world is not an event field, so it goes to the tags.
        assertTrue(logged("Tune", "measureEvent tune_event {currencyCode=EUR, date2=1000, quantity=2, revenue=3.5} tags={world=north}"));

        app.trackPurchase(9.99, "USD", "tune_item", 1);
        // A purchase is measured as the event purchase, with the product id as its only event
        // item.
        assertTrue(logged("Tune", "measureEvent purchase {currencyCode=USD, eventItems=[tune_item], quantity=1, revenue=9.99}"));
    }

    @Test
    public void tuneKeepsAUserIdSetBeforeTheFirstActivity() {
        app.setPlatformUserId("early-user");
        Robolectric.buildActivity(Activity.class).setup();
        // A user id set before any activity is kept and used for the session once the first
        // activity starts.
        assertTrue(logged("Tune", "measureSession advertiserId=190001 package=com.qualetra.host user=early-user"));
        app.trackEvent("early_event", null);
        // Null args are accepted, and the event goes out under its own name.
        assertTrue(logged("Tune", "measureEvent early_event"));
    }
}
