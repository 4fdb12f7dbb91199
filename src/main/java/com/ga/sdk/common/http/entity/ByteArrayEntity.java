/*
 * Holds a slice of a byte array as a request body. It exposes that slice either as a fresh stream
 * or by writing it straight to an output stream, and reports the content type exactly as given.
 * The two shorter constructors call the four-argument one, which is the one that validates the
 * range.
 */
package com.ga.sdk.common.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayEntity implements IHttpEntity {
    private final byte[] data;
    private final int offset;
    private final int length;
    private final String contentType;

    /**
     * Defaults to the form-urlencoded content type, so raw bytes are labelled as a form body
     * unless a type is given.
     */
    public ByteArrayEntity(final byte[] bytes) {
        this(bytes, "application/x-www-form-urlencoded");
    }

    public ByteArrayEntity(final byte[] bytes, final String contentType) throws IllegalArgumentException {
        this(bytes, 0, bytes.length, contentType);
    }

    public ByteArrayEntity(final byte[] bytes, final int offset, final int length, final String contentType) {
        if (bytes == null)
            throw new IllegalArgumentException("data may be not null");
        // The offset + length < 0 test catches int overflow; otherwise, offset 2 with length 3 on
        // a 4-byte array fails because 5 exceeds 4.
        if (offset < 0 || offset > bytes.length
            || length < 0 || offset + length < 0 || offset + length > bytes.length)
            throw new IndexOutOfBoundsException("offset: " + offset + " len: " + length + " data.length: " + bytes.length);
        // The array is kept by reference, so later changes to it show up in the body.
        this.data = bytes;
        this.offset = offset;
        this.length = length;
        this.contentType = contentType;
    }

    @Override
    public InputStream getContent() {
        // Each call returns a new stream over the same range, so the body can be read more than
        // once.
        return new ByteArrayInputStream(data, offset, length);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Flushes but leaves the stream open; closing it is up to the caller.
        out.write(data, offset, length);
        out.flush();
    }

    @Override
    public String getContentType() {
        return contentType;
    }

}
