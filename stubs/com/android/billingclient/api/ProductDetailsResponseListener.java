// Stand-in for Google Play Billing 8's ProductDetailsResponseListener (an AAR only).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
