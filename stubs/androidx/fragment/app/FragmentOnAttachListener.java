// Stand-in for androidx.fragment's FragmentOnAttachListener (an AAR only).
package androidx.fragment.app;

public interface FragmentOnAttachListener {
    void onAttachFragment(FragmentManager fragmentManager, Fragment fragment);
}
