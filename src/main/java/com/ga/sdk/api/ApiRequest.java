/*
 * Builds and sends signed POST requests to the SDK server and turns the JSON reply into success or
 * failure callbacks. Callers create a request through Builder with a path and parameters, then
 * call one of the two execute methods. Each execute fills in appID, timestamp and sign from the
 * global config, resolves the path against the configured base URL, and posts through the shared
 * HttpClient. One form posts the parameter map itself, while the other posts a raw body and puts
 * the three signing values in the query string. A reply counts as success only when its code field
 * equals S_CODE_SUCCESS.
 */
package com.ga.sdk.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.http.HttpClient;
import com.ga.sdk.common.http.IHttpClientListener;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.SignUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    //-----------api响应码定义-----------
    public static final int R_CODE_EXCEPTION = 4;//异常错误
    public static final int R_CODE_RESPONSE_ERROR = 3;//解析返回结果错误
    public static final int R_CODE_NETWORK_ERROR = 2;//网络错误
    //api接口请求成功码
    public static final int S_CODE_EXCEPTION = -1;//异常错误
    public static final int S_CODE_SUCCESS = 0;//请求成功
    public static final int S_CODE_FAILURE = 1;//请求失败

    public static final int R_CODE_SUCCESS = 0;//请求成功
    /**
     * Every server-side rejection reaches the caller with this code, whatever code the server
     * sent.
     */
    public static final int R_CODE_FAIL = 1;//请求失败

    //请求的URL
    private String url;
    /**
     * Private, so instances come only from Builder.build, which always supplies a non-null
     * parameter map.
     */
    private ApiRequest() {

    }

    /**
     * The base url of the server api that the sdk connects to, with trailing slashes removed
     */
    public static String getBaseUrl() {
        String baseUrl = GAGlobalConfig.getInstance().getBaseUrl();
        // Trailing slashes are stripped so getUrl can join the base with a path that starts with
        // one slash; for a base ending in "api//" the loop runs twice and leaves "api". Each
        // stripped value is written back to the config, so later calls find nothing to strip.
        while(baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length() -1);
            GAGlobalConfig.getInstance().setBaseUrl(baseUrl);
        }
        return baseUrl;
    }

    /**
     * Resolves a request path: an empty value gives the bare base URL, and a value starting with
     * "http" is used as is. Anything else is treated as a path, so "order/create" and
     * "/order/create" both become base + "/order/create".
     */
    public static String getUrl(String httpUrl) {
        //首先判断当前的url类型， 正常应该是httpUrl开头
        if (TextUtils.isEmpty(httpUrl))
            return getBaseUrl();
        if (!httpUrl.startsWith("http") && !httpUrl.startsWith("https")) {
            if (!httpUrl.startsWith("/"))
                httpUrl = "/" + httpUrl;

            return getBaseUrl() + httpUrl;
        }
        return httpUrl;
    }


    /**
     * Extracts the host name from a url, adding an https prefix when no scheme is given
     */
    public static String extractDomainFromUrl(String urlStr) {
        //A url without a scheme cannot be parsed, so one is added first
        if (!urlStr.matches("^(http|https)://.*$")){
            urlStr = "https://" + urlStr;
        }
        // A null input throws at the regex check before this try, so only malformed URLs reach the
        // catch, which logs and returns null.
        try {
            URL url = new URL(urlStr);
            Log.d("PLAYFUNSDK", "", url.getHost());
            return url.getHost();
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "", "domain name interception failed.", e);
        }
        return null;
    }

    //检测URL中是否已存在查询参数
    public static boolean hasQueryParameter(String urlString) {
        // Uri.getQuery gives null when there is no query; both that and an empty query make this
        // return false.
        Uri uri = Uri.parse(urlString);
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            return true;  // URL 中已存在查询参数
        } else {
            return false;  // URL 中不存在查询参数
        }
    }

    /**
     * Collects the path and parameters. The map it builds is handed to the request itself rather
     * than copied, so the defaults that execute adds land in that same map.
     */
    public static class Builder {
        private final String url;
        private final Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            params = new HashMap<>();
        }

        public Builder addParam(String key, String val) {
            // Null or empty keys and values are logged and dropped, so optional fields left blank
            // by callers are neither posted nor included in the signature.
            if(TextUtils.isEmpty(key) || TextUtils.isEmpty(val)){
                Log.d("PLAYFUNSDK", "", "ApiRequest ignore a null param.key:"+key+";val:"+val);
            }else{
                this.params.put(key, val);
            }
            return this;
        }

        public ApiRequest build() {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url;
            apiRequest.params = params;

            return apiRequest;
        }
    }

    private Map<String, String> params;

    public void execute(IResponseCallback callback) {
        if (params == null)
            params = new HashMap<>();

        // Caller values win, because each default is added only when its key is absent. The
        // timestamp is Unix time in whole seconds; for example, 12345678 ms becomes "12345".
        if (!params.containsKey("appID"))
            params.put("appID", GAGlobalConfig.getInstance().getAppID());

        //判断参数列表是否有timestamp,sign
        if (!params.containsKey("timestamp"))
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // The sign is computed last so that it covers appID and timestamp; sign itself is absent
        // from the map while SignUtils.sign runs.
        if (!params.containsKey("sign"))
            params.put("sign", SignUtils.sign(params, GAGlobalConfig.getInstance().getAppKey()));

        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("PLAYFUNSDK", "", "api request result. url:" + url+"; result:" + result);
                if (callback != null) {
                    JSONObject success = null;
                    try {
                        JSONObject response = new JSONObject(result);
                        // A reply without a code field defaults to R_CODE_FAIL and is treated as a
                        // failure. Any non-zero code reaches the caller as R_CODE_FAIL with the
                        // server's msg, so the server's own code is not passed on.
                        int code = response.optInt("code", R_CODE_FAIL);
                        String msg = response.optString("msg", "");
                        if (code == S_CODE_SUCCESS) {
                            success = response;
                        } else {
                            callback.onFailed(R_CODE_FAIL, msg);
                        }
                    } catch (Exception e) {
                        // Reached when the body is not a JSON object; the caller receives
                        // R_CODE_RESPONSE_ERROR.
                        Log.e("PLAYFUNSDK", "ApiRequest", "api request failed", e);
                        callback.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                    // onSuccess runs after the try block, so an exception thrown by the caller's
                    // handler is not caught here and is not reported as a parse failure.
                    if (success != null) {
                        callback.onSuccess(success);
                    }
                }
            }

            @Override
            public void onFail() {
                // HttpClient gives no detail on failure, so the caller receives only
                // R_CODE_NETWORK_ERROR and a fixed message.
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }
    //以请求体发送数据，签名参数附加在URL上
    public void execute(String data, IResponseCallback callback) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }

        if (!this.params.containsKey("appID")) {
            this.params.put("appID", GAGlobalConfig.getInstance().getAppID());
        }

        if (!this.params.containsKey("timestamp")) {
            this.params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        }

        if (!this.params.containsKey("sign")) {
            this.params.put("sign", SignUtils.sign(this.params, GAGlobalConfig.getInstance().getAppKey()));
        }

        // Only appID, timestamp and sign are appended, giving a URL of the form base + path +
        // "?appID=..&timestamp=..&sign=.."; the body data is posted as given.
        String encodedParams = "?appID=" + this.params.get("appID") + "&timestamp=" + this.params.get("timestamp") + "&sign=" + this.params.get("sign");

        HttpClient.getInstance().post(getUrl(this.url)+encodedParams, data, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("PLAYFUNSDK", "", "api request result. url:" + url+"\nresult:" + result);
                if (callback != null) {
                    JSONObject success = null;
                    try {
                        // Reply handling matches the map form of execute: a missing or non-zero
                        // code gives R_CODE_FAIL, and bad JSON gives R_CODE_RESPONSE_ERROR.
                        JSONObject response = new JSONObject(result);
                        int code = response.optInt("code", R_CODE_FAIL);
                        String msg = response.optString("msg", "");
                        if (code == S_CODE_SUCCESS) {
                            success = response;
                        } else {
                            callback.onFailed(R_CODE_FAIL, msg);
                        }
                    } catch (Exception e) {
                        Log.e("PLAYFUNSDK", "", "api request failed e:", e);
                        callback.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                    if (success != null) {
                        callback.onSuccess(success);
                    }
                }
            }
            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(ApiRequest.R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });

    }
}
