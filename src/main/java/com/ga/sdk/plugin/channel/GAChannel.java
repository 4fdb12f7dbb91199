/*
 * Routes product queries, payments and failed-order checks to one registered channel plugin, and
 * passes the outcomes on to GASDKManager and to a per-payment listener. registerPlugin must run
 * first: it stores and initializes the plugin and forwards activity destroy and activity-result
 * events to it; the other entry points log and report failure, or simply return, while no plugin
 * is set. Fetching products asks the SDK server for the product list and then hands it to the
 * plugin; onFetchProductsSuccess, when called, caches the list that pay uses to fill in local
 * prices. A payment first creates a server order, then gives the order with its server result to
 * the plugin on the UI thread, while orderCreating and the plugin's isPaying reject overlapping
 * payments.
 */
package com.ga.sdk.plugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.OrderApi;
import com.ga.sdk.api.impl.ProductApi;
import com.ga.sdk.common.activity.ActivityLifeCycleManager;
import com.ga.sdk.common.activity.IActivityLifeCycleListener;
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
 * All state lives in the single instance returned by getInstance.
 */
public class GAChannel {
    private GAOrder order = new GAOrder();
    /**
     * Stays empty until onFetchProductsSuccess replaces it, so until then pay adds no local price
     * data to orders.
     */
    private List<GAProduct> ugProducts = new ArrayList<>();
    private IPayResultListener payResultListener;
    /**
     * Set in pay and cleared in the createOrder callbacks, which may run on other threads;
     * volatile makes the cleared value visible to later pay calls.
     */
    private volatile boolean orderCreating;

    private static volatile GAChannel singleton;
    private GAChannel() {}
    /**
     * Double-checked locking; the volatile singleton field keeps other threads from seeing a
     * partly built instance.
     */
    public static GAChannel getInstance() {
        if (singleton == null) {
            synchronized (GAChannel.class) {
                if (singleton == null) {
                    singleton = new GAChannel();
                }
            }
        }
        return singleton;
    }

