/*
 * Runs under Robolectric with the test application and checks that Configuration reads the app's
 * configuration XML: a zero result code, game code "ema" and at least one service entry.
 */
package net.zalvovan.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's settings come from res/xml/configuration.xml: every required entry is there. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void readsTheAppsConfigurationXml() {
        Configuration configuration = new Configuration();

        // The checks below assume the file was read, so this zero code must hold before they mean
        // anything.
        assertEquals(0, configuration.initialize(RuntimeEnvironment.getApplication()));
        assertEquals("ema", configuration.getGameCode());
        assertFalse(configuration.getService().isEmpty());
    }
}
