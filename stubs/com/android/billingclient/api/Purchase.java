// Stand-in for Google Play Billing 8's Purchase (an AAR only): one purchase made in the stand-in store.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    /**
     * Only two states here, while Play's class also has UNSPECIFIED_STATE (0).
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String productId, int purchaseState, String orderId, String purchaseToken, String obfuscatedAccountId) {
        this.products = Collections.singletonList(productId);
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    /** @deprecated use {@link #getProducts()} */
    @Deprecated
    public List<String> getSkus() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
