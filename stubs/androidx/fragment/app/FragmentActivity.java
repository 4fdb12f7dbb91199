// Stand-in for androidx.fragment's FragmentActivity (an AAR only): a platform Activity whose fragments are managed
// by the platform FragmentManager behind getSupportFragmentManager().
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof Fragment) {
            getSupportFragmentManager().dispatchOnAttachFragment((Fragment) fragment);
        }
    }
}
