/*
 * Wraps Google Play Billing calls for one-time in-app products as static helpers. A caller fetches
 * ProductDetails with querySkuDetails and passes one of them to launchBillingFlow. Later it
 * consumes the purchase by its token with consumePurchase. queryPurchases and
 * queryUnConsumedPurchase look up owned purchases in the purchased or pending state. Results
 * arrive through listeners from the billing client's asynchronous callbacks. The BillingClient is
 * always supplied by the caller, and none of these methods connects it.
 */
package com.ga.sdk.pay.google.helper;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description：谷歌Api封装
 */
public class GoogleBillingApi {

    /**
     * Lists owned INAPP purchases and keeps only PURCHASED and PENDING ones. An empty result calls
     * onSuccess(null). A non-empty result whose purchases are all filtered out calls onSuccess
     * with an empty list, so callers must handle both. The outcome depends on the list alone, not
     * on the response code.
     */
    public static void queryPurchases(BillingClient billingClient, final GBProductDetailsQueryListener listener) {
        try {
            Log.d("PLAYFUNSDK", "GoogleBillingApi", "queryPurchases called begin");
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    Log.d("PLAYFUNSDK", "GoogleBillingApi", "google queryPurchases response. result size:" + purchases.size());
                    if (!purchases.isEmpty()) {
                        List<Purchase> validList = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                validList.add(purchase);
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                validList.add(purchase);
                            }
                        }
                        listener.onSuccess(validList);
                    } else {
                        listener.onSuccess(null);
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while building or starting the query. The
            // response callback runs later, outside this try.
            listener.onFailed();
            Log.e("PLAYFUNSDK", "GoogleBillingApi", "queryPurchases failed with exception", e);
        }
    }

    /**
     * Finds the first owned purchase whose products include productID and returns it as a
     * one-element list. No purchases or no match gives onSuccess(null). Example: with purchases A
     * {p1} and B {p2}, productID p2 returns [B]. A purchase with an empty product list ends the
     * search at once with onFailed, even if a later purchase would have matched.
     */
    public static void queryUnConsumedPurchase(Activity activity, BillingClient billingClient, final String productID, final GBProductDetailsQueryListener listener) {
        queryPurchases(billingClient, new GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    for (Purchase purchase : purchaseList) {
                        // This repeats the state filter from queryPurchases, so every purchase
                        // reaching this point already passes it.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            List<String> skus = purchase.getProducts();

                            if (skus.isEmpty()) {
                                Log.e("PLAYFUNSDK", "GoogleBillingApi", "queryUnConsumedPurchase failed. no products in purchase");
                                listener.onFailed();
                                return;
                            }

                            for (String sku : skus) {
                                if (sku.equals(productID)) {
                                    listener.onSuccess(Collections.singletonList(purchase));
                                    return;
                                }
                            }
                        }
                    }
                    listener.onSuccess(null);
                } else {
                    listener.onSuccess(null);
                }

            }

            @Override
            public void onFailed() {
                // Failures from queryPurchases are passed straight through to the caller.
                listener.onFailed();
            }
        });
    }

    /**
     * Sends all ids as INAPP products in a single details query. A null or empty id list fails
     * immediately, before the billing client is called. On OK with a non-empty list, the whole
     * list goes to onSuccess. Every other outcome goes to onFailed.
     */
    public static void querySkuDetails(BillingClient billingClient, List<String> skuList, final GBQuerySkuDetailListener listener) {
        if (skuList == null || skuList.isEmpty()) {
            listener.onFailed();
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams productParam = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        Log.d("PLAYFUNSDK", "GoogleBillingApi", "querySkuDetails for product count:" + skuList.size());
        billingClient.queryProductDetailsAsync(productParam, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                Log.d("PLAYFUNSDK", "GoogleBillingApi", "onProductDetailsResponse onSkuDetailsResponse called");
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i("PLAYFUNSDK", "GoogleBillingApi", "onSkuDetailsResponse responseCode:" + responseCode + "\ndebugMessage:" + debugMessage);
                    // An OK response with an empty details list is still reported as a failure.
                    if (queryResult.getProductDetailsList().isEmpty()) {
                        Log.w("PLAYFUNSDK", "GoogleBillingApi", "onSkuDetailsResponse: null SkuDetails list");
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        Log.i("PLAYFUNSDK", "GoogleBillingApi", "onSkuDetailsResponse count:" + queryResult.getProductDetailsList().size());
                        if (listener != null) {
                            listener.onSuccess(queryResult.getProductDetailsList());
                        }
                    }
                    return;
                }
                // FEATURE_NOT_SUPPORTED also shows a tip, posted to the UI thread because it is UI
                // work. It then falls through to the same onFailed as every other error code.
                if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ResourceUtils.showTip(GAApplicationHolder.getCurrApplication(), "R.string.playfun_pay_google_feature_not_support");
                        }
                    });
                }
                Log.e("PLAYFUNSDK", "GoogleBillingApi", "onSkuDetailsResponse failed result. responseCode:" + responseCode + "\ndebugMessage:" + debugMessage);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

    }

    public interface GBQuerySkuDetailListener {
        void onSuccess(List<ProductDetails> goodList);

        void onFailed();
    }

    /**
     * Opens the Play purchase screen for a single product. userId is attached to the purchase as
     * its account identifier, and the offer is flagged as personalized. A true result means only
     * that the launch returned OK. The purchase outcome goes to the PurchasesUpdatedListener
     * registered on the client.
     */
    public static boolean launchBillingFlow(BillingClient billingClient, Activity activity, String userId, ProductDetails productDetails) {
        Log.d("PLAYFUNSDK", "GoogleBillingApi", "launchBillingFlow called. product id:" + productDetails.getProductId());
        // A one-element list, because each launch buys exactly one product taken from a
        // querySkuDetails result.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userId)
                .setIsOfferPersonalized(true)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        Log.d("PLAYFUNSDK", "GoogleBillingApi", "Google ApiV6 launchBillingFlow: BillingResponse responseCode:" + responseCode
                + ";debugMessage:" + billingResult.getDebugMessage());
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Consumes a purchase by its token so that the one-time product can be bought again. Both
     * outcomes report the token that was passed in, not the string from the callback. A null
     * listener is allowed.
     */
    public static void consumePurchase(BillingClient billingClient, String purchaseToken, final GBConsumeListener listener) {
        Log.d("PLAYFUNSDK", "GoogleBillingApi", "consumePurchase called");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener1 = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("PLAYFUNSDK", "GoogleBillingApi", "consumePurchase responseCode:" + responseCode + "\ndebugMessage:" + debugMessage);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e("PLAYFUNSDK", "GoogleBillingApi", "consumePurchase failed. order consume failed. responseCode:" + responseCode + "\nmsg:" + debugMessage + "\npurchaseToken:" + purchaseToken);
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    // 消耗结束
                    if (listener != null) {
                        listener.onSuccess(purchaseToken);
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener1);
    }


    /**
     * Shared by both purchase queries. onSuccess may receive null, an empty list or a non-empty
     * list.
     */
    public interface GBProductDetailsQueryListener {
        void onSuccess(List<Purchase> purchaseList);

        void onFailed();
    }


    public interface GBConsumeListener {
        void onSuccess(String token);

        void onFailed();
    }


}
