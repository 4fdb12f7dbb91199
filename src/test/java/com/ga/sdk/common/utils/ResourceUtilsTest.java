package com.ga.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void resourcesByNameAndTipsByNameOrText() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotEquals(0, ResourceUtils.getResourceID(app, "R.layout.playfun_layout_email_login"));
        assertEquals(0, ResourceUtils.getResourceID(app, "R.layout.no_such_layout"));
        assertEquals("", ResourceUtils.getString(app, "R.string.playfun_pay_channel_google_none"));

        ResourceUtils.showTip(app, "R.string.playfun_login_closed");
        assertEquals(app.getString(ResourceUtils.getResourceID(app, "R.string.playfun_login_closed")), ShadowToast.getTextOfLatestToast());
        ResourceUtils.showTip(app, "wrong email or password");
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
    }
}
