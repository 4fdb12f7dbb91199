/*
 * Holds one purchase order from the game's request through to the server's reply, and can turn
 * itself into a JSONObject and back so that an order can be kept as text. toJSONObject writes
 * every field plus the nested GAOrderResult, and fromJSONObject reads the same keys back, filling
 * in defaults for keys that are missing. Being Serializable, it also relies on GAOrderResult being
 * Serializable whenever an order with a result is serialized.
 */
package com.ga.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase order: the game's fields (price in cents), the store's local price, and the server's
 * result once the order is created. toJSONObject/fromJSONObject keep all of it, the result included.
 */
public class GAOrder implements Serializable {
    /**
     * orderType and channelID have no setters here; they keep these defaults unless fromJSONObject
     * reads other values.
     */
    private int orderType = 0;
    private String channelID = "0";
    private String cpOrderID;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;
    /**
     * price is a boxed Integer so that an order without a price can be told apart from a price of
     * 0; see fromJSONObject.
     */
    private Integer price;
    private String currency;
    private String productID;
    private String productName;
    private String productDesc;
    private String extra;
    private String payNotifyUrl;
    /**
     * The three local price fields are kept as text; this class never parses them or compares them
     * with price.
     */
    private String localFormattedPrice;
    private String localePriceAmountMicros;
    private String localCurrency;
    /**
     * orderResult stays null until the server's answer is set or read back from JSON.
     */
    private GAOrderResult orderResult;

    public int getOrderType() {
        return orderType;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getLocalFormattedPrice() {
        return localFormattedPrice;
    }

    public void setLocalFormattedPrice(String localFormattedPrice) {
        this.localFormattedPrice = localFormattedPrice;
    }

    public String getLocalePriceAmountMicros() {
        return localePriceAmountMicros;
    }

    public void setLocalePriceAmountMicros(String localePriceAmountMicros) {
        this.localePriceAmountMicros = localePriceAmountMicros;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }

    public GAOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(GAOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    /**
     * Builds a new JSONObject on each call. The put of org.json removes the key when the value is
     * null, so unset fields such as a null price or cpOrderID are simply absent from the output
     * rather than stored as JSON null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderType", orderType);
        json.put("channelID", channelID);
        json.put("cpOrderID", cpOrderID);
        json.put("serverID", serverID);
        json.put("serverName", serverName);
        json.put("roleID", roleID);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        json.put("vip", vip);
        json.put("price", price);
        json.put("currency", currency);
        json.put("productID", productID);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("extra", extra);
        json.put("payNotifyUrl", payNotifyUrl);
        json.put("localFormattedPrice", localFormattedPrice);
        json.put("localePriceAmountMicros", localePriceAmountMicros);
        json.put("localCurrency", localCurrency);
        // The nested result is written only when present, as its own object under "orderResult".
        if (orderResult != null) {
            json.put("orderResult", orderResult.toJSONObject());
        }
        return json;
    }

    /**
     * Overwrites this order's fields from json using the keys toJSONObject writes, so a round trip
     * gives back the same values.
     */
    public void fromJSONObject(JSONObject json) {
        // A missing key falls back to a default: orderType to 0, channelID to "0", and each other
        // string to null, matching what an unset field would hold.
        orderType = json.optInt("orderType");
        channelID = json.optString("channelID", "0");
        cpOrderID = json.optString("cpOrderID", null);
        serverID = json.optString("serverID", null);
        serverName = json.optString("serverName", null);
        roleID = json.optString("roleID", null);
        roleName = json.optString("roleName", null);
        roleLevel = json.optString("roleLevel", null);
        vip = json.optString("vip", null);
        currency = json.optString("currency", null);
        productID = json.optString("productID", null);
        productName = json.optString("productName", null);
        productDesc = json.optString("productDesc", null);
        extra = json.optString("extra", null);
        payNotifyUrl = json.optString("payNotifyUrl", null);
        localFormattedPrice = json.optString("localFormattedPrice", null);
        localePriceAmountMicros = json.optString("localePriceAmountMicros", null);
        localCurrency = json.optString("localCurrency", null);
        // has() is checked first because optInt would turn a missing price into 0; for example an
        // order saved with price 499 reads back 499, while one saved with a null price, whose key
        // toJSONObject left out, reads back null.
        price = json.has("price") ? json.optInt("price") : null;
        // optJSONObject returns null when the key is absent or not an object, in which case no new
        // GAOrderResult is built.
        JSONObject resultObj = json.optJSONObject("orderResult");
        if (resultObj != null) {
            orderResult = new GAOrderResult();
            orderResult.fromJSONObject(resultObj);
        }
    }
}
