package com.ga.sdk.plugin.login.facebook;

public final class  R {
    private R() {

    }

    /**
     * Constants for string values.
     */
    public static final class string {
        public static int playfun_facebook_app_id = 2131755266;
        public static int playfun_facebook_client_token = 2131755267;
        public static int playfun_fb_login_protocol_scheme = 2131755269;

        private string() {
        }
    }
}
