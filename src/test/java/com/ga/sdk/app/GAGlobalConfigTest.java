/*
 * Server configs are parsed with GAConfig.fromJson and installed with setConfig. The test then
 * reads the login switches that GAGlobalConfig derives from them.
 */
package com.ga.sdk.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.config.GAConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAGlobalConfigTest extends GATestSupport {

    /**
     * Parses into a new GAConfig on each call, so no field set by an earlier call's JSON is
     * carried into the next one.
     */
    private static void serverConfig(String json) throws Exception {
        GAConfig config = new GAConfig();
        config.fromJson(new JSONObject(json));
        GAGlobalConfig.getInstance().setConfig(config);
    }

    @Test
    public void loginAndSocialTypesFollowTheServerConfig() throws Exception {
        GAGlobalConfig global = GAGlobalConfig.getInstance();
        // loginState 1 alone does not open login while email and social login are both 0. Type "3"
        // is listed, but Google stays closed because social login is off.
        serverConfig("{\"loginState\":1,\"emailLoginState\":0,\"socialLoginState\":0,\"socialLoginTypes\":[\"3\"]}");
        assertFalse("email and social both off", global.isLoginOpen());
        assertFalse(global.isGoogleLoginOpen());

        // With social login on and types 1, 3 and 5 listed, Facebook (key 4 in GAApplicationTest)
        // stays closed because 4 is absent.
        serverConfig("{\"loginState\":1,\"socialLoginState\":1,\"socialLoginTypes\":[\"1\",\"3\",\"5\"]}");
        assertTrue(global.isLoginOpen());
        assertTrue(global.isGoogleLoginOpen());
        assertTrue(global.isVisitorLoginOpen());
        assertFalse(global.isFacebookLoginOpen());
        assertFalse("Apple also needs ga.apple.login.open=1", global.isAppleLoginOpen());
        // True because a type other than the visitor one is open.
        assertTrue(global.hasSocialLoginWithoutVisitor());
    }
}
