/*
 * Holds one integer check state for a completed order; it defaults to 0.
 */
package com.ga.sdk.data;

public class GAOrderCompleteResult {
    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
