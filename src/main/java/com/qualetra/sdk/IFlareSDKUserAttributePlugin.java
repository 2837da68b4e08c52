package com.qualetra.sdk;

import java.util.Map;

public interface IFlareSDKUserAttributePlugin {
    /**
     * Adds the user attributes that the plugin knows of to the given map.
     */
    void enrichTrackingUserAttributes(Map<String, String> trackingUserAttributes);
}
