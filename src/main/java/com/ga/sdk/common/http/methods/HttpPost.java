/*
 * Sends a blocking POST over HttpURLConnection and returns the response body as a string, or null,
 * after logging, on any non-200 status or exception. The body comes either from an IHttpEntity or
 * from a JSON string passed to execute(String), which ignores the stored entity. The entity is
 * given directly or built from a parameter map as a form entity. Headers from the constructor or
 * addHeader are applied on both paths, with their values URL-encoded.
 */
package com.ga.sdk.common.http.methods;

import android.text.TextUtils;

import com.ga.sdk.common.http.entity.IHttpEntity;
import com.ga.sdk.common.http.entity.UrlEncodedFormEntity;
import com.ga.sdk.common.http.utils.HttpUtils;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpPost {

    private final String url;
    /**
     * Stays null when no body is given or form encoding fails; execute then sends no body.
     */
    private IHttpEntity entity;
    private Map<String, String> headers;

    /**
     * 构造函数
     * @param url post url 不包含参数
     */
    public HttpPost(String url) {
        this.url = url;
        this.entity = null;
        this.headers = null;
    }

    /**
     *
     * @param url post url 不包含参数
     * @param entity post body
     */
    public HttpPost(String url, IHttpEntity entity) {
        this.url = url;
        this.entity = entity;
        this.headers = null;
    }

    /**
     *
     * @param url post url 不包含参数
     * @param entity post body
     * @param headers post header
     */
    public HttpPost(String url, IHttpEntity entity, Map<String, String> headers) {
        this(url, entity);
        this.headers = headers;
    }

    /**
     *
     * @param url post url 不包含参数
     * @param params post参数 ，以表单编码
     */
    public HttpPost(String url, Map<String, String> params) {
        this.url = url;
        if (params != null) {
            try {
                // On failure the exception is only logged; entity stays null and headers stay
                // null, so the request goes out with no body.
                this.entity = new UrlEncodedFormEntity(params);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "HttpPost", "HttpPost URL encode parameter pairs exception.", e);
            }
        }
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
     * 执行post 请求
     * @return 成功则返回response，失败则返回null
     */
    public String execute() {
        String response = null;
        HttpURLConnection connection = null;
        try {
            // 兼容https
            if (this.url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }

            URL httpUrl = new URL(this.url);
            connection = (HttpURLConnection) httpUrl.openConnection();

            //初始化connection
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Without an entity the form content type is still sent; otherwise the entity's own
            // type is used, for example "text/plain; charset=UTF-8". A caller header named
            // Content-Type, set below, replaces either one.
            connection.setRequestProperty("Content-Type", this.entity == null ?
                    "application/x-www-form-urlencoded" : this.entity.getContentType());
            Log.d("PLAYFUNSDK", "HttpPost", "http post url:" + this.url + "\n" +
                    "curr language:" + ResourceUtils.getCurrLanguage());
            //设置header信息
            if (this.headers != null && !this.headers.isEmpty()) {
                for (String key : this.headers.keySet()) {
                    // Values are URL-encoded as UTF-8, so "a b" is sent as "a+b"; the server
                    // receives the encoded form.
                    connection.setRequestProperty(key, URLEncoder.encode(this.headers.get(key), "UTF-8"));
                }
            }
            // Set after the custom headers, so this default replaces any Accept-Language the
            // caller supplied.
            connection.setRequestProperty("Accept-Language",ResourceUtils.getCurrLanguage());

            //如果存在参数，则放在http正文内，随请求发送至服务器
            if (this.entity != null) {
                // Logs through toString, which for a StringEntity is the decoded body text.
                Log.d("PLAYFUNSDK", "HttpPost", "http post params:" + this.entity.toString());
                // The body must be written before getResponseCode, which completes the request;
                // the entity flushes the stream but does not close it.
                this.entity.writeTo(connection.getOutputStream());
            }

            //获取返回的response,响应码200为成功
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                response = HttpUtils.parseHttpResponse(connection.getInputStream());
            } else {
                Log.e("PLAYFUNSDK", "HttpPost", "http post connection failed. code:" + connection.getResponseCode() + "\nurl:" + this.url);
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "HttpPost", "HttpPost Exception", e);
        } finally {
            // Disconnect runs on every path, and its own failure is only logged, so it cannot
            // replace the return value.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("PLAYFUNSDK", "HttpPost", "HttpPost connection. disconnect Exception", e);
                }
            }
        }
        Log.d("PLAYFUNSDK", "HttpPost", "http post result:" + response);
        return response;
    }

    /**
     * 执行post 请求
     * @return 成功则返回response，失败则返回null
     */
    public String execute(String json) {
        String response = null;
        HttpURLConnection connection = null;
        try {
            // 兼容https
            if (this.url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }

            URL httpUrl = new URL(this.url);
            connection = (HttpURLConnection) httpUrl.openConnection();

            //初始化connection
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Set before the custom headers, so a caller header named Content-Type overrides it.
            connection.setRequestProperty("Content-Type", "application/json");
            Log.d("PLAYFUNSDK", "HttpPost", "http post url:" + this.url + "\n" +
                    "curr language:" + ResourceUtils.getCurrLanguage());
            //设置header信息
            if (this.headers != null && !this.headers.isEmpty()) {
                for (String key : this.headers.keySet()) {
                    connection.setRequestProperty(key, URLEncoder.encode(this.headers.get(key), "UTF-8"));
                }
            }
            connection.setRequestProperty("Accept-Language",ResourceUtils.getCurrLanguage());

            //如果存在参数，则放在http正文内，随请求发送至服务器
            if (json != null) {
                Log.d("PLAYFUNSDK", "HttpPost", "json:" + json);
                // Try-with-resources closes the output stream after writing, unlike the entity
                // path, which only flushes.
                try (OutputStream os = connection.getOutputStream()) {
                    // getBytes with no argument uses the platform default charset.
                    byte[] input = json.getBytes();
                    os.write(input, 0, input.length);
                }
            }

            //获取返回的response,响应码200为成功
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // As in execute(), only status 200 yields a response; all other outcomes return
                // null after logging.
                response = HttpUtils.parseHttpResponse(connection.getInputStream());
            } else {
                Log.e("PLAYFUNSDK", "HttpPost", "http post connection failed. code:" + connection.getResponseCode() + "\nurl:" + this.url);
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "HttpPost", "HttpPost Exception", e);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("PLAYFUNSDK", "HttpPost", "HttpPost connection. disconnect Exception", e);
                }
            }
        }
        Log.d("PLAYFUNSDK", "HttpPost", "http post result:" + response);
        return response;
    }
}
