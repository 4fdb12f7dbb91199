/*
 * Receives one request's outcome: onSuccess with the non-null response text, or onFail when the
 * result is null.
 */
package com.ga.sdk.common.http;

public interface IHttpClientListener {
   void onSuccess(String result);
   void onFail();
}
