/*
 * Request body contract: readable as a stream, writable to an output, and labelled with a content
 * type.
 */
package com.ga.sdk.common.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IHttpEntity {

    InputStream getContent();
    void writeTo(final OutputStream outstream) throws IOException;
    String getContentType();
}
