/*
 * Plugins implementing this receive trackEvent calls after FlareSDKApplication's per-plugin event
 * mapping.
 */
package com.qualetra.sdk;

import java.util.Map;

public interface IFlareSDKEventPlugin {
    void trackEvent(String eventName, Map<String, Object> payload);
}
