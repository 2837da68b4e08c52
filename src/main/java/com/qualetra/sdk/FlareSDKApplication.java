/*
 * Starts the analytics plugins that a JSON raw resource enables and fans the app's user id, event,
 * purchase and attribute calls out to them. onCreate reads the resource, builds a FlareSDKConfig
 * for the build's devMode, and for each key in PLUGIN_KEYS creates the plugin, sets its debug
 * logging and initializes it with its environment-reduced config. Only plugins whose initialize
 * returns true are kept in plugins, have their events mapping stored in pluginEvents and are
 * registered for activity lifecycle callbacks. setPlatformUserId reaches every kept plugin; the
 * track and attribute calls walk plugins in PLUGIN_KEYS order and reach only those implementing
 * the matching interface.
 */
package com.qualetra.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.qualetra.sdk.appboyplugin.AppboyPlugin;
import com.qualetra.sdk.appsflyerplugin.AppsFlyerPlugin;
import com.qualetra.sdk.facebookplugin.FacebookPlugin;
import com.qualetra.sdk.json.JSONResourceReader;
import com.qualetra.sdk.tuneplugin.TunePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application class: reads the app's raw resource flaresdk_config, starts every plugin
 * that it enables, and hands the app's calls on to them.
 */
public class FlareSDKApplication extends Application {
    private static final String LOG_TAG = "FlareSDKApplication";
    private static final String CONFIG_RESOURCE_NAME = "flaresdk_config";
    private static final String[] PLUGIN_KEYS = {"appboy", "appsflyer", "facebook", "tune"};

    private final List<FlareSDKPlugin> plugins = new ArrayList<>();
    private final Map<FlareSDKPlugin, Map<String, Object>> pluginEvents = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // True for a debuggable build; the config tests show false choosing each live subtree and
        // true the staging one.
        boolean devMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Looked up by name at run time, so the SDK needs no reference to the host app's R class;
        // getIdentifier gives 0 when there is no such resource.
        int configId = getResources().getIdentifier(CONFIG_RESOURCE_NAME, "raw", getPackageName());
        String json;
        try {
            json = new JSONResourceReader(getResources(), configId).getJsonString();
        } catch (IOException e) {
            // Returning here keeps no plugins, so every later call does nothing and
            // getTrackingUserAttributes returns an empty map.
            Log.e(LOG_TAG, "Couldn't read " + CONFIG_RESOURCE_NAME, e);
            return;
        }
        FlareSDKConfig config = new FlareSDKConfig(this, json, devMode);
        for (String key : PLUGIN_KEYS) {
            if (config.isPluginEnabled(key)) {
                // Keys come only from PLUGIN_KEYS; createPlugin's default branch builds a
                // TunePlugin for any key other than the first three.
                FlareSDKPlugin plugin = createPlugin(key);
                // One app-wide setting, on only for a JSON true, applies to every plugin.
                plugin.setDebugLogging(config.isSettingEnabled("debugLogging"));
                Map<String, Object> pluginConfig = config.configForPlugin(key, devMode);
                // A plugin that refuses its config is dropped: it gets no later calls and no
                // lifecycle callbacks.
                if (plugin.initialize(pluginConfig, devMode)) {
                    plugins.add(plugin);
                    pluginEvents.put(plugin, (Map<String, Object>) pluginConfig.get(FlareSDKConfig.KEY_PLUGIN_EVENTS));
                    registerActivityLifecycleCallbacks(plugin);
                }
            }
        }
    }

    private FlareSDKPlugin createPlugin(String key) {
        switch (key) {
            case "appboy":
                return new AppboyPlugin(this);
            case "appsflyer":
                return new AppsFlyerPlugin(this);
            case "facebook":
                return new FacebookPlugin(this);
            default:
                return new TunePlugin(this);
        }
    }

    public void setPlatformUserId(String platformUserId) {
        for (FlareSDKPlugin plugin : plugins) {
            plugin.setPlatformUserId(platformUserId);
        }
    }

    /**
     * An event that a plugin lists under "events" goes to it under the listed name, with the
     * listed payload, both filled from args; any other event goes to it unchanged.
     */
    public void trackEvent(String eventName, Map<String, Object> args) {
        for (FlareSDKPlugin plugin : plugins) {
            if (plugin instanceof IFlareSDKEventPlugin) {
                Map<String, Object> events = pluginEvents.get(plugin);
                // With no events entry in the plugin's config, every event goes to it unchanged.
                Map<String, Object> event = events != null ? (Map<String, Object>) events.get(eventName) : null;
                if (event == null) {
                    ((IFlareSDKEventPlugin) plugin).trackEvent(eventName, args);
                    continue;
                }
                Map<String, Object> payload = new HashMap<>();
                Map<String, Object> payloadPatterns = (Map<String, Object>) event.get(FlareSDKConfig.KEY_PLUGIN_EVENT_PAYLOAD);
                if (payloadPatterns != null) {
                    for (Map.Entry<String, Object> entry : payloadPatterns.entrySet()) {
                        Object value = entry.getValue();
                        // Only the listed payload keys are sent, and args that are not listed are
                        // dropped; string values are patterns whose %name% parts take the args'
                        // values, empty when unknown, and other values pass as they are.
                        payload.put(entry.getKey(), value instanceof String ? FlareSDKUtil.processEventPattern((String) value, args) : value);
                    }
                }
                // The sent name comes from the listed pattern, not from eventName: for example,
                // the pattern lvl_%n% with args n=3 gives lvl_3.
                String name = FlareSDKUtil.processEventPattern((String) event.get(FlareSDKConfig.KEY_PLUGIN_EVENT_NAME), args);
                ((IFlareSDKEventPlugin) plugin).trackEvent(name, payload);
            }
        }
    }

    public void trackPurchase(double price, String currencyCode, String productIdentifier, int quantity) {
        for (FlareSDKPlugin plugin : plugins) {
            if (plugin instanceof IFlareSDKPurchasePlugin) {
                ((IFlareSDKPurchasePlugin) plugin).trackPurchase(price, currencyCode, productIdentifier, quantity);
            }
        }
    }

    public Map<String, String> getTrackingUserAttributes() {
        Map<String, String> attributes = new HashMap<>();
        for (FlareSDKPlugin plugin : plugins) {
            if (plugin instanceof IFlareSDKUserAttributePlugin) {
                ((IFlareSDKUserAttributePlugin) plugin).enrichTrackingUserAttributes(attributes);
            }
        }
        return attributes;
    }
}
