/*
 * Keeps purchase orders in an in-memory map keyed by order ID, filled once from stored data when
 * the singleton is first created. Every save or removal rewrites the whole map to storage. Each
 * order is turned into JSON and collected in one array, whose text is Base64-encoded and stored
 * under a single key; loading reverses these steps. Listing, lookup by ID and filtering by product
 * ID read only the map and never touch storage.
 */
package com.ga.sdk.pay.google.store;

import android.text.TextUtils;

import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.Base64;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderStore {

    private final String KEY = "ga.google.orders";
    private static OrderStore instance;
    private final Map<String, GAOrder> orders;

    private OrderStore() {
        orders = new HashMap<>();
        deserializeOrders();
    }

    public static OrderStore getInstance() {
        if (instance == null) {
            instance = new OrderStore();
        }
        return instance;
    }

    public boolean saveOrder(GAOrder order) {
        if (order == null) {
            return false;
        }

        try {
            // An order whose ID is already stored replaces the earlier one, so the map holds at
            // most one order per ID.
            if (orders.containsKey(order.getOrderResult().getOrderID())) {
                orders.remove(order.getOrderResult().getOrderID());
            }
            orders.put(order.getOrderResult().getOrderID(), order);
            // The map is changed before the write, so if the write throws, the new order stays in
            // memory even though false is returned. A null order result also throws here and is
            // logged and reported as false.
            serializeOrders();
            return true;
        }
        catch (Exception e) {
            Log.e("PLAYFUNSDK", "OrderStore", "saveOrder failed.", e);
            return false;
        }
    }

    public List<GAOrder> getOrderList() {
        // A new list is returned, so callers can add or remove entries without changing the store,
        // though the order objects are the same ones the store holds.
        return new ArrayList<>(orders.values());
    }

    public GAOrder getOrder(String orderID) {
        if (orders.containsKey(orderID)) {
            return orders.get(orderID);
        }

        return null;
    }

    public List<GAOrder> getOrderByProductID(String gaProductID){
        // A null or empty product ID gives null, while a valid ID with no matches gives an empty
        // list.
        if(TextUtils.isEmpty(gaProductID)){
            return null;
        }
        List<GAOrder> gaOrders = new ArrayList<>();
        for (GAOrder order : orders.values()) {
            if (gaProductID.equals(order.getOrderResult().getRealProductID())) {
                gaOrders.add(order);
            }
        }
        return gaOrders;
    }

    public void removeOrder(GAOrder order) {
        // Orders with no result or no ID are ignored and storage is not rewritten.
        if (order == null || order.getOrderResult() == null || TextUtils.isEmpty(order.getOrderResult().getOrderID())) {
            return;
        }
        orders.remove(order.getOrderResult().getOrderID());
        serializeOrders();
    }

    private void serializeOrders() {
        JSONArray jsonArray = new JSONArray();
        for (GAOrder order : orders.values()) {
            try {
                // An order that fails to convert is logged and left out of the array, so it will
                // be missing after the next load.
                jsonArray.put(order.toJSONObject());
            }
            catch (JSONException e) {
                Log.e("PLAYFUNSDK", "OrderStore", "serialize orders json exception", e);
            }
        }

        String encryptedOrders = Base64.encode(jsonArray.toString());
        StoreUtils.putString(GAApplicationHolder.getCurrApplication(), KEY, encryptedOrders);
    }

    private void deserializeOrders() {
        String savedOrdersStr = StoreUtils.getString(GAApplicationHolder.getCurrApplication(), KEY);
        // With nothing stored, the store starts empty.
        if (TextUtils.isEmpty(savedOrdersStr)) {
            return;
        }

        String ordersStr = Base64.decode(savedOrdersStr);
        try {
            JSONArray jsonArray = new JSONArray(ordersStr);
            for (int index = 0; index < jsonArray.length(); index++) {
                GAOrder order = new GAOrder();
                order.fromJSONObject(jsonArray.getJSONObject(index));
                orders.put(order.getOrderResult().getOrderID(), order);
            }
        }
        catch (JSONException e) {
            // A parse failure stops the loop, but orders read before the failing entry stay in the
            // map.
            Log.e("PLAYFUNSDK", "OrderStore", "deserialize orders json exception", e);
        }
    }
}
