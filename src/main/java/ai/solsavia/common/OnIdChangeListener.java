/*
 * Callback that receives a new string id through onIdChange.
 */
package ai.solsavia.common;

public interface OnIdChangeListener {
    void onIdChange(String id);
}
