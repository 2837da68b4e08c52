/*
 * Checks how FlareSDKConfig resolves JSON written with single quotes: which environment subtree
 * replaces plain keys, how each plugin's settings merge over a bundled asset, and which plugins
 * and settings count as enabled. Whole configs are compared with equals, so each expected config
 * is written already resolved.
 */
package com.qualetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlareSDKConfigTest {

    private static FlareSDKConfig config(String json, boolean devMode) {
        return new FlareSDKConfig(RuntimeEnvironment.getApplication(), json, devMode);
    }

    @Test
    public void environmentSubtreeWinsWhateverTheKeyOrder() {
        // Both strings hold the same data in a different key order: a is 1 plainly, 2 under live
        // and 3 under staging, and n nests a live b of x over a plain b of y.
        String plainFirst = "{'a':1,'live':{'a':2},'staging':{'a':3},'n':{'live':{'b':'x'},'b':'y'}}";
        String environmentFirst = "{'live':{'a':2},'staging':{'a':3},'a':1,'n':{'b':'y','live':{'b':'x'}}}";
        // With devMode false, live wins at every depth whether it comes before or after the plain
        // key: a becomes 2 and n.b becomes x.
        assertEquals(config("{'a':2.0,'n':{'b':'x'}}", false), config(plainFirst, false));
        assertEquals(config("{'a':2.0,'n':{'b':'x'}}", false), config(environmentFirst, false));
        // With devMode true, staging supplies a=3, while n has no staging entry and keeps its
        // plain b=y, with its live subtree dropped.
        assertEquals(config("{'a':3.0,'n':{'b':'y'}}", true), config(environmentFirst, true));

        String plugin = "{'plugins':{'p':{'live':{'key':'live'},'key':'plain'}}}";
        // The same rule holds inside a plugin entry: live for false, and the plain key for true
        // when there is no staging entry.
        assertEquals("live", config(plugin, false).configForPlugin("p", false).get("key"));
        assertEquals("plain", config(plugin, true).configForPlugin("p", true).get("key"));
    }

    @Test
    public void configForPluginMergesTheAppConfigOverTheBundledAsset() {
        // src/test/assets/FlareSDK/tune.json bundles a packageName, with a staging one.
        FlareSDKConfig config = config("{'plugins':{'tune':{'advertiserId':'1'},'other':{'k':'v'}}}", false);
        Map<String, Object> tune = config.configForPlugin("tune", false);
        // tune's bundled asset supplies packageName and the app's entry adds advertiserId; with
        // devMode true the asset's staging packageName wins.
        assertEquals("com.qualetra.host", tune.get("packageName"));
        assertEquals("1", tune.get("advertiserId"));
        assertEquals("com.qualetra.host.staging", config.configForPlugin("tune", true).get("packageName"));

        FlareSDKConfig override = config("{'plugins':{'tune':{'packageName':'app'}}}", false);
        // An app key of the same name replaces the asset's value.
        assertEquals("app", override.configForPlugin("tune", false).get("packageName"));
        // No bundled asset: the app's config alone.
        assertEquals(Map.of("k", "v"), config.configForPlugin("other", false));
        // A plugin named in neither place gives null.
        assertNull(config.configForPlugin("missing", false));
        // An entry that is not a map brings no settings of its own.
        FlareSDKConfig flags = config("{'plugins':{'tune':true,'other':'on'}}", false);
        assertEquals("com.qualetra.host", flags.configForPlugin("tune", false).get("packageName"));
        assertEquals(Map.of(), flags.configForPlugin("other", false));
    }

    @Test
    public void pluginsAndSettingsAreEnabledByTheirRules() {
        FlareSDKConfig config = config("{'plugins':{'a':false},'android':{'plugins':{'b':{}}},"
                + "'on':true,'off':false,'text':'true'}", false);
        // a counts as enabled even though its value is false, and b counts through
        // android.plugins: being present is what enables a plugin.
        assertTrue(config.isPluginEnabled("a"));
        assertTrue(config.isPluginEnabled("b"));
        assertFalse(config.isPluginEnabled("c"));
        assertTrue(config.isSettingEnabled("on"));
        assertFalse(config.isSettingEnabled("off"));
        // Only a JSON true enables a setting; the string 'true' and a missing key both give false.
        assertFalse(config.isSettingEnabled("text"));
        assertFalse(config.isSettingEnabled("missing"));
    }
}
