// Stand-in for Google Play Billing 8's BillingClientStateListener (an AAR only).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
