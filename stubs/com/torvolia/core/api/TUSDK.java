// Stand-in for the TapOn ad SDK's TUSDK (not published as a jar): records the init and answers the consent dialogs at
// once, as if the user closed them.
package com.torvolia.core.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TUSDK {
    /** As given to init; null until then. */
    public static volatile String appId;
    public static volatile String appKey;

    public static void init(Context context, String appId, String appKey) {
        TUSDK.appKey = appKey;
        TUSDK.appId = appId;
        Log.i("TUSDK", "init " + appId);
    }

    public static void showGDPRConsentDialog(Activity activity, TUGDPRConsentDismissListener listener, String appId) {
        Log.i("TUSDK", "consent dialog for " + appId + " closed");
        listener.onDismiss(new TUGDPRConsentDismissListener.ConsentDismissInfo());
    }

    public static void showGDPRConsentSecondDialog(Activity activity, TUGDPRConsentDismissListener listener, String appId) {
        showGDPRConsentDialog(activity, listener, appId);
    }
}
