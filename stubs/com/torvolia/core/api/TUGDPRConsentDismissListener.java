// Stand-in for the TapOn ad SDK's TUGDPRConsentDismissListener (not published as a jar).
package com.torvolia.core.api;

public interface TUGDPRConsentDismissListener {
    void onDismiss(ConsentDismissInfo consentDismissInfo);

    /** What the closed consent dialog tells; the stand-in's dialog tells nothing more. */
    class ConsentDismissInfo {
    }
}
