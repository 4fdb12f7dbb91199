package com.unity3d.player;

import static com.ga.sdk.GATestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.store.UserStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import gaserver.GAServer;

@RunWith(RobolectricTestRunner.class)
public class GASDKBridgeTest {

    /** SDKParams of the first message to Unity with this function name, or null. */
    private static JSONObject sent(String function) {
        for (String[] m : UnityPlayer.messages) {
            JSONObject message;
            try {
                message = new JSONObject(m[2]);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            if ("SDKManager".equals(m[0]) && "ThirdPart2Unity".equals(m[1]) && function.equals(message.optString("FunctionName"))) {
                return message.optJSONObject("SDKParams");
            }
        }
        return null;
    }

    @Test
    public void unityInitThenLoginOfTheStoredUser() throws Exception {
        GAServer server = new GAServer().start(18080);
        try {
            GATestSupport.reset();
            AtomicReference<GAUser> guest = new AtomicReference<>();
            UserApi.platformLogin(1, "bridge-guest", null, null, null, "device-2", new IApiListener<GAUser>() {
                public void onSuccess(GAUser data) {
                    guest.set(data);
                }

                public void onFailed(int code, String msg) {
                }
            });
            await(() -> guest.get() != null);
            UserStore.getInstance().saveLoginedUser(1, guest.get());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GASDKBridge.onHostActivityCreate(activity);
            GASDKBridge.initSDK();
            await(() -> sent("GAInitResult") != null);
            assertTrue(sent("GAInitResult").toString(), sent("GAInitResult").getBoolean("success"));
            assertTrue(sent("GAPolicyResult").getBoolean("agreed"));

            GASDKBridge.login();
            await(() -> sent("GALoginResult") != null);
            JSONObject login = sent("GALoginResult");
            assertEquals(0, login.getInt("code"));
            assertEquals(guest.get().getUid(), login.getString("uid"));
            assertEquals(1, login.getInt("accountType"));
        } finally {
            server.stop();
        }
    }
}
