package ai.solsavia.code;

import android.os.Bundle;
import android.view.View;

/**
 * Fragment lifecycle notifications. Fragments are passed as Object so that any fragment library's
 * type fits.
 */
public interface FragmentCallback {
    void onFragmentCreated(Object fragment);
    void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState);
    void onFragmentHiddenChanged(Object fragment, boolean hidden);
    void onFragmentResumed(Object fragment);
    void onFragmentPaused(Object fragment);
    void onFragmentVisibilityChanged(Object fragment, boolean isVisible);
    void onFragmentDestroyed(Object fragment);
}
