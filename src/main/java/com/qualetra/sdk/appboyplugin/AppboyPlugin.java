/*
 * Passes SDK events, purchases and activity lifecycle callbacks to the Appboy SDK. initialize only
 * stores and checks the api key, and Appboy itself is configured in onActivityCreated. Until then
 * appboyInstance is null, so user changes, events and purchases are dropped without notice. A
 * session opens when an activity starts and closes when it stops, and a newly opened session makes
 * the next resume request an in-app message refresh.
 */
package com.qualetra.sdk.appboyplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.appboy.support.AppboyLogger;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppboyPlugin extends FlareSDKPlugin implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin {
    private static final String LOG_TAG = "AppboyPlugin";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // The trailing Z marks UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String apiKey;
    private boolean debugLoggingEnabled;

    private Appboy appboyInstance = null;
    private AppboyInAppMessageManager appboyInAppMessageManagerInstance = null;
    private boolean refreshData = false;

    public AppboyPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> config, boolean isStaging) {
        boolean success = true;
        apiKey = (String) config.get("apiKey");
        // A missing or empty key makes initialize return false.
        if (apiKey != null && !"".equals(apiKey)) {

            if (isStaging) {
                Log.d(LOG_TAG, String.format("Using staging api key [%s]", apiKey));
            }
        } else {
            success = false;
            Log.w(LOG_TAG, "apiKey missing, aborting.");
        }
        return success;
    }

    @Override
    public void setDebugLogging(boolean enabled) {
        debugLoggingEnabled = enabled;
        // Integer.MAX_VALUE is above every log level, so Appboy logs nothing.
        AppboyLogger.LogLevel = debugLoggingEnabled ? Log.VERBOSE : Integer.MAX_VALUE;
    }

    @Override
    public void setPlatformUserId(String platformUserId) {
        if (appboyInstance != null) {
            appboyInstance.changeUser(platformUserId);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs for each created activity, and appboyInstance only becomes non-null from here on.
        Appboy.configure(activity, apiKey);
        appboyInstance = Appboy.getInstance(activity);
        appboyInAppMessageManagerInstance = AppboyInAppMessageManager.getInstance();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (appboyInstance != null) {
            if (appboyInstance.openSession(activity)) {
                // openSession returns true for a new session. The flag is consumed by the next
                // onActivityResumed.
                refreshData = true;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Relies on onActivityCreated having already run, because neither instance is null-checked
        // here.
        appboyInAppMessageManagerInstance.registerInAppMessageManager(activity);
        if (refreshData) {
            appboyInstance.requestInAppMessageRefresh();
            refreshData = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appboyInAppMessageManagerInstance.unregisterInAppMessageManager(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (appboyInstance != null) {
            appboyInstance.closeSession(activity);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> payload) {
        if (appboyInstance != null) {
            if (debugLoggingEnabled) {
                Log.d(LOG_TAG, "trackEvent: " + eventName + " " + (payload != null ? payload.toString() : ""));
            }
            AppboyProperties properties = new AppboyProperties();
            if (payload != null) {
                for (Map.Entry<String, Object> prop : payload.entrySet()) {
                    try {
                        // Each value goes through String.valueOf. A value that begins with a
                        // timestamp in the DATE_FORMAT form is sent as a Date, and anything else
                        // is sent as a string, so a number 3.0 is sent as "3.0" and a null as
                        // "null".
                        properties.addProperty(prop.getKey(), DATE_FORMAT.parse(String.valueOf(prop.getValue())));
                    } catch (ParseException parseException) {
                        properties.addProperty(prop.getKey(), String.valueOf(prop.getValue()));
                    }
                }
            }
            appboyInstance.logCustomEvent(eventName, properties);
        }
    }

    @Override
    public void trackPurchase(final double price, final String currencyCode, final String productIdentifier, final int quantity) {
        if (appboyInstance != null) {
            // BigDecimal.valueOf uses the double's shortest decimal string, so 9.99 is sent as
            // 9.99, not its binary expansion.
            appboyInstance.logPurchase(productIdentifier, currencyCode, BigDecimal.valueOf(price), quantity);
        }
    }

}
