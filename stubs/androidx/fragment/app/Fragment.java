// TEMPORARY stand-in for androidx.fragment's Fragment (an AAR only), so that Facebook's LoginManager compiles on this
// branch; helper "ga" writes the real stand-in, which replaces this one at merge.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
