package com.ga.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.config.GAConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAGlobalConfigTest {
    private GAGlobalConfig global;

    @Before
    public void setUp() throws Exception {
        GATestSupport.reset();
        global = GAGlobalConfig.getInstance();
    }

    private void serverConfig(String json) throws Exception {
        GAConfig config = new GAConfig();
        config.fromJson(new JSONObject(json));
        global.setConfig(config);
    }

    @Test
    public void sandboxSwitchTakesTheSandboxAppKeyAndUrls() {
        assertEquals("1001", global.getAppID());
        global.isSandBox(true);
        assertTrue(global.getIsSandBox());
        assertEquals("1002", global.getAppID());
        assertEquals("local-sandbox-key", global.getAppKey());
        assertEquals("http://127.0.0.1:18080", global.getBaseUrl());
        // switching back only clears the flag (ga.sandbox=0); the values already taken stay
        global.isSandBox(false);
        assertFalse(global.getIsSandBox());
        assertEquals("1002", global.getAppID());
    }

    @Test
    public void defaultsWithoutServerConfig() {
        assertFalse(global.isLoginOpen());
        assertFalse(global.isPayOpen());
        assertTrue(global.isShowFloatingView());
        assertEquals(Integer.valueOf(15), global.getAccountRemoveBufferDays());
        assertEquals(Integer.valueOf(0), global.getPrivacyProtocolVersion());
        assertTrue(global.getLoginTips().isEmpty());
        assertFalse(global.isOrientationLandscape());
    }

    @Test
    public void loginAndSocialTypesFollowTheServerConfig() throws Exception {
        serverConfig("{\"loginState\":1,\"emailLoginState\":0,\"socialLoginState\":0,\"socialLoginTypes\":[\"3\"]}");
        assertFalse("email and social both off", global.isLoginOpen());
        assertFalse(global.isGoogleLoginOpen());

        serverConfig("{\"loginState\":1,\"socialLoginState\":1,\"socialLoginTypes\":[\"1\",\"3\",\"5\"]}");
        assertTrue(global.isLoginOpen());
        assertTrue(global.isGoogleLoginOpen());
        assertTrue(global.isVisitorLoginOpen());
        assertFalse(global.isFacebookLoginOpen());
        assertFalse("Apple also needs ga.apple.login.open=1", global.isAppleLoginOpen());
        assertTrue(global.hasSocialLoginWithoutVisitor());
    }
}
