/*
 * Wraps a delegate JSONObject so that the write paths (the put overloads, putOpt, accumulate and
 * remove) reach the delegate only when isValidKey accepts the key. Every read and serialisation
 * call forwards unchanged. Rejected writes are logged and dropped rather than thrown, and the
 * write methods still return this wrapper, so chained calls keep filtering. Data lives only in the
 * delegate; these overrides never write the JSONObject state this class inherits.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredJsonObject extends JSONObject {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02bf\u02c8";
    /**
     * Public, so code holding it can write '#'-prefixed keys directly; those keys stay visible
     * through the forwarded reads.
     */
    public final JSONObject delegate;

    public FilteredJsonObject(JSONObject delegate) {
        this.delegate = delegate;
    }

    /**
     * Repeated accumulate calls on one accepted key let the delegate turn the value into an array;
     * a rejected key leaves the delegate untouched.
     */
    @Override
    public JSONObject accumulate(String name, Object value) throws JSONException {
        if (isValidKey(name)) {
            delegate.accumulate(name, value);
        }

        return this;
    }

    /**
     * Reads are not filtered: get("#a") still returns a value that was put on the delegate before
     * wrapping.
     */
    @Override
    public Object get(final String name) throws JSONException {
        return delegate.get(name);
    }

    @Override
    public boolean getBoolean(final String name) throws JSONException {
        return delegate.getBoolean(name);
    }

    @Override
    public double getDouble(final String name) throws JSONException {
        return delegate.getDouble(name);
    }

    @Override
    public int getInt(final String name) throws JSONException {
        return delegate.getInt(name);
    }

    @Override
    public JSONArray getJSONArray(final String name) throws JSONException {
        return delegate.getJSONArray(name);
    }

    @Override
    public JSONObject getJSONObject(final String name) throws JSONException {
        return delegate.getJSONObject(name);
    }

    @Override
    public long getLong(final String name) throws JSONException {
        return delegate.getLong(name);
    }

    @Override
    public String getString(final String name) throws JSONException {
        return delegate.getString(name);
    }

    @Override
    public boolean has(final String name) {
        return delegate.has(name);
    }

    @Override
    public boolean isNull(final String name) {
        return delegate.isNull(name);
    }

    /**
     * Returns the delegate's own iterator, so callers see its keys, including any written to it
     * directly.
     */
    @Override
    public Iterator<String> keys() {
        return delegate.keys();
    }

    @Override
    public int length() {
        // Counts the delegate's entries, including any '#'-prefixed ones written to it directly.
        return delegate.length();
    }

    @Override
    public JSONArray names() {
        return delegate.names();
    }

    @Override
    public Object opt(final String name) {
        return delegate.opt(name);
    }

    @Override
    public boolean optBoolean(final String name) {
        return delegate.optBoolean(name);
    }

    @Override
    public boolean optBoolean(final String name, final boolean fallback) {
        return delegate.optBoolean(name, fallback);
    }

    @Override
    public double optDouble(final String name) {
        return delegate.optDouble(name);
    }

    @Override
    public double optDouble(final String name, final double fallback) {
        return delegate.optDouble(name, fallback);
    }

    @Override
    public int optInt(final String name) {
        return delegate.optInt(name);
    }

    @Override
    public int optInt(final String name, final int fallback) {
        return delegate.optInt(name, fallback);
    }

    @Override
    public JSONArray optJSONArray(final String name) {
        return delegate.optJSONArray(name);
    }

    @Override
    public JSONObject optJSONObject(final String name) {
        return delegate.optJSONObject(name);
    }

    @Override
    public long optLong(final String name) {
        return delegate.optLong(name);
    }

    @Override
    public long optLong(final String name, final long fallback) {
        return delegate.optLong(name, fallback);
    }

    @Override
    public String optString(final String name) {
        return delegate.optString(name);
    }

    @Override
    public String optString(final String name, final String fallback) {
        return delegate.optString(name, fallback);
    }

    /**
     * Accepted keys reach the delegate's put, which still throws JSONException for NaN or infinite
     * doubles.
     */
    @Override
    public JSONObject put(final String name, final double value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }

        return this;
    }

    @Override
    public JSONObject put(final String name, final int value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }

        return this;
    }

    @Override
    public JSONObject put(final String name, final long value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }

        return this;
    }

    @Override
    public JSONObject put(final String name, final Object value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }

        return this;
    }

    @Override
    public JSONObject put(final String name, final boolean value) throws JSONException {
        if (isValidKey(name)) {
            delegate.put(name, value);
        }

        return this;
    }

    /**
     * Only put when key is valid
     * @param name key
     * @param value value
     * @return JSONObject
     * @throws JSONException JSONException
     */
    @Override
    public JSONObject putOpt(final String name, final Object value) throws JSONException {
        if (isValidKey(name)) {
            delegate.putOpt(name, value);
        }
        return this;
    }

    /**
     * Returns null for a rejected key even when the delegate holds it, so remove("#x") can neither
     * delete nor return an existing "#x".
     */
    @Override
    public Object remove(final String name) {
        if (isValidKey(name)) {
            return delegate.remove(name);
        }

        return null;
    }

    @Override
    public JSONArray toJSONArray(final JSONArray names) throws JSONException {
        return delegate.toJSONArray(names);
    }

    /**
     * Serialises the delegate, so the JSON output matches what the forwarded reads return.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public String toString(final int indentSpaces) throws JSONException {
        return delegate.toString(indentSpaces);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a null key is rejected before it reaches the
     * delegate. For example, "level" passes, while "#level" and "" fail.
     */
    public final boolean isValidKey(String name) {
        if (TextUtils.isEmpty(name)) {
            DevLogKt.logW(LOG_PREFIX + " Check property failed, empty property name");
            // We ignore empty values
            return false;
        } else if (name.startsWith("#")) {
            DevLogKt.logW(LOG_PREFIX + " Check property failed: property name starts with '#' is not allowed: " + name);
            // 不允许以 # 打头的 key
            return false;
        }

        return true;
    }
}
