// Stand-in for the Appboy SDK, which no registry serves: it keeps the configured key, the one
// instance, the current user and whether a session is open, and logs what it receives.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;

public class Appboy {
    private static final String TAG = "Appboy";
    private static String apiKey;
    private static Appboy instance;

    private String userId;
    private boolean sessionOpen;

    public static boolean configure(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "configure apiKey=" + key);
        return true;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void changeUser(String userId) {
        this.userId = userId;
        Log.i(TAG, "changeUser " + userId);
    }

    /**
     * True only when this opens a new session.
     */
    public boolean openSession(Activity activity) {
        if (sessionOpen) {
            return false;
        }
        sessionOpen = true;
        Log.i(TAG, "openSession apiKey=" + apiKey + " user=" + userId);
        return true;
    }

    public boolean closeSession(Activity activity) {
        boolean wasOpen = sessionOpen;
        sessionOpen = false;
        Log.i(TAG, "closeSession");
        return wasOpen;
    }

    public void requestInAppMessageRefresh() {
        Log.i(TAG, "requestInAppMessageRefresh");
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        Log.i(TAG, "logCustomEvent " + eventName + " " + properties + " user=" + userId);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        Log.i(TAG, "logPurchase " + productId + " " + currencyCode + " " + price + " x" + quantity + " user=" + userId);
    }
}
