/*
 * setLanguage called through GAPlatform changes the default Locale, the application's resource
 * configuration and the language the SDK reports. The finally block resets to en-US, because
 * Locale.getDefault is process-wide and would otherwise leak into other tests.
 */
package com.ga.sdk.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ga.sdk.GAPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    @Test
    public void setLanguageSwitchesLocaleAndTheRequestLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("en-US", ResourceUtils.getCurrLanguage());
        try {
            // Given in underscore form; getCurrLanguage reports it as given, while
            // getSystemLanguageType reports the hyphenated "zh-TW".
            GAPlatform.getInstance().setLanguage(app, "zh_TW");
            assertEquals(new Locale("zh", "TW"), Locale.getDefault());
            assertEquals(new Locale("zh", "TW"), app.getResources().getConfiguration().getLocales().get(0));
            assertEquals("zh_TW", ResourceUtils.getCurrLanguage());
            assertEquals("zh-TW", LanguageUtils.getSystemLanguageType(app));
        } finally {
            LanguageUtils.setLanguage(app, "en-US");
        }
    }
}
