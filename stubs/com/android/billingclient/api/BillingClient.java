// Stand-in for Google Play Billing 8's BillingClient (an AAR only): a local store that answers unpaid. It sells only
// the products a test (or the example, its catalogue) registers, a billing flow is cancelled unless a test set a
// purchase for that product, and it keeps purchases until they are consumed. Callbacks arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers every call locally instead of reaching the Play Store service: a connection not ended
 * first always succeeds, each other call checks that state, and listeners hear back through the
 * main looper.
 */
public class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    // the store, shared by every client as Play's is: products on sale, purchases a test set, purchases owned
    private static final Map<String, ProductDetails> products = new HashMap<>();
    private static final Map<String, Integer> plannedPurchases = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount;

    private final PurchasesUpdatedListener updatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener updatedListener) {
        this.updatedListener = updatedListener;
    }

    /**
     * The context is ignored, while Play's builder uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook, also the example's: puts a product on sale (nothing else does). */
    public static synchronized void testAddProduct(String productId, String title, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, title, priceAmountMicros, currencyCode));
    }

    /** Test hook: the next billing flow for productId is paid and gives a purchase in this Purchase.PurchaseState. */
    public static synchronized void testSetPurchase(String productId, int purchaseState) {
        plannedPurchases.put(productId, purchaseState);
    }

    /** Test hook: the purchases owned and not consumed. */
    public static List<Purchase> testOwnedPurchases() {
        return ownedPurchases();
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Test hook: empties the store (products, set purchases, owned purchases). */
    public static synchronized void testReset() {
        products.clear();
        plannedPurchases.clear();
        owned.clear();
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTING;
        // Setup finishes OK whenever endConnection did not come first, and
        // onBillingServiceDisconnected is never called, while Play's client can fail setup or lose
        // the connection.
        main.post(() -> {
            if (state != ConnectionState.CONNECTING) {
                return;
            }
            state = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    ProductDetails details = products.get(product.productId);
                    if (details != null && ProductType.INAPP.equals(product.productType) && !found.contains(details)) {
                        found.add(details);
                    }
                }
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = check();
        List<Purchase> list = result.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(params.productType)
                ? ownedPurchases() : new ArrayList<>();
        main.post(() -> listener.onQueryPurchasesResponse(result, list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Log.i("BillingClient", "billing flow for " + productId + ", account " + params.obfuscatedAccountId);
        // The activity goes unused and no purchase screen appears, because the outcome comes from
        // the store's state here, not from a user.
        main.post(() -> {
            BillingResult answer;
            List<Purchase> bought = null;
            synchronized (BillingClient.class) {
                Integer purchaseState = plannedPurchases.get(productId);
                if (owns(productId)) {
                    answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                } else if (purchaseState == null) {
                    answer = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
                } else {
                    plannedPurchases.remove(productId);
                    Purchase purchase = new Purchase(productId, purchaseState, "GPA." + (++orderCount),
                            UUID.randomUUID().toString(), params.obfuscatedAccountId);
                    owned.add(purchase);
                    bought = Collections.singletonList(purchase);
                    answer = new BillingResult(BillingResponseCode.OK, "");
                }
            }
            if (updatedListener != null) {
                updatedListener.onPurchasesUpdated(answer, bought);
            }
        });
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
            synchronized (BillingClient.class) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        owned.remove(purchase);
                        result = new BillingResult(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        BillingResult answer = result;
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    private BillingResult check() {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Does nothing here, while Play's client then reconnects by itself when a call finds the
         * service disconnected.
         */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * A missing listener is accepted here and skipped later, where Play's build throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
