/*
 * Callback contract for fragment lifecycle and visibility changes. Fragments are passed as Object,
 * so an implementation can accept whichever fragment class the caller uses.
 */
package ai.solsavia.code;

import android.os.Bundle;
import android.view.View;

public interface FragmentCallback {
    void onFragmentResumed(Object fragment);
    void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState);
    void onFragmentHiddenChanged(Object fragment, boolean hidden);
    void onFragmentStopped(Object fragment);
    void onFragmentStarted(Object fragment);
    void onFragmentVisibilityChanged(Object fragment, boolean isVisible);
    void onFragmentPaused(Object fragment);
}
