package com.qualetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: Robolectric boots the host app with FlareSDKApplication and the config in
 * src/test/res/raw/flaresdk_config.json; this plays the app's part and shows what the four
 * plugins' SDKs received. Run it with: mvn -B -q test -Dtest=FlareSDKExample
 */
@RunWith(RobolectricTestRunner.class)
public class FlareSDKExample {
    @Test
    public void run() throws InterruptedException {
        // What the SDKs logged while the app started, then all that follows.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        // From here on, logs print as they happen instead of afterwards.
        ShadowLog.stream = System.out;
        FlareSDKApplication app = (FlareSDKApplication) RuntimeEnvironment.getApplication();
        // The deep link gives tier=gold, which appears in the printed tracking attributes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("flarehost://open?userattr[tier]=gold"));
        Robolectric.buildActivity(Activity.class, link).setup();

        // The user id goes first, because the AppsFlyer plugin drops events and purchases that
        // come before one.
        app.setPlatformUserId("player-42");
        Map<String, Object> args = new HashMap<>();
        args.put("level", 7);
        args.put("hero", "knight");
        app.trackEvent("level_up", args);
        // Every purchase plugin gets 0.99 EUR for two gem_pack items.
        app.trackPurchase(0.99, "EUR", "gem_pack", 2);
        System.out.println("getTrackingUserAttributes: " + app.getTrackingUserAttributes());
        // AppsFlyer sends from its own threads.
        Thread.sleep(2000);
    }
}
