/*
 * Bridges the host SDK's plugin interfaces to the AppsFlyer library. initialize reads the dev key
 * and attribute pattern, and each activity creation registers for conversion callbacks and starts
 * tracking. Event and purchase calls are forwarded only once a platform user id has been set. When
 * an activity is created before that id arrives, the tracking start is deferred through
 * trackAppLaunchPending and setPlatformUserId performs it later. Install conversion data arrives
 * through the listener callbacks and is stored, so enrichTrackingUserAttributes can hand its
 * values to FlareSDKUtil.addToMap.
 */
package com.qualetra.sdk.appsflyerplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.qualetra.sdk.FlareSDKConfig;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.IFlareSDKUserAttributePlugin;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerPlugin extends FlareSDKPlugin implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKUserAttributePlugin,
        AppsFlyerConversionListener {
    private static final String LOG_TAG = "AppsFlyerPlugin";

    private static final String userAttributesPatternKey = "userAttributesPattern";

    /**
     * Falls back to FlareSDKConfig.DEFAULT_USER_ATTRIBUTES_PATTERN when the parameter is absent or
     * empty, and is passed to addToMap for each conversion value.
     */
    private String userAttributesPattern;
    private String devKey;
    private boolean debugLoggingEnabled;
    /**
     * Set when an activity is created before any user id exists, and cleared by setPlatformUserId
     * once it starts tracking, so the deferred start runs a single time.
     */
    private boolean trackAppLaunchPending;
    /**
     * Becomes true on the first setPlatformUserId and is never reset; until then events and
     * purchases are dropped rather than queued, and later user ids are ignored.
     */
    private boolean userInitialized;
    /**
     * Null until AppsFlyer delivers install conversion data; enrichTrackingUserAttributes adds
     * nothing while it is null.
     */
    private Map<String, String> conversionData;

    public AppsFlyerPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> appParameters, boolean devMode) {
        // A value that is not a String throws ClassCastException here, and a null map throws
        // NullPointerException.
        devKey = (String) appParameters.get("devKey");

        // The pattern is resolved before the devKey check, so it is set even when initialize
        // returns false.
        userAttributesPattern = (String) appParameters.get(userAttributesPatternKey);
        if (userAttributesPattern == null || userAttributesPattern.isEmpty()) {
            userAttributesPattern = FlareSDKConfig.DEFAULT_USER_ATTRIBUTES_PATTERN;
        }

        if (devKey == null || "".equals(devKey)) {
            Log.w(LOG_TAG, "devKey missing, aborting.");
            return false;
        }
        return true;
    }

    @Override
    public void setDebugLogging(boolean enabled) {
        debugLoggingEnabled = enabled;
        AppsFlyerLib.getInstance().setDebugLog(enabled);
    }

    @Override
    public void setPlatformUserId(String platformUserId) {
        // Only the first call has any effect: it sets the customer user id, runs any deferred
        // tracking start, and logs one af_login event.
        if (!userInitialized) {
            AppsFlyerLib.getInstance().setCustomerUserId(platformUserId);
            userInitialized = true;

            if (trackAppLaunchPending) {
                trackAppLaunchPending = false;
                // Reached only when onActivityCreated ran first; the customer user id has already
                // been set just above, before tracking starts.
                AppsFlyerLib.getInstance().startTracking(getApplication(), devKey);
                AppsFlyerLib.getInstance().trackAppLaunch(getApplication(), devKey);
            }
            AppsFlyerLib.getInstance().trackEvent(getApplication(), "af_login", null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Registered on each activity creation, before tracking may start, so the conversion
        // callbacks below reach this object.
        AppsFlyerLib.getInstance().registerConversionListener(getApplication(), this);
        // With no user id yet, the tracking start is deferred; setPlatformUserId performs it.
        if (!userInitialized) {
            trackAppLaunchPending = true;
        } else {
            AppsFlyerLib.getInstance().startTracking(getApplication(), devKey);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> parameters) {
        if (userInitialized) {
            AppsFlyerLib.getInstance().trackEvent(getApplication(), eventName, parameters);
        }
    }

    @Override
    public void trackPurchase(double productPriceAmount, String productPriceCurrency, String productIdentifier, int productQuantity) {
        // For example, price 4.99, "USD", "gem_pack" and quantity 2 send af_purchase with
        // af_revenue 4.99, af_content_id "gem_pack", af_currency "USD" and af_quantity 2; before a
        // user id is set the purchase is discarded.
        if (userInitialized) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", productPriceAmount);
            eventValue.put("af_content_id", productIdentifier);
            eventValue.put("af_currency", productPriceCurrency);
            eventValue.put("af_quantity", productQuantity);

            AppsFlyerLib.getInstance().trackEvent(getApplication(), "af_purchase", eventValue);
        }
    }

    /**************************************************************************
     * AppsFlyerConversionListener callbacks
     **************************************************************************/
    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        this.conversionData = conversionData;
        if (debugLoggingEnabled) Log.d(LOG_TAG, "onInstallConversionDataLoaded: "+conversionData.toString());
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.w(LOG_TAG, errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        if (debugLoggingEnabled) Log.d(LOG_TAG, "onAppOpenAttribution: "+attributionData.toString());
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.w(LOG_TAG, errorMessage);
    }

    /**************************************************************************
     * IFlareSDKUserAttributePlugin implementation
     **************************************************************************/
    @Override
    public void enrichTrackingUserAttributes(Map<String, String> trackingUserAttributes) {
        // Keys of the conversion data are ignored; each non-empty value is handed to addToMap
        // together with the pattern and the caller's map.
        if (conversionData != null) {
            for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                String appsFlyerData = entry.getValue();
                if (appsFlyerData != null && !appsFlyerData.isEmpty()) {
                    FlareSDKUtil.addToMap(trackingUserAttributes, appsFlyerData, userAttributesPattern, debugLoggingEnabled);
                }
            }
        }
    }
}
