/*
 * Plugins implementing this receive each trackPurchase call with its arguments unchanged.
 */
package com.qualetra.sdk;

public interface IFlareSDKPurchasePlugin {
    void trackPurchase(double price, String currencyCode, String productIdentifier, int quantity);
}
