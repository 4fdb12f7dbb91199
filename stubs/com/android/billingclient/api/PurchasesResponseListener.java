// Stand-in for Google Play Billing 8's PurchasesResponseListener (an AAR only).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
