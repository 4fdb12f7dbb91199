/*
 * Contract a payment plugin fulfils so GAPay can initialise it, query products, pay, check whether
 * it is paying and recheck failed orders.
 */
package com.ga.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.plugin.IPlugin;

import java.util.List;

public interface IPay extends IPlugin {
    /**
     * Key that GAPay passes to isFeatureSupport before fetching products.
     */
    String FEATURE_PRODUCTS_QUERY = "feature_product_query";

    String TYPE = "pay";

    void queryProducts(Activity context, List<GAProduct> products);

    void pay(Activity context, GAOrder order);

    boolean isPaying();

    void destroy(Context context);

    boolean isFeatureSupport(String feature);

    void checkFailedOrder(Activity context);

}
