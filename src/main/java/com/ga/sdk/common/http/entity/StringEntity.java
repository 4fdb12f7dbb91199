/*
 * Encodes a string once, in the constructor, and serves the stored bytes as a text request body.
 * Its content type carries the charset name.
 */
package com.ga.sdk.common.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class StringEntity implements IHttpEntity {
    private final byte[] content;
    private final String contentType;

    /**
     * With no charset given, the text is encoded as UTF-8 and labelled text/plain.
     */
    public StringEntity(final String content) throws UnsupportedEncodingException {
        this(content, "UTF-8");
    }

    public StringEntity(final String content, final String charset) throws UnsupportedEncodingException {
        this(content, "text/plain", charset);
    }

    public StringEntity(final String content, final String mimeType, final String charset) throws UnsupportedEncodingException {
        if (content == null)
            throw new IllegalArgumentException("content may not be null");
        // Encoding happens here, so an unknown charset name fails construction with
        // UnsupportedEncodingException rather than failing at send time.
        this.content = content.getBytes(charset);
        // With mime type text/plain and charset UTF-8 this yields "text/plain; charset=UTF-8"; a
        // null mime type falls back to text/plain.
        this.contentType = (mimeType != null ? mimeType : "text/plain") +
                "; charset=" + (charset != null ? charset : "UTF-8");
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(this.content);
        out.flush();
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        return new String(this.content, StandardCharsets.UTF_8);
    }
}
