// Stand-in for Google Play Billing 8's ConsumeResponseListener (an AAR only).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
