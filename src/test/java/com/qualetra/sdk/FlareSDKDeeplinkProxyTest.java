/*
 * Checks that FlareSDKDeeplinkProxy, created with an intent such as a notification's, starts the
 * app's launcher activity with that intent's extras and with the reorder-to-front flag.
 */
package com.qualetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FlareSDKDeeplinkProxyTest {

    @Test
    public void forwardsTheExtrasToTheLauncherActivity() {
        // The host app's launcher activity, as its manifest would declare it.
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering Activity with a MAIN and LAUNCHER filter gives the proxy's launcher lookup
        // an activity to resolve to.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        Intent notification = new Intent().putExtra("campaign", "spring");
        // Only create() runs, so the start checked below happens in the proxy's onCreate.
        FlareSDKDeeplinkProxy proxy = Robolectric.buildActivity(FlareSDKDeeplinkProxy.class, notification).create().get();

        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertEquals("spring", started.getStringExtra("campaign"));
        // This flag brings an existing launcher instance forward instead of stacking a new one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
