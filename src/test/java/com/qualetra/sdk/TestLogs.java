package com.qualetra.sdk;

import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * What reached the SDKs shows in their log: these look it up, waiting for the real SDKs that log
 * from their own threads.
 */
final class TestLogs {
    private TestLogs() {
    }

    static long count(String tag, String... texts) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> {
            for (String text : texts) {
                // The throwable is appended, so text can also match an exception's message.
                if (!(item.msg + " " + item.throwable).contains(text)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    static boolean logged(String tag, String... texts) {
        return count(tag, texts) > 0;
    }

    static void awaitLogged(String tag, String... texts) throws InterruptedException {
        // Waits up to 300 times 100 ms, that is 30 s.
        for (int i = 0; i < 300 && !logged(tag, texts); i++) {
            Thread.sleep(100);
        }
        // Checks once more, so a log that arrives during the last sleep still passes.
        if (!logged(tag, texts)) {
            fail(tag + " never logged " + String.join(" and ", texts));
        }
    }

    /**
     * The plugin of that class that the app registered for the activity lifecycle, or null.
     */
    static <T> T registered(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the Application's private list by reflection, so this depends on that framework
        // field name.
        List<Object> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        // Application adds callbacks while holding this list's lock, so the loop takes the same
        // lock.
        synchronized (callbacks) {
            for (Object callback : callbacks) {
                if (type.isInstance(callback)) {
                    return type.cast(callback);
                }
            }
        }
        // Null means the plugin never started or its initialize returned false.
        return null;
    }
}
