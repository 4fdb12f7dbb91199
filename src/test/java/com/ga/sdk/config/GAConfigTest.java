package com.ga.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAConfigTest {

    @Test
    public void parsesTheInitDataByGetterNames() throws Exception {
        GAConfig config = new GAConfig();
        config.fromJson(new JSONObject("{\"loginState\":1,\"socialLoginTypes\":[1,\"3\"],\"userProtocolVersion\":2,"
                + "\"loginTips\":{\"default\":\"hi\"},\"version\":{\"forceUpdate\":true,\"url\":\"http://x\"}}"));
        assertEquals(1, config.getLoginState());
        assertArrayEquals(new String[]{"1", "3"}, config.getSocialLoginTypes());
        assertEquals(Integer.valueOf(2), config.getUserProtocolVersion());
        assertEquals("hi", config.getLoginTips().getString("default"));
        assertTrue(config.getVersion().isForceUpdate());
        assertEquals("http://x", config.getVersion().getUrl());
        // absent: flags off, protocol version 0, no buffer days, no update
        assertEquals(0, config.getPayState());
        assertEquals(Integer.valueOf(0), config.getPrivacyProtocolVersion());
        assertNull(config.getAccountRemoveBufferDays());
        assertEquals("", config.getGoogleWebClientId());
        new GAConfig().fromJson(new JSONObject("{\"version\":null}"));
    }

    @Test(expected = JSONException.class)
    public void badBufferDaysFailsTheParse() throws Exception {
        new GAConfig().fromJson(new JSONObject("{\"accountRemoveBufferDays\":\"soon\"}"));
    }
}
