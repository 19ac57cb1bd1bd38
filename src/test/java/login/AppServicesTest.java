/*
 * Checks that AppServices.setDebugMode switches Logger.verbose on and off even while no
 * AppServices instance exists.
 */
package login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.securestore.Logger;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Test
    public void debugModeIsSwitchedBeforeTheModuleIsBuilt() {
        // the user module is not built yet
        AppServices.instance = null;

        // The switch must still reach the logger when no instance exists.
        AppServices.setDebugMode(true);
        assertTrue(Logger.verbose);
        AppServices.setDebugMode(false);
        assertFalse(Logger.verbose);
    }
}
