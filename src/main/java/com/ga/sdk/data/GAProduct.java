/*
 * Pairs a game product with a platform product and its localized price; fields are filled by
 * setters and read back unchanged, with no conversion between cents and the local amount.
 */
package com.ga.sdk.data;

/**
 * A product of the game (price in cents) with the store's local price once queried.
 */
public class GAProduct {
    /**
     * The two product IDs are separate fields, and nothing here keeps them in step with each
     * other.
     */
    private String localProductID;
    private String platformProductID;
    /**
     * price is a primitive int, so a product whose price was never set reads 0.
     */
    private int price;
    private String name;
    /**
     * The three locale fields are strings and stay null until the store has been queried and they
     * are set.
     */
    private String localePrice;
    private String localeCurrency;
    private String localePriceAmountMicros;

    public String getLocalProductID() {
        return localProductID;
    }

    public void setLocalProductID(String localProductID) {
        this.localProductID = localProductID;
    }

    public String getPlatformProductID() {
        return platformProductID;
    }

    public void setPlatformProductID(String platformProductID) {
        this.platformProductID = platformProductID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalePrice() {
        return localePrice;
    }

    public void setLocalePrice(String localePrice) {
        this.localePrice = localePrice;
    }

    public String getLocaleCurrency() {
        return localeCurrency;
    }

    public void setLocaleCurrency(String localeCurrency) {
        this.localeCurrency = localeCurrency;
    }

    public String getLocalePriceAmountMicros() {
        return localePriceAmountMicros;
    }

    public void setLocalePriceAmountMicros(String localePriceAmountMicros) {
        this.localePriceAmountMicros = localePriceAmountMicros;
    }
}
