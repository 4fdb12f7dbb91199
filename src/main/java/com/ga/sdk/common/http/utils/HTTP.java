package com.ga.sdk.common.http.utils;

/**
 * HTTP 请求配置参数
 *
 */
public class HTTP {

    // ========== UTIL ==========

    /**
     * UTF-8 字符集类型
     */
    public static final String UTF8 = "UTF-8";

    /**
     * 超时时间(毫秒)
     */
    public static final int TIMEOUT_MILLIS = 30000;

    /**
     * 语言版本
     */
    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    // =========== HEAD ===========

    /**
     * Header Content-Type 参数
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Content-Type: application/x-www-form-urlencoded
     */
    public static final String URLENCODED_FORM_TYPE = "application/x-www-form-urlencoded";

    /**
     * Content-Type: text/plain
     */
    public static final String PLAIN_TEXT_TYPE = "text/plain";

    /**
     * Content-Type: application/json
     */
    public static final String JSON_TYPE = "application/json";

    /**
     * 文本字符编码
     */
    public static final String CHARSET_PARAM = "; charset=";

    // ========== METHOD ==========

    /**
     * GET 请求
     */
    public static final String HTTP_GET = "GET";

    /**
     * POST 请求
     */
    public static final String HTTP_POST = "POST";

}
