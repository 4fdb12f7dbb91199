// Stand-in for Google Play Billing 8's PurchasesUpdatedListener (an AAR only).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
