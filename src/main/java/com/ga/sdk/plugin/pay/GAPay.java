/*
 * Routes in-game payments through one registered pay component. registerPlugin installs and
 * initialises the component. fetchAllProducts gets the product list from the server and passes it
 * to the component to query. pay creates a server order and then hands it to the component. The
 * component reports back through onPaySuccess, onPayFailed, onPayCanceled and the fetch callbacks,
 * and these forward to the caller's listener and to GASDKManager. Local prices cached by
 * onFetchProductsSuccess are copied onto orders in pay, so products must be fetched first for
 * orders to carry them.
 */
package com.ga.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.OrderApi;
import com.ga.sdk.api.impl.ProductApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAOrderResult;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.pay.IPayResultListener;
import com.ga.sdk.ui.utils.GALoadingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the single active pay component and the order and listener of the last payment that pay
 * started, so later component callbacks report against them.
 */
public class GAPay {

    private static GAPay instance;
    private IPay currPayComponent;
    private IPayResultListener payResultListener;
    /**
     * Empty until onFetchProductsSuccess replaces it. pay reads it to fill local price fields, so
     * before a successful fetch an order keeps whatever local values it already had.
     */
    private List<GAProduct> ugProducts = new ArrayList<GAProduct>();
    /**
     * Starts as an empty order, so onPayFailed and onPayCanceled have a non-null order to report
     * even before pay has stored one.
     */
    private GAOrder order = new GAOrder();
    /**
     * True from the moment pay passes its guards until the server order request succeeds, fails or
     * throws. It is volatile because it is written inside API and UI callbacks and read in pay.
     */
    private volatile boolean orderCreating;

    public static GAPay getInstance() {
        if (instance == null) {
            instance = new GAPay();
        }
        return instance;
    }

    private GAPay() {
    }

    /**
     * Each successful call replaces the previous component, so only the last IPay registered is
     * used by every other method.
     */
    public void registerPlugin(Context context, PluginInfo plugin) {
        if (plugin == null || plugin.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GAPay", "registerPlugin in GAPay failed. plugin is null");
            return;
        }

        if (!(plugin.getPlugin() instanceof IPay)) {
            Log.w("PLAYFUNSDK", "GAPay", "registerPlugin in GAPay failed. plugin is not implement IPay");
            return;
        }

        // A package name ending in .huawei rejects a plugin named google, and any other package
        // rejects one named huawei. Names are compared ignoring case.
        if (context.getPackageName().endsWith(".huawei") || context.getPackageName().endsWith(".huawei")) {
            if (plugin.getName().equalsIgnoreCase("google")) {
                Log.w("PLAYFUNSDK", "GAPay", "registerPlugin in GAPay failed. plugin is " + plugin.getName() + "\npkg is " + context.getPackageName());
                return;
            }
        } else {
            if (plugin.getName().equalsIgnoreCase("huawei")) {
                Log.w("PLAYFUNSDK", "GAPay", "registerPlugin in GAPay failed. plugin is " + plugin.getName() + "\npkg is " + context.getPackageName());
                return;
            }
        }
        currPayComponent = (IPay) plugin.getPlugin();
        currPayComponent.init(context, plugin.getParams());
    }

    /**
     * 请求所有商品
     */
    public void fetchAllProducts(final Activity context) {
        // Each early exit here still calls onFetchProductsFailed, so GASDKManager hears of the
        // failure.
        if (currPayComponent == null) {
            Log.e("PLAYFUNSDK", "GAPay", "currPayComponent is null. do you call the init method ? ");
            onFetchProductsFailed();
            return;
        }

        if (!currPayComponent.isFeatureSupport(IPay.FEATURE_PRODUCTS_QUERY)) {
            Log.w("PLAYFUNSDK", "GAPay", "curr pay component is not support products query");
            onFetchProductsFailed();
            return;
        }

        ProductApi.fetchAllProducts(new IApiListener<List<GAProduct>>() {
            @Override
            public void onSuccess(List<GAProduct> value) {
                // The server list goes to the component. ugProducts changes only when
                // onFetchProductsSuccess is called with the component's result.
                currPayComponent.queryProducts(context, value);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("PLAYFUNSDK", "GAPay", "fetchAllProducts from sdk server failed. code:" + errorCode + "\nmsg:" + errorMsg);
                onFetchProductsFailed();
            }
        });
    }

