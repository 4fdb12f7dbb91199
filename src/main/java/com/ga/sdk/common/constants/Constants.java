/*
 * Groups the constants shared across the SDK into nested classes: the log tag, MIME type strings,
 * language tags, integer codes for login kinds, generic result states, login error codes, order
 * check results and preference keys. Every field is a static final primitive or String, so its
 * value is copied into the code that uses it. Code compiled against an old value keeps that value
 * until it is rebuilt.
 */
package com.ga.sdk.common.constants;

public class Constants {
    /**
     * Passed as the first argument to every Log call in these files.
     */
    public static final String TAG = "PLAYFUNSDK";

    /**
     * Media type strings for JPEG, PNG and GIF images and for several video formats.
     */
    public static class MineType {
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String IMAGE_GIF = "image/gif";

        public static final String VIDEO_3GP = "video/3gpp";
        public static final String VIDEO_3G2 = "video/3gpp2";
        public static final String VIDEO_MPEG = "video/mpeg";
        public static final String VIDEO_AVI = "video/x-msvideo";
        public static final String VIDEO_OGV = "video/ogg";
        public static final String VIDEO_WEBM = "video/webm";
    }

    /**
     * Language-region tags written in the language-REGION form.
     */
    public static class LanguageType {
        public static final String KO_KR = "ko-KR";
        public static final String EN_US = "en-US";
        public static final String ZH_TW = "zh-TW";
        public static final String ZH_HK = "zh-HK";
        public static final String ZH_MO = "zh-MO";
        public static final String ZH_CN = "zh-CN";
        public static final String TH_TH = "th-TH";
        public static final String TH_ID = "th-ID";
        public static final String ES_ES = "es-ES";
        public static final String PT_PT = "pt-PT";
    }

    /**
     * The number 8 is not assigned in this set.
     */
    public static class LoginType {
        public static final int UNKNOWN = 0;
        public static final int Visitor = 1;
        public static final int Email = 2;
        public static final int Google = 3;
        public static final int Facebook = 4;
        public static final int Apple = 5;
        public static final int Twitter = 6;
        public static final int Line = 7;
        public static final int Huawei = 9;
        public static final int Kakao = 10;
        public static final int Naver = 11;
        public static final int Android_Apple = 12;

    }

    public static class PayChannelCode {
        public static final String Google = "google";
        public static final String PayPal = "paypal";

        public static final String Huawei = "huawei";
    }

    /**
     * Success is 0 and Failed is -1, so the sign alone tells failure apart from the other states.
     */
    public static class StateCode {
        public static final int Success = 0;
        public static final int Cancel = 1;
        public static final int Pending = 2;
        public static final int Failed = -1;
    }

    /**
     * Success is 0 and errors fall in the 6660 range, where 6666 is not assigned.
     */
    public static class LoginCode {
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_UNKNOWN = 6660;
        public static final int LOGIN_CANCEL = 6661;
        public static final int LOGIN_REQUEST_ERR = 6662;
        public static final int LOGIN_PARSE_FAIL = 6663;
        public static final int LOGIN_NOT_INIT = 6664;
        public static final int LOGIN_GM_CLOSE = 6665;
        public static final int LOGIN_RETRY_FAILED = 6667;
        public static final int LOGIN_CHANNEL_NOT_INIT = 6668;
    }

    /**
     * Numbering starts at 1, so 0 is not one of these results.
     */
    public static class OrderCheckResult {
        public final static int SUCCESS = 1;
        public final static int FAILED = 2;
        public final static int UNKNOWN = 3;
        public final static int EXISTS = 4;
        public final static int CANCEL = 5;
    }

    /**
     * Keys for stored preferences; renaming one would stop it from finding values already saved
     * under the old key.
     */
    public static class PrefsKey {
        public static final String AGREEMENT = "ga.agreement";
        public static final String USER_PROTOCOL_VER = "playfun_user_protocol_ver";
        public static final String PRIVACY_PROTOCOL_VER = "playfun_privacy_protocol_ver";
    }
}
