/*
 * Runs the pay plugin on top of Google Play Billing. init connects a GoogleBillingClient,
 * queryProducts fills GAProduct prices from Play product details, and pay looks up the product,
 * checks for an unconsumed purchase of it, then launches the billing flow for the server order.
 * Purchase results come through updatedListener into doPurchasesUpdated and processPurchases,
 * which report each purchase to the server via completeOrder and consume it only after the server
 * answers. checkFailedOrder runs the same recovery on all purchases Play returns outside a pay
 * call, and the after-init flags defer a pay or product query until onConnectSuccess or
 * onConnectFailed.
 */
package com.ga.sdk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.GooglePayApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAOrderCompleteResult;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.pay.google.helper.GoogleBillingApi;
import com.ga.sdk.pay.google.helper.GoogleBillingClient;
import com.ga.sdk.pay.google.store.OrderStore;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.plugin.pay.IPay;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Serves both as the IPay plugin and as the connection listener passed to every
 * connectBillingClient call, so onConnectSuccess and onConnectFailed come back to this instance.
 */
public class GAGooglePay implements IPay, GoogleBillingClient.GoogleBillingClientListener {

    private static String googleOrderId;
    private volatile boolean payAfterInit; // 可能会出现先调用Init，然后立刻Pay的情况。此时billingClient还未连接完毕，需要等连接成功后再开始Pay
    private volatile boolean orderChecking; // 记录是否正在查单，避免多次查单
    /**
     * Set when queryProducts finds the client disconnected; onConnectSuccess then reruns the query
     * on lastProducts, and onConnectFailed reports a fetch failure instead.
     */
    private volatile boolean queryProductsAfterInit;
    /**
     * Blocks overlapping product queries; it stays true through a deferred query until the query
     * callback or onConnectFailed clears it.
     */
    private volatile boolean queryingProducts;
    /**
     * Held weakly; once the activity is collected, isNormalPay returns false and results are
     * handled as a recovery rather than as this pay.
     */
    private WeakReference<Activity> payActivity;
    private GoogleBillingClient billingClient;
    /**
     * Non-null while a pay call is in progress: it blocks a second pay and checkFailedOrder, and
     * through isNormalPay decides whether results go to this order or to one found in OrderStore.
     * Every finish path sets it back to null.
     */
    private GAOrder processingOrder;
    /**
     * The list from the last queryProducts call; the query updates these objects in place and
     * hands the same list to onFetchProductsSuccess.
     */
    private List<GAProduct> lastProducts;
    /**
     * One listener instance is passed to every connect call, so Play purchase updates always reach
     * doPurchasesUpdated.
     */
    private final PurchasesUpdatedListener updatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            doPurchasesUpdated(billingResult, purchases);
        }

    };

    public GAGooglePay() {
        try {
            this.billingClient = new GoogleBillingClient();
        }catch (Exception e){
            Log.e("PLAYFUNSDK", "GAGooglePay", "GoogleBillingClient creation failed.", e);
        }
    }

    @Override
    public void init(Context context, GAParams params) {
        // Only starts the connection; a pay or product query made before it completes is deferred
        // through the after-init flags.
        billingClient.connectBillingClient(context,this, updatedListener);
    }

    @Override
    public void queryProducts(Activity activity, List<GAProduct> products) {
        // A second call while a query is running is dropped without any GAPay callback.
        if(queryingProducts){
            Log.w("PLAYFUNSDK", "GAGooglePay", "now is querying products . ignore this call.");
            return;
        }

        Log.d("PLAYFUNSDK", "GAGooglePay", "google pay queryProducts start...");
        queryingProducts = true;
        // Kept before the connection check so the deferred query in onConnectSuccess knows which
        // products to fetch.
        lastProducts = products;
        if(!billingClient.isBillingClientConnected()){
            Log.d("PLAYFUNSDK", "GAGooglePay", "billing client not ready. connect first, and pay will be called after connected");
            queryProductsAfterInit = true;
            billingClient.connectBillingClient(activity,this, updatedListener);
            // Failure is reported at once even though the query reruns after connecting, so the
            // caller can see onFetchProductsFailed followed later by onFetchProductsSuccess.
            GAPay.getInstance().onFetchProductsFailed();
            return;
        }
        queryProducts();
    }

    /**
     * Builds a list of distinct, non-empty platform IDs; for products with IDs "a", "", "a", "b"
     * the request carries ["a", "b"].
     */
    private void queryProducts() {
        // 调用Google Play Billing Library的方法,向Google请求商品信息
        List<String> queryIDSList = new ArrayList<>();
        for (GAProduct product: lastProducts) {
            if (TextUtils.isEmpty(product.getPlatformProductID()) || queryIDSList.contains(product.getPlatformProductID())) {
                continue;
            }
            queryIDSList.add(product.getPlatformProductID());
        }
        GoogleBillingApi.querySkuDetails(billingClient.getBillingClient(), queryIDSList, new GoogleBillingApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                // Each returned detail is matched against every GAProduct with the same ID, so
                // duplicate entries in lastProducts all get the price.
                for (ProductDetails details: productDetails) {
                    ProductDetails.OneTimePurchaseOfferDetails  skuDetails= details.getOneTimePurchaseOfferDetails();
                    for(GAProduct product: lastProducts){
                        if(product.getPlatformProductID().equals(details.getProductId())){
                            // Details without a one-time offer leave the matching product
                            // unchanged.
                            if (skuDetails != null) {
                                product.setLocalePrice(skuDetails.getFormattedPrice());
                                product.setName(details.getTitle());
                                product.setLocaleCurrency(skuDetails.getPriceCurrencyCode());
                                // Micros are millionths of the currency unit, so a price of 0.99
                                // is stored as the string "990000".
                                product.setLocalePriceAmountMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
                            }
                        }
                    }
                }
                // Cleared before the callback so the callback itself may start a new query.
                queryingProducts = false;
                GAPay.getInstance().onFetchProductsSuccess(lastProducts);
            }
            @Override
            public void onFailed() {
                queryingProducts = false;
                GAPay.getInstance().onFetchProductsFailed();
                Log.e("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 query sku details fail. productIDs.size:" + queryIDSList.size());
            }
        });
    }

    @Override
    public void pay(final Activity activity, final GAOrder order) {
        Log.d("PLAYFUNSDK", "GAGooglePay", "GAGooglePay pay start...");

        // Only one pay runs at a time; the second is reported as failed with code -1 and the first
        // is left untouched.
        if(processingOrder != null){
            Log.w("PLAYFUNSDK", "GAGooglePay", "pay canceled. a pay task already in process. serverID:" + order.getServerID()
                    +"\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());
            GAPay.getInstance().onPayFailed(-1, "a pay task already in process");
            return;
        }
        // A pay during checkFailedOrder is refused with a toast, so the recovery and a new
        // purchase never run together.
        if(orderChecking) {
            Log.w("PLAYFUNSDK", "GAGooglePay", "google pay now is checking order, please retry later. serverID:" + order.getServerID()
                    +"\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());
            Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.playfun_pay_checking"), Toast.LENGTH_LONG).show();
            GAPay.getInstance().onPayFailed(-1, "order checking in progress");
            return;
        }

        // Activity and order are stored before the connection check so onConnectSuccess can replay
        // this pay with them.
        payActivity = new WeakReference<>(activity);
        processingOrder = order;
        if(!billingClient.isBillingClientConnected()){
            Log.w("PLAYFUNSDK", "GAGooglePay", "billingClient not ready. connect first, and pay will be called after connected. serverID:" + order.getServerID()
                    +"\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());
            // onConnectSuccess nulls processingOrder before calling pay again; otherwise the
            // replay would be refused by the in-process check above.
            payAfterInit = true;
            billingClient.connectBillingClient(activity,this, updatedListener);
            return;
        }

        payAfterInit = false;
        Log.d("PLAYFUNSDK", "GAGooglePay", "google pay begin. serverID:" + order.getServerID()
                +"\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());
        List<String> productIds = new ArrayList<>();
        // The query uses the real product ID from the order result, not order.getProductID, and
        // only the first returned detail is used.
        productIds.add(order.getOrderResult().getRealProductID());
        // 调用Google Play Billing Library的方法,向Google请求商品信息
        GoogleBillingApi.querySkuDetails(billingClient.getBillingClient(), productIds, new GoogleBillingApi.GBQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                checkBeforePay(activity, productDetails.get(0));
            }
            @Override
            public void onFailed() {
                onPayFailed(false);
                Log.e("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 query Sku details fail. serverID:"
                        + order.getServerID() +"\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());
            }
        });
    }

    /**
     * The connection is checked again because it may have dropped between the product query and
     * this callback.
     */
    private void checkBeforePay(Activity activity, ProductDetails skuDetails) {
        if(!billingClient.isBillingClientConnected()){
            Log.e("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 checkBeforePay failed: BillingClient is not ready.");
            onPayFailed(false);
            return;
        }
        Log.d("PLAYFUNSDK", "GAGooglePay", "checkBeforePay: " + "begin");
        // 调用Google Play Billing Library的方法,查询是否有未消耗掉的订单
        GoogleBillingApi.queryUnConsumedPurchase(activity, billingClient.getBillingClient(), skuDetails.getProductId(), new GoogleBillingApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(final List<Purchase> purchases) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 针对查询到的未消耗订单列表，取第一个进行补单。
                        if(purchases!= null && !purchases.isEmpty()) {
                            // 发起支付时有未消耗订单，先通知支付失败，补单成功后再通知一次。
                            GAPay.getInstance().onPayFailed(-1, "existing unconsumed order");
                            // Clearing the order makes isNormalPay false, so the later success or
                            // failure of the recovered purchase is treated as a recovery and
                            // looked up in OrderStore by orderID.
                            processingOrder = null;
                            handleUnConsumedPurchase(activity, purchases.get(0));
                        }else{
                            Log.d("PLAYFUNSDK", "GAGooglePay", "checkBeforePay: no history unconsumed purchase order");
                            // 没有未消耗的历史订单，直接走支付
                            launchBillingFlow(activity, skuDetails);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed unconsumed-purchase check does not block the pay; the flow is launched
                // anyway.
                Log.w("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 check before pay failed. direct to call launch billing flow.");
                launchBillingFlow(activity, skuDetails);
            }
        });
    }

    private void launchBillingFlow(final Activity activity, final ProductDetails skuDetails) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 发起支付
                if (processingOrder == null || processingOrder.getOrderResult() == null || TextUtils.isEmpty(processingOrder.getOrderResult().getOrderID())) {
                    ResourceUtils.showTip(GAApplicationHolder.getCurrApplication(), "R.string.playfun_create_order_failed");
                    Log.e("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 launchBillingFlow ignored. the orderID is empty");
                    return;
                }
                boolean launchSuccess = GoogleBillingApi.launchBillingFlow(billingClient.getBillingClient(), activity, processingOrder.getOrderResult().getOrderID(), skuDetails);
                if (!launchSuccess) {
                    Log.e("PLAYFUNSDK", "GAGooglePay", "Google ApiV8 google pay launchBillingFlow failed.");
                    onPayFailed(false);
                } else {
                    // 发起支付成功之后，把订单存入缓存，以便后续查单时找回丢单
                    OrderStore.getInstance().saveOrder(processingOrder);
                }

            }
        });

    }

    /**
     * Called with processingOrder already null, so every result below goes through the recovery
     * branch of onPaySuccess or onPayFailed.
     */
    private void handleUnConsumedPurchase(final Activity activity, final Purchase purchase) {
        // 检查本地是否有对应的订单记录
        final  String orderID = getMatchedOrderID(purchase);
        // Without a local order ID the purchase cannot be reported to the server; failure is
        // signalled and the purchase stays unconsumed.
        if (TextUtils.isEmpty(orderID)) {
            Log.e("PLAYFUNSDK", "GAGooglePay",
                    "orderID not found for purchase. sku:" + (purchase.getSkus().isEmpty() ? "null" : purchase.getSkus().get(0))
                    + "\nstate:"+ purchase.getPurchaseState() + "\norderID:"+ purchase.getOrderId()  + "\nlocal OrderID:"+ orderID);
            onPayFailed(false);
            return;
        }
        // A pending purchase cannot be completed yet, so the pay fails with code 2 and a notice
        // dialog is shown.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.w("PLAYFUNSDK", "GAGooglePay",
                    "the last paying order state is pending. sku:" + (purchase.getProducts().isEmpty() ? "null" : purchase.getProducts().get(0))
                            + "\nstate:"+ purchase.getPurchaseState() + "\norderID:"+ purchase.getOrderId()  + "\nlocal OrderID:"+ Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
            onPayFailed(2,false);
            new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.playfun_pending_order_checked")).show(false, true);
            return ;
        }

        // 检测到有未消耗的订单，弹窗询问玩家是否补单
        Log.d("PLAYFUNSDK", "GAGooglePay", "check a last paying order. just call back to game pay failed. and to check last paying order.");
        // The player chooses: confirm completes and consumes the old purchase, cancel reports a
        // cancel without touching it.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.playfun_owned_order_check"));
        confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
            @Override
            public void onConfirm() {
                // 完成该未消耗的订单
                completeOrder(orderID, purchase, new GoogleBillingApi.GBConsumeListener() {
                    @Override
                    public void onSuccess(String purchaseToken) {
                        Log.d("PLAYFUNSDK", "GAGooglePay", "checkBeforePay success. last payment complete. local orderID:"
                                + Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.playfun_owned_order_checked");
                        onPaySuccess(orderID);
                    }
                    @Override
                    public void onFailed() {
                        Log.d("PLAYFUNSDK", "GAGooglePay", "checkBeforePay failed. last payment complete failed. local orderID:"
                                + Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
                        ResourceUtils.showTip(activity, "R.string.playfun_owned_order_checked_failed");
                        onPayFailed(false);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.w("PLAYFUNSDK", "GAGooglePay", "checkBeforePay canceled. local orderID:" + orderID);
                onPayCanceled(false);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void checkFailedOrder(final Activity context) {
        // Skipped while a pay runs, since that pay's own result goes through doPurchasesUpdated.
        if(processingOrder != null){
            Log.w("PLAYFUNSDK", "GAGooglePay", "checkOrders ignored. now is paying.");
            return;
        }
        if(orderChecking) {
            Log.w("PLAYFUNSDK", "GAGooglePay", "checkOrders ignored. now is checking");
            return;
        }
        // Only starts a connection; the check is not retried after connecting, so the caller must
        // call again.
        if(!billingClient.isBillingClientConnected()){
            Log.d("PLAYFUNSDK", "GAGooglePay", "billingClient not ready. connect first. ignore this checking.");
            billingClient.connectBillingClient(context,this, updatedListener);
            return ;
        }

        // Set before the async query; cleared here on empty or failed results, or by onPaySuccess
        // or onPayFailed once processPurchases finishes a purchase.
        orderChecking = true;
        // 调用Google Play Billing Library的方法,查询是否有未消耗掉的订单
        GoogleBillingApi.queryPurchases(billingClient.getBillingClient(), new GoogleBillingApi.GBProductDetailsQueryListener() {
            @Override
            public void onSuccess(final List<Purchase> purchases) {
                if(purchases!= null && !purchases.isEmpty()) {
                    // processPurchases may show dialogs, so it is moved to the UI thread of the
                    // given activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processPurchases(purchases);
                        }
                    });
                }else{
                    orderChecking = false;
                    Log.d("PLAYFUNSDK", "GAGooglePay", "checkOrders: no purchases need recover.");
                }
            }

            @Override
            public void onFailed() {
                orderChecking = false;
                Log.d("PLAYFUNSDK", "GAGooglePay", "checkOrders: no purchases need recover.");
            }

        });
    }

    @Override
    public void destroy(Context context) {
        // Releases the connection; a later pay or query reconnects through connectBillingClient.
        billingClient.disConnectBillingClient(context);
    }

    @Override
    public boolean isFeatureSupport(String s) {
        // Reports every feature as supported, whatever the argument.
        return true;
    }

    @Override
    public boolean isPaying() {
        return processingOrder != null;
    }

    /**
     * 处理Purchase
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // Each purchase is handled independently. The first one to finish clears orderChecking and
        // processingOrder through onPaySuccess or onPayFailed.
        Log.d("PLAYFUNSDK", "GAGooglePay", "processPurchases purchasesList.size:" + purchasesList.size() + "purchase(s)");
        try{
            for (final Purchase purchase : purchasesList) {
                // Objects.requireNonNull throws a NullPointerException when account identifiers
                // are missing, which ends the loop in the catch below.
                Log.d("PLAYFUNSDK", "GAGooglePay", "begin to process purchase:" + (purchase.getProducts().isEmpty() ? "null" : purchase.getProducts().get(0))
                        + "\nstate:"+ purchase.getPurchaseState() + "\norderID:"+ purchase.getOrderId()  + "\nlocal OrderID:"+ Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());

                String orderID = getMatchedOrderID(purchase);
                // A purchase with no local order is skipped after a failure signal, leaving it
                // unconsumed for a later check.
                if(TextUtils.isEmpty(orderID)){
                    Log.w("PLAYFUNSDK", "GAGooglePay", "orderID not exists for curr purchase. just ignore.");
                    onPayFailed(false);
                    continue;
                }
                // Only purchased items are completed; states other than purchased and pending are
                // skipped without any callback.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    final String finalLocalOrderId = orderID;
                    completeOrder(orderID, purchase, new GoogleBillingApi.GBConsumeListener() {
                        @Override
                        public void onSuccess(String message) {
                            Log.d("PLAYFUNSDK", "GAGooglePay", "processPurchases completeOrder success. last payment complete. orderID:" + Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
                            onPaySuccess(finalLocalOrderId);
                        }

                        @Override
                        public void onFailed() {
                            Log.d("PLAYFUNSDK", "GAGooglePay", "processPurchases completeOrder failed. last payment complete. orderID: " + Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
                            onPayFailed(false);
                        }
                    });

                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // During a live pay, the pending state is reported with code 2 and a dialog on
                    // the pay activity; during a recovery check it only ends the check.
                    if(isNormalPay()) {
                        // 存在pending订单，通知支付失败并进行提示
                        onPayFailed(2, false);
                        new ConfirmDialog(payActivity.get(), ResourceUtils.getString(payActivity.get(), "R.string.playfun_pending_order_checked_normal")).show(false, true);
                    }else{
                        Log.d("PLAYFUNSDK", "GAGooglePay", "you have a pending order. google order id:"+ purchase.getOrderId());
                        // 查单流程中遇到pending订单，仅结束本次查单
                        onPayFailed(false);
                    }
                }
            }
        }catch (Exception e){
            // Any exception stops the remaining purchases and is reported as one failure.
            Log.e("PLAYFUNSDK", "GAGooglePay", "processPurchases purchasesList.size:" + purchasesList.size(), e);
            onPayFailed(false);
        }
    }

    /**
     * 完成订单(通知服务端完成订单，成功后消耗该购买)
     */
    private void completeOrder(final String orderId, final Purchase purchase, final GoogleBillingApi.GBConsumeListener listener) {
        // The first product ID is sent as the goods SKU, or "0" when the purchase lists none.
        String goodsSku = purchase.getProducts().isEmpty()? "0" : purchase.getProducts().get(0);
        final String currOrderID = purchase.getOrderId();
        Log.d("PLAYFUNSDK", "GAGooglePay", "begin to complete order for purchase:" + goodsSku
                +  "\nstate:" + purchase.getPurchaseState() +  "\norderID:" + purchase.getOrderId() +  "\nlocal OrderID:"
                +  Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId() +  "\ntoken:" + purchase.getPurchaseToken());
        // The server receives the logged-in user's uid, the local order ID, the SKU, the Play
        // order ID and the purchase token, and its answer decides whether to consume.
        GooglePayApi.completeOrder(GALoginManager.getInstance().getCurrLoginUser().getUid(), orderId, goodsSku, purchase.getOrderId(),
                purchase.getPurchaseToken(), new IApiListener<GAOrderCompleteResult>(){

            @Override
            public void onSuccess(final GAOrderCompleteResult data) {
                // Both server outcomes are posted to the UI thread, so the listener always runs
                // there.
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("PLAYFUNSDK", "GAGooglePay", "completeOrder success. checkState:" + data.getCheckState());
                        // checkState 3 表示校验状态未知
                        if (data.getCheckState() != 3) {
                            // 调用Google Play Billing Library中的消费方法
                            GoogleBillingApi.consumePurchase(billingClient.getBillingClient(), purchase.getPurchaseToken(), listener);
                        }else{
                            // When the server returns the unknown state, the purchase is not
                            // consumed; Play keeps returning it, so a later checkFailedOrder can
                            // try again.
                            Log.e("PLAYFUNSDK", "GAGooglePay", "completeOrder success. but check state is unknown, wait for next check. local orderID:" + orderId + "\norderId" + currOrderID);
                            if(listener != null) {
                                listener.onFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("PLAYFUNSDK", "GAGooglePay", "completeOrder failed. code:" + code + "\nmsg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * 处理付款状态改变的结果
     */
    public void doPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // A null result fails the pay but keeps the order saved in OrderStore.
        if (billingResult == null) {
            Log.e("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: null BillingResult");
            onPayFailed(false);
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.d("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: responseCode:" + responseCode + "\nmsg:" + billingResult.getDebugMessage());
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK: {
                // A null list with OK fails the pay and also removes the saved order from
                // OrderStore.
                if (purchaseList == null) {
                    Log.e("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: null purchase list");
                    onPayFailed(true);
                } else {
                    // 处理付款状态改变的结果
                    processPurchases(purchaseList);
                }
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                Log.i("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: User canceled the purchase");
                // A user cancel keeps the saved order in OrderStore, because cancelOrder is false.
                onPayCanceled(1, "sdk pay canceled", false);
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                Log.w("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: The user already owns this item");
                // Already owned fails the pay and removes the saved order; the owned purchase
                // itself stays for checkBeforePay or checkFailedOrder to handle.
                onPayFailed(true);
                break;
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                onPayFailed(true);
                Log.e("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated: "+ "Developer error means that " + "Google Play does not recognize the " + "configuration. If you are just getting started, "
                        + "make sure you have configured the application " + "correctly in the " + "Google Play Console. The SKU product ID " + "must match and the APK you " + "are using must be signed with release keys."
                );
                break;
            }
            // Any other response code fails the pay and keeps the saved order.
            default: {
                Log.e("PLAYFUNSDK", "GAGooglePay", "onPurchasesUpdated unknown type error.");
                onPayFailed(false);
            }
        }
    }

    @Override
    public void onConnectSuccess(BillingClient client) {
        // Replays a pay that was deferred for the connection. processingOrder is nulled first
        // because pay refuses to start while it is set.
        if(payAfterInit){
            payAfterInit = false;
            GAOrder order = processingOrder;
            processingOrder = null;
            pay(payActivity.get(), order);
        }
        // queryingProducts is still true from the first call here, and the rerun clears it in its
        // callbacks.
        if(queryProductsAfterInit){
            queryProductsAfterInit = false;
            queryProducts();
        }
    }

    @Override
    public void onConnectFailed() {
        // A deferred pay or query is ended with a failure, so callers are not left waiting for a
        // connection that will not come.
        if(payAfterInit){
            payAfterInit = false;
            onPayFailed(false);
        }
        if(queryProductsAfterInit){
            queryingProducts = false;
            queryProductsAfterInit = false;
            GAPay.getInstance().onFetchProductsFailed();
        }
    }

    /**
     * True only when the pay activity is still alive and an order is being paid, which separates a
     * live pay from a recovery of old purchases.
     */
    private boolean isNormalPay(){
        if(payActivity == null ||payActivity.get() == null){
            Log.d("PLAYFUNSDK", "GAGooglePay", "the pay activity is null. check in isNormalPay");
        }
        if(processingOrder == null){
            Log.d("PLAYFUNSDK", "GAGooglePay", "the processingOrder is null. check in isNormalPay");
        }
        return payActivity != null && payActivity.get() != null && processingOrder != null;
    }

    /**
     * With cancelOrder true, the saved copy in OrderStore is also deleted; processingOrder is
     * always cleared.
     */
    private void onPayCanceled(int cancelCode, String cancelMsg, boolean cancelOrder) {
        GAPay.getInstance().onPayCanceled(cancelCode, cancelMsg);
        if(cancelOrder && processingOrder != null) {
            OrderStore.getInstance().removeOrder(processingOrder);
        }
        processingOrder = null;
    }

    private void onPayCanceled(boolean cancelOrder) {
        onPayCanceled(1, "sdk pay canceled", cancelOrder);
    }

    /**
     * Reports the failure to GAPay, optionally drops the saved order, and always clears
     * processingOrder.
     */
    private void onPayFailed(int errorCode, String errorMsg, boolean cancelOrder) {
        GAPay.getInstance().onPayFailed(errorCode, errorMsg);
        if(cancelOrder && processingOrder != null) {
            OrderStore.getInstance().removeOrder(processingOrder);
        }
        processingOrder = null;
    }

    private void onPayFailed(boolean cancelOrder) {
        onPayFailed(-1, cancelOrder);
    }

    /**
     * Ends any order check. Outside a live pay the game gets no callback at all: only
     * processingOrder is cleared and the event is logged.
     */
    private void onPayFailed(int errorCode, boolean cancelOrder) {
        if(orderChecking) {
            orderChecking = false;
        }
        if(isNormalPay()) {
            onPayFailed(errorCode, "sdk pay failed.", cancelOrder);
        }else{
            processingOrder = null;
            Log.e("PLAYFUNSDK", "GAGooglePay", "sdk check failed order. pay failed. ");
        }
    }

    /**
     * During a live pay the success goes to processingOrder no matter which orderID was completed.
     * In a recovery the order is looked up in OrderStore by orderID, and the game is notified only
     * when it is found.
     */
    private void onPaySuccess(String orderID) {
        if(orderChecking) {
            orderChecking = false;
        }
        if(isNormalPay()) {
            GAPay.getInstance().onPaySuccess(processingOrder);
            OrderStore.getInstance().removeOrder(processingOrder);
        }else{
            Log.d("PLAYFUNSDK", "GAGooglePay", "sdk check failed order and handle success. begin find order from local cache for. orderID:" + orderID);
            GAOrder currPayingOrder = OrderStore.getInstance().getOrder(orderID);
            if(currPayingOrder != null) {
                Log.d("PLAYFUNSDK", "GAGooglePay", "sdk find a local cached order for orderID:"+ orderID);
                GAPay.getInstance().onPaySuccess(currPayingOrder);
                OrderStore.getInstance().removeOrder(currPayingOrder);
            }else{
                Log.e("PLAYFUNSDK", "GAGooglePay", "sdk check failed order handle success. but no local order find for orderID:" + orderID + ", ignore notify to game side.");
            }
        }
        processingOrder = null;
    }

    private String getMatchedOrderID(Purchase purchase) {
        // 优先使用发起支付时传入的ObfuscatedAccountId作为本地订单ID
        if(!TextUtils.isEmpty(Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId())) {
            return purchase.getAccountIdentifiers().getObfuscatedAccountId();
        }

        // 符合当前商品ID的订单
        String currProductID = (purchase.getProducts().isEmpty()? "" : purchase.getProducts().get(0));
        if(TextUtils.isEmpty(currProductID)){
            Log.e("PLAYFUNSDK", "GAGooglePay", "there is no order matched current productID == null");
            return null;
        }
        List<GAOrder> orders = OrderStore.getInstance().getOrderByProductID(currProductID);
        if(orders!=null && !orders.isEmpty()){
            return orders.get(0).getOrderResult().getOrderID();
        }else{
            Log.e("PLAYFUNSDK", "GAGooglePay", "there is no order matched current productID: " + currProductID);
            return null;
        }
    }
}
