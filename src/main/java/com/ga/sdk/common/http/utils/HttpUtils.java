/*
 * Static helpers for HTTP calls: one installs process-wide HTTPS defaults, one reads a response
 * stream into a string, and one builds a URL-encoded form body from a map. The SSL setup only
 * affects HttpsURLConnection instances opened after it runs, so it must be called before
 * connecting.
 */
package com.ga.sdk.common.http.utils;

import com.ga.sdk.common.http.ssl.NullHostNameVerifier;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.GAStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtils {

    private static final String PARAMETER_SEPARATOR = "&";

    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * 安全连接配置
     */
    public static void appendDefaultSSLConfig() throws NoSuchAlgorithmException, KeyManagementException {

        // 配置hostname校验信息
        HostnameVerifier hostnameVerifier = new NullHostNameVerifier();
        // Creating the verifier above first initializes NullHostNameVerifier, which captures the
        // previous default before this call replaces it, so the new verifier delegates to the old
        // one rather than to itself.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

        // 使用系统默认的证书校验
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform defaults, so certificates
        // are still checked against the system trust store.
        sslContext.init(null, null, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }


    /**
     * 将HTTP返回客户流转化成字符串
     *
     * @param is
     * @return String
     */
    public static String parseHttpResponse(InputStream is) {

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer response = new StringBuffer();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separators; the reader decodes with the platform default charset.
            while ((line = br.readLine()) != null) {
                response.append(line);
            }

            return response.toString();
        } catch (IOException e) {
            Log.e("PLAYFUNSDK", "HttpUtils", "HttpUtils parseHttpResponse InputStreamReader analysis exception", e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e("PLAYFUNSDK", "HttpUtils", "HttpUtils parseHttpResponse InputStreamReader close exception", e);
                }
            }
        }

        // Reached only after an IOException, so callers get null rather than a partial body.
        return null;
    }

    /**
     * Joins URL-encoded name=value pairs with & in the map's iteration order; a null map gives
     * null and a null value gives an empty value, e.g. {a:"1 2", b:null} in UTF-8 gives a=1+2&b=
     * when a comes first.
     */
    public static String format(final Map<String, String> parameters, final String charset) throws UnsupportedEncodingException {

        if (parameters == null) {
            return null;
        }

        final GAStringBuilder result = new GAStringBuilder();

        for (String key : parameters.keySet()) {
            String encodedName = URLEncoder.encode(key, charset);
            String encodedValue = (parameters.get(key) != null ? URLEncoder.encode(parameters.get(key), charset) : "");

            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }

            result.append(encodedName).append(NAME_VALUE_SEPARATOR).append(encodedValue);
        }

        return result.toString();
    }

}
