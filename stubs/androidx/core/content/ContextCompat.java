// Stand-in for androidx.core:core's ContextCompat (an AAR that a Maven class path can't take): hands on to the platform.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
