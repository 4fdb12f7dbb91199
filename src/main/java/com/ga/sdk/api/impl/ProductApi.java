/*
 * Fetches all configured products from the server and turns the data array into GAProduct objects.
 * A null parse result, caused by an empty array or a bad entry, is reported to the listener
 * through onFailed; otherwise the list goes to onSuccess.
 */
package com.ga.sdk.api.impl;

import android.text.TextUtils;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//产品相关接口请求
public class ProductApi {
    //拉取所有的产品数据
    public static void fetchAllProducts(final IApiListener<List<GAProduct>> listener) {
        new ApiRequest.Builder("/product/all")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // parseProductsResult runs twice on the same reply, once for the null
                        // check and once to build the list that is delivered.
                        if (parseProductsResult(jsonObject) != null)
                            listener.onSuccess(parseProductsResult(jsonObject));
                        else
                            listener.onFailed(0, "GA backend does not have product information configured");
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }
    /**
     * 解析所有的产品列表
     *
     * @param jsonObj 后台返回的原始产品数据
     * @return 产品对象列表
     */
    private static List<GAProduct> parseProductsResult(JSONObject jsonObj) {
        try {
            JSONArray array = jsonObj.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return null;
            }
            List<GAProduct> res = new ArrayList<>();
            //解析单个数据
            for (int i = 0; i < array.length(); i++) {
                JSONObject productJsonObj = array.getJSONObject(i);
                GAProduct product = new GAProduct();
                // localProductID must be present, because getString throws when it is missing and
                // the whole list is dropped; an empty value is stored as "".
                String localProductID = productJsonObj.getString("localProductID");
                if (!TextUtils.isEmpty(localProductID))
                    product.setLocalProductID(localProductID);
                else
                    product.setLocalProductID("");
                // platformProductID is optional and defaults to an empty string.
                if (productJsonObj.has("platformProductID"))
                    product.setPlatformProductID(productJsonObj.getString("platformProductID"));
                else
                    product.setPlatformProductID("");
                // price is required and must be numeric; getInt also accepts a numeric string such
                // as "600", and anything else throws and empties the result.
                product.setPrice(productJsonObj.getInt("price"));
                product.setName(productJsonObj.optString("name", ""));
                res.add(product);
            }
            return res;
        } catch (JSONException e) {
            Log.e("PLAYFUNSDK", "ProductApi", "fetchAllProducts failed. response parse failed with exception.", e);
        }
        return null;
    }
}