    public void pay(final Activity activity, String mac, GAOrder order, IPayResultListener listener) {
        // Copies currency, formatted price and micros from the cached product whose local ID
        // matches the order's product ID. With duplicate IDs the last match wins, and with no
        // match the order is left unchanged.
        for (GAProduct uGProduct : ugProducts) {
            if (uGProduct.getLocalProductID().equals(order.getProductID())) {
                order.setLocalCurrency(uGProduct.getLocaleCurrency());
                order.setLocalFormattedPrice(uGProduct.getLocalePrice());
                order.setLocalePriceAmountMicros(uGProduct.getLocalePriceAmountMicros());
            }
        }
        try {
            if (currPayComponent == null) {
                Log.e("PLAYFUNSDK", "GAPay",
                        "currPayComponent is null. do you call the init method ? serverID:" + order.getServerID()
                                + "\nroleID:" + order.getRoleID()
                                + "\ncpOrderID:" + order.getCpOrderID()
                                + "\nproductID:" + order.getProductID());
                // Failures at this point go straight to the listener, not through onPayFailed, so
                // GASDKManager is not told.
                if (listener != null) {
                    listener.onPayFailed(-1, "pay component is null");
                }
                return;
            }

            // While the component reports a payment, or while a server order is pending, this call
            // only shows a tip and hides the loading indicator. The new listener is never
            // notified.
            if (currPayComponent.isPaying() || orderCreating) {
                Log.w("PLAYFUNSDK", "GAPay",
                        "curr is paying or creating order, just ignore this payment for. serverID:" + order.getServerID()
                                + "\nroleID:" + order.getRoleID()
                                + "\ncpOrderID:" + order.getCpOrderID()
                                + "\nproductID:" + order.getProductID());
                ResourceUtils.showTip(activity, "R.string.playfun_paying_tip");
                GALoadingUtils.hideLoading();
                return;
            }

            // Set before createOrder, so a second call made during the network round trip is
            // turned away by the guard above.
            orderCreating = true;
            // Stored only after the guards, so later onPayFailed and onPayCanceled calls report the
            // running payment's order to GASDKManager.
            this.order = order;
            this.payResultListener = listener;
            GAAnalytics.getInstance().onPurchaseBegin(order);
            // Any exception thrown while building or sending this request lands in the catch
            // below.
            OrderApi.createOrder(order, mac, GALoginManager.getInstance().getCurrLoginUser().getUid(), DeviceUtils.getDeviceID(activity), new IApiListener<GAOrderResult>() {
                @Override
                public void onSuccess(final GAOrderResult orderResult) {
                    // The server reply is moved onto the UI thread before the component's pay runs
                    // with the activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currPayComponent == null) {
                                Log.e("PLAYFUNSDK", "GAPay",
                                        "curr pay component is null. internal error. serverID:" + order.getServerID()
                                                + "\nroleID:" + order.getRoleID()
                                                + "\ncpOrderID:" + order.getCpOrderID()
                                                + "\nproductID:" + order.getProductID());
                                orderCreating = false;
                                onPayFailed(-1, "curr pay component is null. internal error.");
                                return;
                            }
                            // Attaches the server's result, which onPaySuccess later reads for the
                            // order ID in its log line.
                            order.setOrderResult(orderResult);
                            currPayComponent.pay(activity, order);
                            // Cleared only after the hand-off. From here, only
                            // currPayComponent.isPaying can block a repeat pay.
                            orderCreating = false;
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, final String errorMsg) {
                    Log.e("PLAYFUNSDK", "GAPay",
                            "pay failed. createOrder failed. code:" + errorCode + "\nmsg:" + errorMsg
                                    + "\nserverID:" + order.getServerID()
                                    + "\nroleID:" + order.getRoleID()
                                    + "\ncpOrderID:" + order.getCpOrderID()
                                    + "\nproductID:" + order.getProductID());
                    // Cleared before the UI hop, so a retry is allowed as soon as the failure is
                    // known.
                    orderCreating = false;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 1 shows the server's own message. Any other code shows
                            // the generic create-order tip.
                            if (errorCode == 1) {
                                ResourceUtils.showTip(activity, errorMsg);
                            } else {
                                ResourceUtils.showTip(activity, "R.string.playfun_create_order_failed");
                            }
                            // Goes through onPayFailed, so both the listener and GASDKManager hear
                            // of it. The code is -1 whatever the server code was.
                            onPayFailed(-1, errorMsg);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception reaches only the listener, not GASDKManager, unlike a failed
            // createOrder.
            orderCreating = false;
            Log.e("PLAYFUNSDK", "GAPay",
                    "serverID:" + order.getServerID() + "\nroleID:" + order.getRoleID() +
                            "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID(), e);
            if (listener != null) {
                listener.onPayFailed(-1, "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            }
        }
    }

    /**
     * Asks the component to recheck earlier purchases. Without a component this only logs.
     */
    public void checkFailedOrders(Activity activity) {
        if (currPayComponent == null) {
            Log.e("PLAYFUNSDK", "GAPay",
                    "checkFailedOrders failed. currPayComponent is null. do you call the init method ? ");
            return;
        }
        currPayComponent.checkFailedOrder(activity);
    }

    public void destroy(Context context) {
        if (currPayComponent == null) {
            Log.e("PLAYFUNSDK", "GAPay",
                    "checkFailedOrders failed. currPayComponent is null. do you call the init method ? ");
            return;
        }
        currPayComponent.destroy(context);
    }

    /**
     * Reports the order passed in by the component, unlike onPayFailed and onPayCanceled, which
     * use the stored order. Its getOrderResult must be non-null for the log line.
     */
    public void onPaySuccess(final GAOrder order) {
        Log.d("PLAYFUNSDK", "GAPay", "sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        if (payResultListener != null) {
            payResultListener.onPaySuccess(order);
        }
        GASDKManager.getInstance().onPaySuccess(order);
    }

    /**
     * Reports against the order of the payment most recently started by pay, not one supplied by
     * the caller.
     */
    public void onPayFailed(int errorCode, String errorMsg) {
        Log.d("PLAYFUNSDK", "GAPay", "sdk pay failed. code:" + errorCode + "; msg:" + errorMsg);
        if (payResultListener != null) {
            payResultListener.onPayFailed(errorCode, errorMsg);
        }
        GASDKManager.getInstance().onPayFailed(order, errorCode, errorMsg);
    }

    /**
     * Like onPayFailed, this reports against the stored order and listener of the last pay.
     */
    public void onPayCanceled(int errorCode, String errorMsg) {
        Log.d("PLAYFUNSDK", "GAPay", "sdk pay canceled. code:" + errorCode + "; msg:" + errorMsg);
        if (payResultListener != null) {
            payResultListener.onPayCanceled(errorCode, errorMsg);
        }
        GASDKManager.getInstance().onPayCancel(order, errorCode, errorMsg);
    }

    /**
     * GASDKManager is notified first, and then the cached list is replaced as a whole. pay reads
     * this list for local prices.
     */
    public void onFetchProductsSuccess(List<GAProduct> ugProducts) {
        Log.d("PLAYFUNSDK", "GAPay", "fetch products success.size:" + ugProducts.size());
        GASDKManager.getInstance().onFetchProductsSuccess(ugProducts);
        this.ugProducts = ugProducts;
    }

    public void onFetchProductsFailed() {
        Log.d("PLAYFUNSDK", "GAPay", "fetch products failed");
        GASDKManager.getInstance().onFetchProductsFailed();
    }

    public IPay getCurrPayComponent() {
        return currPayComponent;
    }
}
