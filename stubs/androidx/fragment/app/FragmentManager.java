// Stand-in for androidx.fragment's FragmentManager (an AAR only): wraps an Activity's platform FragmentManager and
// tells its attach listeners about each fragment attached to it.
package androidx.fragment.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike androidx, which runs its own fragment state, every call except the attach listeners hands
 * on to the Activity's platform FragmentManager.
 */
public class FragmentManager {
    final android.app.FragmentManager platform;
    private final List<FragmentOnAttachListener> attachListeners = new CopyOnWriteArrayList<>();

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public void addFragmentOnAttachListener(FragmentOnAttachListener listener) {
        attachListeners.add(listener);
    }

    public void removeFragmentOnAttachListener(FragmentOnAttachListener listener) {
        attachListeners.remove(listener);
    }

    void dispatchOnAttachFragment(Fragment fragment) {
        for (FragmentOnAttachListener listener : attachListeners) {
            listener.onAttachFragment(this, fragment);
        }
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = platform.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    public void popBackStack() {
        platform.popBackStack();
    }
}
