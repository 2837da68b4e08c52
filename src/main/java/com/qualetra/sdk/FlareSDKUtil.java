/*
 * Static helpers: %name% placeholder substitution in strings, Boolean flag lookup in config maps,
 * and regex extraction of key and value pairs into a map.
 */
package com.qualetra.sdk;

import android.util.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlareSDKUtil {
    private static final String LOG_TAG = "FlareSDKUtil";

    public static String processEventPattern(String pattern, Map<String, Object> args) {
        // Each %name% is replaced by the toString of args' value for that name. For example,
        // buy_%item% with item mapped to sword gives buy_sword. A placeholder with an unknown
        // name, or any placeholder when args is null, is removed.
        Pattern placeholder = Pattern.compile("%([^%]*)%");
        Matcher matcher = placeholder.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object replace = null;
            if (args != null) {
                replace = args.get(matcher.group(1));
            }
            // quoteReplacement keeps any $ or backslash in a value literal, so it is not read as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replace != null ? replace.toString() : ""));
        }
        // Copies the text after the last placeholder.
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static boolean isOptionalConfigFlagSet(Map<String, Object> config, String property) {
        boolean flagSet = false;
        if (config != null) {
            Object value = config.get(property);
            if (value != null) {
                if (value instanceof Boolean) {
                    flagSet = (Boolean) value;
                }
            }
        }
        return flagSet;
    }

    /**
     * Stores group 1 as key and group 2 as value for every match of pattern in input. Matches
     * with an empty key or value are skipped, and later duplicates overwrite earlier ones.
     * Patterns with fewer than two groups add nothing.
     */
    public static void addToMap(Map<String, String> map, String input, String pattern, boolean loggingEnabled) {
        if (input == null || input.length() == 0) {
            return; //no input specified
        }
        if (loggingEnabled) {
            Log.d(LOG_TAG, "addToMap for input: " + input);
        }
        final Pattern p = Pattern.compile(pattern);
        final Matcher m = p.matcher(input);
        while (m.find()) {
            if (m.groupCount() >= 2) {
                String key = m.group(1);
                String value = m.group(2);
                if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                    map.put(key, value);
                    if (loggingEnabled) {
                        Log.d(LOG_TAG, "success for : " + key + "=" + value);
                    }
                }
            }
        }
    }
}
