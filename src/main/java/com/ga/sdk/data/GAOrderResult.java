/*
 * Holds the four strings of an order creation reply, with its JSON conversion kept package-private
 * so that only code in this package, such as GAOrder, nests it inside an order's JSON.
 */
package com.ga.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's answer to /order/create: its order ID, the product and the store product to bill.
 */
public class GAOrderResult implements Serializable {
    private String orderID;
    private String productID;
    private String realProductID;
    private String orderResult;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    /**
     * Null fields are left out of the object, since the put of org.json drops a key whose value is
     * null.
     */
    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderID", orderID);
        json.put("productID", productID);
        json.put("realProductID", realProductID);
        json.put("orderResult", orderResult);
        return json;
    }

    /**
     * Reads the same four keys; any key that is missing comes back as null rather than an empty
     * string.
     */
    void fromJSONObject(JSONObject json) {
        orderID = json.optString("orderID", null);
        productID = json.optString("productID", null);
        realProductID = json.optString("realProductID", null);
        orderResult = json.optString("orderResult", null);
    }
}
