// Stand-in for Huawei Ads' identifier AdvertisingIdClient (an AAR only): no HMS device here, so no OAID.
package com.huawei.hms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