    private IChannel currChannelComponent;
    /**
     * If the plugin is null or is not an IChannel, only a warning is logged and any earlier
     * component stays in place.
     */
    public void registerPlugin(final Context context, final PluginInfo pluginInfo) {
        if (pluginInfo == null || pluginInfo.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GAChannel", "registerPlugin in UGLogin failed. plugin is null");
            return;
        }

        if (!(pluginInfo.getPlugin() instanceof IChannel)) {
            Log.w("PLAYFUNSDK", "GAChannel", "registerPlugin in UGLogin failed. plugin is not implement ILogin");
            return;
        }

        currChannelComponent = (IChannel) pluginInfo.getPlugin();
        currChannelComponent.init(context, pluginInfo.getParams());

        // Of these callbacks, only onDestroy and onActivityResult do anything; both read the field
        // when the event fires.
        ActivityLifeCycleManager.getInstance().addListener("GAChannel", new IActivityLifeCycleListener() {
            @Override
            public void onCreate(Activity activity) {

            }

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {
                if (null == currChannelComponent) {
                    Log.e("PLAYFUNSDK", "GAChannel", "checkFailedOrders failed. currChannelComponent is null. do you call the init method ? ");
                    return;
                }

                // destroy receives the context given to registerPlugin, not the activity being
                // destroyed.
                currChannelComponent.destroy(context);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (null == currChannelComponent) {
                    Log.e("PLAYFUNSDK", "GAChannel", "onActivityResult failed. currChannelComponent is null. do you call the init method ? ");
                    return;
                }

                currChannelComponent.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void attachBaseContext(Activity activity, Context context) {

            }

            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {

            }

            @Override
            public void onBackPressed(Activity activity) {

            }
        });
    }

    /**
     * No result is returned: failures go through onFetchProductsFailed, and the success path
     * leaves reporting to the plugin's queryProducts.
     */
    public void fetchAllProducts(final Activity activity) {
        if (null == currChannelComponent) {
            Log.e("PLAYFUNSDK", "GAChannel", "currChannelComponent is null. do you call the init method ? ");
            onFetchProductsFailed();
            return;
        }

        if (!currChannelComponent.isFeatureSupport(IChannel.FEATURE_PRODUCTS_QUERY)) {
            Log.w("PLAYFUNSDK", "GAChannel", "currChannelComponent is not support " + "products query");
            onFetchProductsFailed();
            return;
        }

        //先从服务器拉取所有的商品
        ProductApi.fetchAllProducts(new IApiListener<List<GAProduct>>() {
            @Override
            public void onSuccess(List<GAProduct> products) {
                // The server's product list goes to the plugin unchanged; nothing is reported to
                // GASDKManager here.
                currChannelComponent.queryProducts(activity, products);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("PLAYFUNSDK", "GAChannel", "fetchAllProducts from sdk server failed. msg:" + msg);
                onFetchProductsFailed();
            }
        });
    }

    /**
     * A rejected call (payment or order creation already running) leaves the stored order and
     * listener untouched and never calls the passed listener; it only shows a tip and hides the
     * loading view.
     */
    public void pay(final Activity activity, String tradeId, GAOrder order, IPayResultListener payResultListener) {
        //补充订单信息
        for (GAProduct product : ugProducts) {
            if (product.getLocalProductID().equals(order.getProductID())) {
                order.setLocalCurrency(product.getLocaleCurrency());
                order.setLocalFormattedPrice(product.getLocalePrice());
                order.setLocalePriceAmountMicros(product.getLocalePriceAmountMicros());
            }
        }

        try {
            if (null == currChannelComponent) {
                Log.e("PLAYFUNSDK", "GAChannel", "currChannelComponent is null. do you call the init method ? ");
                if (null != payResultListener) {
                    payResultListener.onPayFailed(-1, "pay component is null");
                }
                return;
            }

            if (currChannelComponent.isPaying() || orderCreating) {
                Log.w("PLAYFUNSDK", "GAChannel", "curr is paying or creating order, just ignore this payment for productID:" + order.getProductID());
                ResourceUtils.showTip(activity, "R.string.playfun_paying_tip");
                GALoadingUtils.hideLoading();
                return;
            }

            // Set before the server call, so a second pay during the round trip is rejected by the
            // check above.
            orderCreating = true;
            // Stored only after the guards pass. onPaySuccess and onPayFailed report to this
            // listener, and onPayFailed reports this order.
            this.order = order;
            this.payResultListener = payResultListener;

            // Analytics records the purchase start before the server order exists.
            GAAnalytics.getInstance().onPurchaseBegin(order);

            //创建订单
            OrderApi.createOrder(order,tradeId, GALoginManager.getInstance().getCurrLoginUser().getUid(),
                    DeviceUtils.getDeviceID(activity), new IApiListener<GAOrderResult>() {
                    @Override
                    public void onSuccess(final GAOrderResult orderResult) {
                        // The plugin's pay is called on the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null == currChannelComponent) {
                                    Log.e("PLAYFUNSDK", "GAChannel", "curr channel component is null. internal error.");
                                    orderCreating = false;
                                    onPayFailed(-1, "curr pay component is null. internal error.");
                                    return;
                                }
                                // Attaches the server result, whose order ID onPaySuccess later
                                // logs.
                                order.setOrderResult(orderResult);
                                currChannelComponent.pay(activity, order);
                                // Cleared only after the plugin's pay returns; from here on only
                                // the plugin's isPaying blocks new payments.
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("PLAYFUNSDK", "GAChannel", "pay failed. createOrder failed. code:" + code + "\n" + "msg:" + msg);
                        // Cleared right away, before switching to the UI thread.
                        orderCreating = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // code 1: the server message is shown to the user as is
                                if (code == 1) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.playfun_create_order_failed");
                                }
                                // The reported code is always -1; the server code only chooses
                                // which tip is shown.
                                onPayFailed(-1, msg);
                            }
                        });
                    }
                });
        } catch (Exception e) {
            orderCreating = false;
            Log.e("PLAYFUNSDK", "GAChannel", "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            if (null != payResultListener) {
                payResultListener.onPayFailed(-1, "pay failed. createOrder failed with exception. msg:" + e.getMessage());
            }
        }
    }

    public void checkFailedOrders(Activity activity) {
        if (null == currChannelComponent) {
            Log.e("PLAYFUNSDK", "GAChannel", "checkFailedOrders failed. currChannelComponent is null. do you call the init method ? ");
            return;
        }

        currChannelComponent.checkFailedOrder(activity);
    }

    /**
     * The order must carry an order result, because its ID is read for the log line; the listener
     * from the last accepted pay is told first, then GASDKManager.
     */
    public void onPaySuccess(GAOrder order) {
        Log.d("PLAYFUNSDK", "GAChannel", "sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        if (null != payResultListener) {
            payResultListener.onPaySuccess(order);
        }
        GASDKManager.getInstance().onPaySuccess(order);
    }

    /**
     * Used both by pay's own failure paths and, being public, by any outside caller; the code
     * passed in reaches the listener and GASDKManager unchanged.
     */
    public void onPayFailed(int code, String msg) {
        Log.e("PLAYFUNSDK", "GAChannel", "sdk pay failed. code:" + code + "\nmsg:" + msg);
        if (null != payResultListener) {
            payResultListener.onPayFailed(code, msg);
        }
        // Reports the order of the last payment that passed the guards, or the initial empty one.
        GASDKManager.getInstance().onPayFailed(order, code, msg);
    }

    public void onFetchProductsSuccess(List<GAProduct> products) {
        Log.d("PLAYFUNSDK", "GAChannel", "fetch products success.size:" + products.size());
        GASDKManager.getInstance().onFetchProductsSuccess(products);
        // The cache is replaced after GASDKManager is notified and holds the same list object, not
        // a copy.
        ugProducts = products;
    }

    /**
     * Also reached when no plugin is registered or the plugin lacks the product query feature.
     */
    public void onFetchProductsFailed() {
        Log.e("PLAYFUNSDK", "GAChannel", "fetch products failed");
        GASDKManager.getInstance().onFetchProductsFailed();
    }

    public IChannel getCurrChannelComponent() {
        return currChannelComponent;
    }
}
