/*
 * Routes a game order to a store payment plugin: pay fetches the enabled pay channels
 * asynchronously, then on the UI thread picks "huawei" or "google" for GAPay from those channels
 * and the app's package-name suffix, and reports every failure to GASDKManager.onPayFailed with
 * code -1. The payReady flag ties the lifecycle hooks together: onEnterGame sets it and checks
 * failed orders, onResume repeats that check only while it is set, and onDestroy clears it and
 * destroys the GAPay instance. Failed-order checks on resume therefore begin only after
 * onEnterGame has been called.
 */
package com.ga.sdk.service.pay;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.PayApi;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAPayChannel;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.service.GASDKManager;

import java.util.List;

public class GAPayManager {
    /**
     * Marked volatile so a value written on one thread is visible to reads from any other.
     */
    private volatile boolean payReady = false;
    private static GAPayManager instance;

    private GAPayManager() {
    }

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static GAPayManager getInstance() {
        if (instance == null) {
            instance = new GAPayManager();
        }
        return instance;
    }

    public void pay(final Activity context, final GAOrder order) {
        // The channel list arrives in a callback; the activity and order are captured by the
        // anonymous listener for use there.
        PayApi.fetchAllPayChannels(new IApiListener<List<GAPayChannel>>() {
            @Override
            public void onSuccess(final List<GAPayChannel> data) {
                Log.d("PLAYFUNSDK", GAPayManager.class.getSimpleName()
                        , "get valid pay channels size: " + (data == null ? 0 : data.size()));
                // doPay runs on the activity's UI thread, so the chosen plugin's pay call is made
                // from the main thread whatever thread delivered the channel list.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GAPayManager.this.doPay(context, order, data);
                    }
                });

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("PLAYFUNSDK", GAPayManager.class.getSimpleName()
                        , "get pay channels failed. code:" + errorCode + "\nmsg:" + errorMsg
                                + "\nserverID:" + order.getServerID()
                                + "\nroleID:" + order.getRoleID()
                                + "\ncpOrderID:" + order.getCpOrderID()
                                + "\nproductID:" + order.getProductID()
                );
                // Only the server message is forwarded; the server's errorCode is logged but
                // replaced by -1.
                GASDKManager.getInstance().onPayFailed(order, -1, errorMsg);
            }
        });
    }

    /**
     * Example: channels ["google","huawei"] with package "com.game.huawei" picks huawei; the same
     * list with "com.game" picks google; only ["google"] with "com.game.huawei" fails, since
     * google is never chosen for a package with the Huawei suffix.
     */
    private void doPay(Activity activity, GAOrder order, List<GAPayChannel> payChannels) {
        if (payChannels != null && !payChannels.isEmpty()) {
            boolean useGoogle = hasGooglePay(payChannels);
            boolean useHuawei = hasHuawei(payChannels);
            // The suffix match is case-sensitive with two spellings, so a package ending in
            // ".Huawei" matches neither and is treated as a non-Huawei build.
            if (useHuawei && (activity.getPackageName().endsWith(".huawei")
                    || activity.getPackageName().endsWith(".HUAWEI"))) {
                Log.d("PLAYFUNSDK", GAPayManager.class.getSimpleName(), "curr payment channel is Huawei");
                GAPay.getInstance().pay(activity, "huawei", order, null);
            } else if (useGoogle && !activity.getPackageName().endsWith(".huawei")
                    && !activity.getPackageName().endsWith(".HUAWEI")) {
                Log.d("PLAYFUNSDK", GAPayManager.class.getSimpleName(), "curr payment channel is google");
                GAPay.getInstance().pay(activity, "google", order, null);
            } else {
                // Reached when the list is non-empty but no channel fits this build, e.g. only
                // huawei listed for a non-Huawei package.
                Log.w("PLAYFUNSDK", GAPayManager.class.getSimpleName(),
                        "no pay channels. useGoogle:" + useGoogle + "\nuseHuawei:" + useHuawei + "\nserverID:" + order.getServerID()
                                + "\nroleID:" + order.getRoleID()
                                + "\ncpOrderID:" + order.getCpOrderID()
                                + "\nproductID:" + order.getProductID()
                );
                GASDKManager.getInstance().onPayFailed(order, -1, "no pay channels");
            }
        } else {
            Log.e("PLAYFUNSDK", GAPayManager.class.getSimpleName(),
                    "there is no pay channels fetched. ignore pay. serverID:" + order.getServerID()
                            + "\nroleID:" + order.getRoleID()
                            + "\ncpOrderID:" + order.getCpOrderID()
                            + "\nproductID:" + order.getProductID()
            );
            GASDKManager.getInstance().onPayFailed(order, -1, "no pay channels");
        }
    }

    /**
     * Case-insensitive match on the channel code, so "Google" and "GOOGLE" count; returns on the
     * first match.
     */
    private boolean hasGooglePay(List<GAPayChannel> payChannels) {
        for (GAPayChannel channel : payChannels) {
            if ("google".equalsIgnoreCase(channel.getChannelCode())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasHuawei(List<GAPayChannel> payChannels) {
        for (GAPayChannel channel : payChannels) {
            if ("huawei".equalsIgnoreCase(channel.getChannelCode())) {
                return true;
            }
        }
        return false;
    }

    public void fetchAllProducts(Activity activity) {
        GAPay.getInstance().fetchAllProducts(activity);
    }

    public void onEnterGame(Activity activity) {
        Log.d("PLAYFUNSDK", GAPayManager.class.getSimpleName(), "begin to query purchases on enter game");
        try {
            // The flag is set before the check, so a throwing checkFailedOrders still leaves
            // resume checks enabled.
            payReady = true;
            GAPay.getInstance().checkFailedOrders(activity);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", GAPayManager.class.getSimpleName(), "onEnterGame checkFailedOrders", e);
        }
    }

    /**
     * Skips the failed-order check until onEnterGame has run, and again after onDestroy.
     */
    public void onResume(Activity activity) {
        if (!payReady) {
            Log.d("PLAYFUNSDK", GAPayManager.class.getSimpleName(), "pay component now not ready. just ignore check in onResume");
            return;
        }
        GAPay.getInstance().checkFailedOrders(activity);
    }

    public void onDestroy(Context context){
        // Cleared before destroying the plugin so later onResume calls stop reaching it.
        payReady = false;
        GAPay.getInstance().destroy(context);
    }

}
