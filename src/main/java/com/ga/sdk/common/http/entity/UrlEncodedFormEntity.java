/*
 * Form body: the parameter map is turned into text by HttpUtils.format with the given charset,
 * then sent as application/x-www-form-urlencoded, which defaults to UTF-8.
 */
package com.ga.sdk.common.http.entity;

import com.ga.sdk.common.http.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(final Map<String, String> params) throws UnsupportedEncodingException {
        this(params, "UTF-8");
    }

    public UrlEncodedFormEntity(final Map<String, String> params, final String charset) throws UnsupportedEncodingException {
        super(HttpUtils.format(params, charset), "application/x-www-form-urlencoded", charset);
    }


}
