/*
 * Checks FlareSDKApplication as Robolectric boots it from the manifest with the test config. It
 * checks that all four plugins are kept and registered, that an event listed in one plugin's
 * config is renamed and refilled for that plugin only, and that user attributes arrive from a deep
 * link.
 */
package com.qualetra.sdk;

import static com.qualetra.sdk.TestLogs.logged;
import static com.qualetra.sdk.TestLogs.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qualetra.sdk.appboyplugin.AppboyPlugin;
import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.tuneplugin.TunePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK as an app starts it: Robolectric boots FlareSDKApplication from the manifest with the
 * host app's res/raw/flaresdk_config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class FlareSDKApplicationTest {
    private FlareSDKApplication app;

    @Before
    public void setUp() {
        app = (FlareSDKApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startKeepsAndRegistersEveryConfiguredPlugin() {
        // registered searches the app's lifecycle callback list, so a non-null result shows that
        // the plugin's initialize returned true and that it was registered.
        assertNotNull(registered(AppboyPlugin.class));
        assertNotNull(registered(AppsFlyerPlugin.class));
        assertNotNull(registered(FacebookPlugin.class));
        assertNotNull(registered(TunePlugin.class));
    }

    @Test
    public void listedEventIsMappedAndOthersPassUnchanged() {
        Robolectric.buildActivity(Activity.class).setup();
        app.setPlatformUserId("event-user");
        Map<String, Object> args = new HashMap<>();
        args.put("level", 7);
        args.put("hero", "knight");
        app.trackEvent("level_up", args);

        // Tune lists level_up; Appboy doesn't.
        assertTrue(logged("Tune", "measureEvent level_7 {attribute1=knight, level=7} tags={bonus=5.0}"));
        // Appboy lists no level_up, so it gets the raw name, with every arg turned into a String
        // property and sorted by key.
        assertTrue(logged("Appboy", "logCustomEvent level_up {hero=String(knight), level=String(7)}"));
    }

    @Test
    public void trackingUserAttributesComeFromTheDeepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("flarehost://open?userattr[tier]=gold"));
        // Starting an activity with this link lets a plugin read userattr[tier]=gold from its
        // query as the attribute tier.
        Robolectric.buildActivity(Activity.class, link).setup();

        assertEquals("gold", app.getTrackingUserAttributes().get("tier"));
    }
}
