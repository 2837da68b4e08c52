/*
 * Connects the host SDK's plugin interfaces to the Facebook SDK. initialize configures and starts
 * the SDK from the app id and display name, and each activity creation activates app events and
 * builds the logger that event and purchase tracking need. Each resume fetches the deferred app
 * link data again and rereads the inbound intent. Query strings from the inbound target URL and
 * from the deferred app link are cached in two fields, then passed through addToMap to enrich
 * tracking user attributes. Events named in the FBSDK scheme are renamed to fb_mobile names before
 * logging, and every parameter value is sent as a string.
 */
package com.qualetra.sdk.facebookplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.qualetra.sdk.FlareSDKConfig;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.IFlareSDKUserAttributePlugin;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookPlugin extends FlareSDKPlugin implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKUserAttributePlugin,
        AppLinkData.CompletionHandler {
    private static final String LOG_TAG = "FacebookPlugin";
    private static final String userAttributesPatternKey = "userAttributesPattern";

    /**
     * Resolved only after the id and name pass validation, so it stays null when initialize
     * returns false.
     */
    private String userAttributesPattern;
    private String faceBookAppId;
    private boolean debugLoggingEnabled;
    /**
     * Null until the first onActivityCreated, and trackEvent and trackPurchase skip with a warning
     * while it is null; each later activity creation replaces it.
     */
    private AppEventsLogger eventsLogger;
    /**
     * Query of the target URL from the latest inbound intent that had one; it is kept when a later
     * intent has none.
     */
    private String targetUriQuery;
    /**
     * Query of the deferred app link target, written by the callback; a null result or a null
     * target leaves the previous value.
     */
    private String applinkUriQuery;

    public FacebookPlugin(Application application) {
        super(application);
    }

    @Override
    public boolean initialize(Map<String, Object> appParameters, boolean devMode) {
        faceBookAppId = (String) appParameters.get("facebookAppId");
        String displayName = (String) appParameters.get("displayName");
        // Both values are required, and an empty string counts as missing.
        if (faceBookAppId == null || "".equals(faceBookAppId) || displayName == null || "".equals(displayName)) {
            Log.w(LOG_TAG, "facebookAppId or displayName missing, aborting.");
            return false;
        }

        userAttributesPattern = (String) appParameters.get(userAttributesPatternKey);
        if (userAttributesPattern == null || userAttributesPattern.isEmpty()) {
            // The default captures key and value from userattr[key]=value.
            userAttributesPattern = FlareSDKConfig.DEFAULT_USER_ATTRIBUTES_PATTERN;
        }

        // The id and name are set before sdkInitialize so the SDK starts with the supplied values.
        FacebookSdk.setApplicationId(faceBookAppId);
        FacebookSdk.setApplicationName(displayName);
        FacebookSdk.sdkInitialize(getApplication().getApplicationContext());
        // The result is delivered to onDeferredAppLinkDataFetched on this object.
        AppLinkData.fetchDeferredAppLinkData(getApplication().getApplicationContext(), this);
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Fetched again on every resume, and the current intent is reread, so both query fields
        // can change between enrichments.
        AppLinkData.fetchDeferredAppLinkData(activity.getApplicationContext(), this);
        getFBTargetURL(activity.getApplicationContext(), activity.getIntent());
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
            Uri targetUri = appLinkData.getTargetUri();
            if (targetUri != null) {
                // Uri.getQuery returns the decoded query or null, so a target without a query
                // clears the field.
                applinkUriQuery = targetUri.getQuery();
            }
        }
    }

    @Override
    public void setDebugLogging(boolean enabled) {
        debugLoggingEnabled = enabled;
        FacebookSdk.setIsDebugEnabled(enabled);
        // Clearing first leaves exactly these seven behaviors active, whatever was enabled before.
        if (enabled) {
            FacebookSdk.clearLoggingBehaviors();
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        } else {
            FacebookSdk.clearLoggingBehaviors();
        }
    }

    @Override
    public void setPlatformUserId(String platformUserId) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Activation and logger creation repeat on every activity creation and use the application
        // rather than the activity.
        AppEventsLogger.activateApp(getApplication(), faceBookAppId);
        eventsLogger = AppEventsLogger.newLogger(getApplication(), faceBookAppId);
        getFBTargetURL(activity.getApplicationContext(), activity.getIntent());
    }

    /**
     * When no target URL is found, the cached query is left as it was.
     */
    private void getFBTargetURL(Context context, Intent intent) {
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            targetUriQuery = targetUrl.getQuery();
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> parameters) {
        if (eventsLogger == null) {
            Log.w(LOG_TAG, "eventsLogger not initialized, skipping event");
            return;
        }

        // Names outside the list below pass through unchanged: for example
        // "FBSDKAppEventNameRated" is logged as "fb_mobile_rate", while "level_up" stays
        // "level_up".
        String eventNameToLog = eventName;

        // Translate FBSDK event names to the matching 'fb_mobile' event names.
        if ("FBSDKAppEventNameAchievedLevel".equals(eventName)) {
            eventNameToLog = "fb_mobile_level_achieved";
        } else if ("FBSDKAppEventNameRated".equals(eventName)) {
            eventNameToLog = "fb_mobile_rate";
        } else if ("FBSDKAppEventNameSearched".equals(eventName)) {
            eventNameToLog = "fb_mobile_search";
        } else if ("FBSDKAppEventNameAddedToCart".equals(eventName)) {
            eventNameToLog = "fb_mobile_add_to_cart";
        } else if ("FBSDKAppEventNameSpentCredits".equals(eventName)) {
            eventNameToLog = "fb_mobile_spent_credits";
        } else if ("FBSDKAppEventNameViewedContent".equals(eventName)) {
            eventNameToLog = "fb_mobile_content_view";
        } else if ("FBSDKAppEventNameAddedToWishlist".equals(eventName)) {
            eventNameToLog = "fb_mobile_add_to_wishlist";
        } else if ("FBSDKAppEventNameAddedPaymentInfo".equals(eventName)) {
            eventNameToLog = "fb_mobile_add_payment_info";
        } else if ("FBSDKAppEventNameCompletedTutorial".equals(eventName)) {
            eventNameToLog = "fb_mobile_tutorial_completion";
        } else if ("FBSDKAppEventNameInitiatedCheckout".equals(eventName)) {
            eventNameToLog = "fb_mobile_initiated_checkout";
        } else if ("FBSDKAppEventNameUnlockedAchievement".equals(eventName)) {
            eventNameToLog = "fb_mobile_achievement_unlocked";
        } else if ("FBSDKAppEventNameCompletedRegistration".equals(eventName)) {
            eventNameToLog = "fb_mobile_complete_registration";
        }

        Bundle bundle = new Bundle();
        // Every value goes through String.valueOf, so an integer 5 becomes "5" and a null value
        // becomes the string "null".
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        eventsLogger.logEvent(eventNameToLog, bundle);
    }

    @Override
    public void trackPurchase(double productPriceAmount, String productPriceCurrency, String productIdentifier, int productQuantity) {
        if (eventsLogger == null) {
            Log.w(LOG_TAG, "eventsLogger not initialized, skipping purchase");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fb_num_items", productQuantity);
        bundle.putString("fb_content_id", productIdentifier);

        // BigDecimal.valueOf uses the double's string form, so 4.99 becomes exactly 4.99.
        // Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217 code and
        // NullPointerException for null.
        eventsLogger.logPurchase(BigDecimal.valueOf(productPriceAmount), Currency.getInstance(productPriceCurrency), bundle);
    }

    @Override
    public void enrichTrackingUserAttributes(Map<String, String> trackingUserAttributes) {
        // Either query may be null on its own; each one present is passed to addToMap with the
        // same pattern.
        if (targetUriQuery != null) {
            // The app link query is applied after the target URL query, so where both hold the
            // same attribute, addToMap overwrites it with the app link's value.
            FlareSDKUtil.addToMap(trackingUserAttributes, targetUriQuery, userAttributesPattern, debugLoggingEnabled);
        }
        if (applinkUriQuery != null) {
            FlareSDKUtil.addToMap(trackingUserAttributes, applinkUriQuery, userAttributesPattern, debugLoggingEnabled);
        }
    }
}
