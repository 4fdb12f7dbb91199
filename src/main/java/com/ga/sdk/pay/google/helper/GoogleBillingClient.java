/*
 * Owns one Google Play BillingClient and manages its connection. connectBillingClient drops any
 * earlier client, saves the caller's listeners and context, and builds a client with pending
 * one-time purchases and automatic service reconnection enabled. This object is the client's state
 * listener, so setup results pass through onBillingSetupFinished to the
 * GoogleBillingClientListener. Purchase updates go straight to the caller's
 * PurchasesUpdatedListener. After the service disconnects, a reconnect attempt runs one second
 * later on the handler's thread.
 */
package com.ga.sdk.pay.google.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ga.sdk.common.log.Log;

import java.util.Objects;

/**
 * description：GoogleBillingClient工具类
 */
public class GoogleBillingClient implements BillingClientStateListener {

    private BillingClient billingClient;
    private Context context;
    private GoogleBillingClientListener googleBillingClientListener;
    private PurchasesUpdatedListener updatedListener;
    /**
     * Bound to the constructing thread's Looper, or to the main Looper if that thread has none.
     * Delayed reconnect attempts run on this thread.
     */
    private final Handler handler;


    public GoogleBillingClient() {
        handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Objects.requireNonNull(Looper.myLooper()));
    }

    public boolean isBillingClientConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void connectBillingClient(Context app, GoogleBillingClientListener listener, PurchasesUpdatedListener updatedListener) {
        Log.d("PLAYFUNSDK", "GoogleBillingClient", "connectBillingClient called");
        // Ending the old connection and clearing the field makes doConnectBillingClient build a
        // new client with the new listener. If endConnection throws, the field stays set and the
        // old client is reused with its original PurchasesUpdatedListener.
        if (billingClient != null) {
            try {
                billingClient.endConnection();
                billingClient = null;
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GoogleBillingClient", "connectBillingClient end Connection", e);
            }
        }

        this.updatedListener = updatedListener;
        googleBillingClientListener = listener;
        context = app;
        doConnectBillingClient();


    }

    private void doConnectBillingClient() {
        try {
            // A client is built only when none exists, so a reconnect after a disconnect reuses
            // the same client and listener.
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(updatedListener)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build())
                        .enableAutoServiceReconnection()
                        .build();
            }
            // An already ready client is not restarted. An exception here is only logged, and no
            // listener callback follows.
            if (!billingClient.isReady()) {
                Log.d("PLAYFUNSDK", "GoogleBillingClient", "doConnectBillingClient: start connection...");
                billingClient.startConnection(this);
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "GoogleBillingClient", "do connect billing client exception", e);
        }
    }


    public void disConnectBillingClient(Context app) {
        Log.d("PLAYFUNSDK", "GoogleBillingClient", "disconnectBillingClient called");
        // The connection is ended only when ready. The field is not cleared, so
        // isBillingClientConnected turns false while getBillingClient still returns the client.
        if (billingClient.isReady()) {
            Log.d("PLAYFUNSDK", "GoogleBillingClient", "can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * 断开连接通知
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d("PLAYFUNSDK", "GoogleBillingClient", "onBillingServiceDisconnected called");
        // The one-second delay and the DISCONNECTED check keep this from restarting a connection
        // that is already under way or restored. A null client skips the attempt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                    Log.d("PLAYFUNSDK", "GoogleBillingClient", "onBillingServiceDisconnected, try to reconnect billing client");
                    doConnectBillingClient();
                }
            }
        }, 1000);
    }

    /**
     * setup完成通知
     *
     * @param billingResult 提供接口连接谷歌Play结果状态
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("PLAYFUNSDK", "GoogleBillingClient", "onBillingSetupFinished:" + responseCode
                + "\ndebugMessage:" + billingResult.getDebugMessage());
        // 0 is BillingResponseCode.OK. Any other code goes to onConnectFailed, and this method
        // makes no further attempt.
        if (responseCode == 0) {
            if (googleBillingClientListener != null) {
                // Hands over the same client held in billingClient, which the GoogleBillingApi
                // methods take as their first argument.
                googleBillingClientListener.onConnectSuccess(billingClient);
            }
        } else if (googleBillingClientListener != null) {
            googleBillingClientListener.onConnectFailed();
        }
    }

    public interface GoogleBillingClientListener {

        void onConnectFailed();

        void onConnectSuccess(BillingClient billingClient);
    }

}
