// Stand-in for the Appboy SDK's event properties: keeps each value with its type.
package com.appboy.models.outgoing;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Takes only String and Date values, unlike the Appboy SDK's class, which also takes numbers and
 * booleans.
 */
public class AppboyProperties {
    private final Map<String, Object> properties = new TreeMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public AppboyProperties addProperty(String key, Date value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            Object value = entry.getValue();
            text.append(entry.getKey()).append('=').append(value instanceof Date ? "Date(" + ((Date) value).getTime() + ")" : "String(" + value + ")");
        }
        return text.append('}').toString();
    }
}
