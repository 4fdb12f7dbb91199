// Stand-in for Huawei Push Kit's RemoteMessage (an AAR only): a message holding its data as JSON text.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
