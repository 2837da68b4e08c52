/*
 * Parses a JSON configuration into nested maps and flattens it for one environment: at every
 * level, the staging or live section chosen by devMode is merged over the shared keys and the
 * other section is dropped. Plugin lookups combine the top-level plugins map with the android
 * section's plugins map, and android entries win. configForPlugin layers a plugin's bundled asset
 * JSON under the app's own settings for it, then resolves environments again on the result. Every
 * query reads the single map built in the constructor.
 */
package com.qualetra.sdk;

import android.app.Application;
import android.util.Log;

import com.qualetra.sdk.json.JSONAssetReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FlareSDKConfig {

    private static final String LOG_TAG = "FlareSDKConfig";
    public static final String DEFAULT_USER_ATTRIBUTES_PATTERN = "userattr\\[([a-zA-Z0-9_.-]*)\\]=([a-zA-Z0-9_.-]*)";
    public static final String KEY_STAGING = "staging";
    public static final String KEY_LIVE = "live";
    public static final String KEY_ANDROID = "android";
    public static final String KEY_PLUGINS = "plugins";
    public static final String KEY_USER_ATTRIBUTES_PATTERN = "userAttributesPattern";
    public static final String KEY_PLUGIN_EVENTS = "events";
    public static final String KEY_PLUGIN_EVENT_NAME = "name";
    public static final String KEY_PLUGIN_EVENT_PAYLOAD = "payload";

    private Application application;
    private Map<String, Object> config = new HashMap();

    public FlareSDKConfig(Application application, String configJsonString, boolean devMode) {
        this.application = application;

        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();

        // Environments are resolved once here, so later queries see one flattened map. Gson gives
        // nested maps for JSON objects and Doubles for numbers.
        this.config = prepareConfigForEnvironment(gson.fromJson(configJsonString, type), devMode);
    }

    private Map<String, Object> pluginConfig() {
        Map<String, Object> pluginConfig = null;
        try {
            // A section of the wrong type makes a cast throw, and the catch below turns that into
            // a null result, so no plugin counts as enabled.
            Map<String, Object> pluginList = config.containsKey(KEY_PLUGINS) ? (Map<String, Object>) config.get(KEY_PLUGINS) : null;
            Map<String, Object> androidConfig = config.containsKey(KEY_ANDROID) ? (Map<String, Object>) config.get(KEY_ANDROID) : null;
            Map<String, Object> androidPluginList = null;
            if (androidConfig != null && androidConfig.containsKey(KEY_PLUGINS)) {
                androidPluginList = (Map<String, Object>) androidConfig.get(KEY_PLUGINS);
            }

            if (pluginList == null) {
                pluginConfig = androidPluginList;
            } else {
                // merge copies pluginList and lays androidPluginList over it, so for a plugin
                // named in both, the android values replace the shared ones key by key.
                pluginConfig = merge(pluginList, androidPluginList);
            }
        } catch (Exception e) {
            // a malformed plugin section is treated as having no plugins
        }
        return pluginConfig;
    }

    public String getUserAttributesPattern() {
        String userAttributesPattern = (String) config.get(KEY_USER_ATTRIBUTES_PATTERN);
        // The default captures key and value as groups 1 and 2, so userattr[tier]=gold yields tier
        // and gold.
        return userAttributesPattern == null ? DEFAULT_USER_ATTRIBUTES_PATTERN : userAttributesPattern;
    }

    public boolean isPluginEnabled(String key) {
        Map<String, Object> plugins = pluginConfig();
        if (plugins != null) {
            // A plugin is enabled by the presence of its key alone, whatever its value, even
            // false. Null-valued entries were already dropped when the config was prepared.
            for (String pluginKey : plugins.keySet()) {
                if (key.equals(pluginKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSettingEnabled(String key) {
        // Only a Boolean true counts. A missing key or a string such as "true" gives false.
        return FlareSDKUtil.isOptionalConfigFlagSet(config, key);
    }

    /**
     * Returns a new map, or null for null input. Example with devMode false: {a:x, live:{a:y,
     * b:z}, staging:{a:w}} becomes {a:y, b:z}, because staging is dropped and live is merged over
     * the rest. Entries with null values are dropped.
     */
    private Map<String, Object> prepareConfigForEnvironment(Map<String, Object> config, boolean devMode) {
        Map<String, Object> tmpConfig = null;
        if (config != null) {
            tmpConfig = new HashMap();
            Map<String, Object> environmentConfig = null;
            String desiredKey = devMode ? KEY_STAGING : KEY_LIVE;
            for (Map.Entry<String, Object> entry : config.entrySet()) {

                if (desiredKey.equals(entry.getKey()) || (!KEY_STAGING.equals(entry.getKey()) && !KEY_LIVE.equals(entry.getKey()))) {
                    if (entry.getValue() != null) {
                        if (Map.class.isAssignableFrom(entry.getValue().getClass())) {
                            if (desiredKey.equals(entry.getKey())) {
                                // Merged over the rest after the loop, so its values win whatever
                                // the order of the keys.
                                environmentConfig = (Map<String, Object>) entry.getValue();
                            } else {
                                // Other nested maps go through the same resolution, so staging and
                                // live sections may appear at any depth.
                                Map<String, Object> value = prepareConfigForEnvironment((Map<String, Object>) entry.getValue(), devMode);
                                tmpConfig.put(entry.getKey(), value);
                            }
                        } else {
                            tmpConfig.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            tmpConfig = merge(tmpConfig, environmentConfig);
        }
        return tmpConfig;
    }

    /**
     * Returns a new map holding into's entries overlaid with the non-null entries of with, and
     * nested maps are merged recursively rather than replaced. Example: into {a:{x:1, y:2}, b:3}
     * and with {a:{y:5}} give {a:{x:1, y:5}, b:3}. A null with yields a plain copy of into.
     */
    private Map<String, Object> merge(Map<String, Object> into, Map<String, Object> with) {
        Map<String, Object> tmpMap = new HashMap(into);
        if (with != null) {
            for (Map.Entry<String, Object> entry : with.entrySet()) {
                if (entry.getValue() != null) {
                    if (Map.class.isAssignableFrom(entry.getValue().getClass())) {
                        Map<String, Object> oldValue = (Map<String, Object>) into.get(entry.getKey());
                        if (oldValue == null) {
                            oldValue = new HashMap();
                        }
                        tmpMap.put(entry.getKey(), merge(oldValue, (Map<String, Object>) entry.getValue()));
                    } else {
                        tmpMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return tmpMap;
    }

    /**
     * Returns null when the plugin is not enabled, otherwise its resolved settings.
     */
    public Map<String, Object> configForPlugin(String plugin, boolean devMode) {
        Map<String, Object> pluginConfig = null;
        Map<String, Object> plugins = pluginConfig();
        if (plugins != null && plugins.containsKey(plugin)) {
            // An entry that is not a map, such as true, enables the plugin with no settings of its own.
            pluginConfig = plugins.get(plugin) instanceof Map ? (Map<String, Object>) plugins.get(plugin) : new HashMap();
            String internalConfigString = null;
            Map<String, Object> internalConfig = null;

            try {
                JSONAssetReader jsonAssetReader = null;
                try {
                    // Looks under FlareSDK/ first and falls back to the asset root. If the
                    // fallback also throws IOException, the outer catch logs it and only the app's
                    // settings are used.
                    jsonAssetReader = new JSONAssetReader(application.getAssets(), "FlareSDK/" + plugin + ".json");
                } catch (IOException e) {
                    jsonAssetReader = new JSONAssetReader(application.getAssets(), plugin + ".json");
                }
                internalConfigString = jsonAssetReader.getJsonString();
                if (internalConfigString != null) {
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    internalConfig = gson.fromJson(internalConfigString, type);
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "Couldn't find built-in config for Plugin " + plugin, e);
            }

            if (internalConfig != null) {
                // The app's settings override the bundled defaults, key by key in nested maps.
                pluginConfig = merge(internalConfig, pluginConfig);
            }

            // Environments are resolved after merging, so the staging and live sections from both
            // sources combine.
            pluginConfig = prepareConfigForEnvironment(pluginConfig, devMode);
        }

        return pluginConfig;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof FlareSDKConfig) {
            // Two configs are equal when their prepared maps are equal, whatever their
            // application.
            return config.equals(((FlareSDKConfig) obj).config);
        } else {
            return super.equals(obj);
        }
    }
}
