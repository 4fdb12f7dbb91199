/*
 * Wraps a StringBuilder so appends can be chained, with each append returning this same builder.
 */
package com.ga.sdk.common.utils;

/**
 * Text builder with chained appends.
 */
public class GAStringBuilder {
    private final StringBuilder builder = new StringBuilder();

    public GAStringBuilder append(String text) {
        // A null text appends "null".
        builder.append(text);
        return this;
    }

    public int length() {
        return builder.length();
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
