// Stand-in for Google's User Messaging Platform (an AAR only): privacy options are not required unless a test says so.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    static volatile ConsentInformation.PrivacyOptionsRequirementStatus status =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    /** Test hook: the privacy options requirement the consent information reports. */
    public static void testSetPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus requirement) {
        status = requirement;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }
}
