/*
 * Boots the app as FlareSDKMultiDexApplication and checks that MultiDex is installed while the
 * plugins still start and receive the platform user id.
 */
package com.qualetra.sdk;

import static com.qualetra.sdk.TestLogs.logged;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FlareSDKMultiDexApplication.class)
public class FlareSDKMultiDexApplicationTest {

    @Test
    public void installsMultiDexAndStartsThePlugins() {
        assertTrue(logged("MultiDex", "Installing application"));
        Robolectric.buildActivity(Activity.class).setup();
        ((FlareSDKApplication) RuntimeEnvironment.getApplication()).setPlatformUserId("multidex-user");

        // Both Appboy and Tune log the id, so the plugins were kept just as in the plain
        // application.
        assertTrue(logged("Appboy", "changeUser multidex-user"));
        assertTrue(logged("Tune", "setUserId multidex-user"));
    }
}
