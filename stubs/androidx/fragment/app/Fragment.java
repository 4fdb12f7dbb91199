// Stand-in for androidx.fragment's Fragment (an AAR only): the platform Fragment, which does the work.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
