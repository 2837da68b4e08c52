/*
 * Checks FlareSDKUtil's two helpers: filling %name% patterns from args, and collecting
 * userattr[name]=value pairs into a map.
 */
package com.qualetra.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FlareSDKUtilTest {

    @Test
    public void processEventPatternFillsEachNameFromArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("n", 3);
        args.put("cost", "$5");
        // Names missing from the args, like all names when the args are null, give empty text, and
        // the number 3 is written as its text.
        assertEquals("lvl_3_$5_", FlareSDKUtil.processEventPattern("lvl_%n%_%cost%_%unknown%", args));
        assertEquals("lvl_", FlareSDKUtil.processEventPattern("lvl_%n%", null));
    }

    @Test
    public void addToMapSkipsEmptyKeysAndValues() {
        Map<String, String> map = new HashMap<>();
        FlareSDKUtil.addToMap(map, "userattr[tier]=gold&userattr[]=x&userattr[empty]=&userattr[tier]=silver",
                FlareSDKConfig.DEFAULT_USER_ATTRIBUTES_PATTERN, false);
        // An empty name or value is skipped, and a repeated name keeps its last value, silver.
        assertEquals(Map.of("tier", "silver"), map);
    }
}
