// Stand-in for Google's User Messaging Platform ConsentInformation (an AAR only).
package com.google.android.ump;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, REQUIRED, NOT_REQUIRED
    }

    ConsentInformation() {
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return UserMessagingPlatform.status;
    }
}
