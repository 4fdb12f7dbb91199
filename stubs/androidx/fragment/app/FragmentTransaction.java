// Stand-in for androidx.fragment's FragmentTransaction (an AAR only): wraps a platform FragmentTransaction.
package androidx.fragment.app;

/**
 * Only four of androidx's operations; each hands on to the platform transaction.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        platform.add(fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commit() {
        return platform.commit();
    }
}
