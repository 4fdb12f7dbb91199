/*
 * Adds to BaseJsCallback a single method that takes a boolean visibility flag.
 */
package ai.solsavia.code;

import ai.solsavia.web.BaseJsCallback;

public interface WebCloseCallback extends BaseJsCallback {

    void setCloseVisible(boolean visible);
}
