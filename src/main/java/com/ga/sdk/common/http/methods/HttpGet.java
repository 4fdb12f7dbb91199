/*
 * Sends a blocking GET over HttpURLConnection, appending the query string built from the parameter
 * map to the URL, and returns the response body as a string. Headers can be passed to the
 * constructor or added with addHeader; execute applies whatever the map holds when it is called.
 * Any failure, whether a non-200 status or an exception, is logged and returned as null instead of
 * being thrown.
 */
package com.ga.sdk.common.http.methods;

import android.text.TextUtils;

import com.ga.sdk.common.http.utils.HttpUtils;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpGet {

    private final String url;
    private final Map<String, String> params;
    /**
     * Not final because addHeader creates it lazily; a map passed to the constructor is used and
     * modified directly.
     */
    private Map<String, String> headers;

    /**
     * @param url get 请求的url 不包含参数
     */
    public HttpGet(String url) {
        this.url = url;
        this.params = null;
    }

    /**
     * @param url get 请求的url 不包含参数
     * @param params get 参数
     */
    public HttpGet(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /**
     * @param url get 请求的url 不包含参数
     * @param params get 参数
     * @param headers get header
     */
    public HttpGet(String url, Map<String, String> params, Map<String, String> headers) {
        this(url, params);
        this.headers = headers;
    }

    /**
     * 添加请求的header信息
     */
    public void addHeader(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
            return;
        if (this.headers == null)
            this.headers = new HashMap<>();
        // A repeated name replaces its earlier value, and empty names or values are ignored above.
        if (this.headers.containsKey(name))
            this.headers.remove(name);
        this.headers.put(name, value);
    }

    /**
     * 执行HttpGet请求
     * @return 成功则返回response，失败则返回null
     */
    public String execute() {
        String response = null;
        HttpURLConnection connection = null;
        try {
            //拼接请求参数
            String requestParams = HttpUtils.format(params, "UTF-8");
            String requestUrl = url;
            if (requestParams != null) {
                if (requestUrl.contains("?")){
                    if (!requestUrl.endsWith("&"))
                        requestUrl += "&";
                    requestUrl += requestParams;
                } else {
                    requestUrl += "?" + requestParams;
                }
            }

            // 兼容https
            if (requestUrl.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }
            URL httpUrl = new URL(requestUrl);
            connection = (HttpURLConnection) httpUrl.openConnection();

            //初始化connection
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // Connect and read each time out after 30 seconds; a timeout surfaces as an exception
            // and yields null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Language", ResourceUtils.getCurrLanguage());
            Log.d("PLAYFUNSDK", "HttpGet", "get url: " + requestUrl + "\n" +
                   "curr language: " + ResourceUtils.getCurrLanguage());

            //设置header信息
            if (this.headers != null && !this.headers.isEmpty()) {
                for (String key : this.headers.keySet()) {
                    connection.setRequestProperty(key, this.headers.get(key));
                }
            }

            //获取返回的response,响应码200为成功
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                response = HttpUtils.parseHttpResponse(connection.getInputStream());
            } else {
                Log.e("PLAYFUNSDK", "HttpGet", "get connection failed. code:" + connection.getResponseCode() + "\nurl:" + url);
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "HttpGet", "HttpGet Exception", e);
        } finally {
            // Disconnect runs on every path, and its own failure is only logged, so it cannot
            // replace the return value.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("PLAYFUNSDK", "HttpGet", "HttpGet connection. disconnect Exception", e);
                }
            }
        }
        Log.d("PLAYFUNSDK", "HttpGet", "http get result:" + response);
        return response;
    }
}
