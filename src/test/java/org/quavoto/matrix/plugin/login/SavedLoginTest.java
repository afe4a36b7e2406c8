/*
 * Checks that a login saved through DataLoginManager is restored when the plug-in is loaded. The
 * values are read straight after loadPlugin, with no looper idled and no server running, so they
 * come from the saved data, not from a request.
 */
package org.quavoto.matrix.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.container.Container;
import org.quavoto.matrix.host.LoginHostExample;
import org.quavoto.matrix.plugin.api.IAccount;
import org.quavoto.matrix.plugin.login.data.DataLoginManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in a JVM of its own, as a plug-in started afresh. */
@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {
    @Test
    public void freshPluginRestoresTheSavedLogin() {
        // Set here as well as in loadPlugin, because DataLoginManager is used before loadPlugin
        // runs.
        Container.application = RuntimeEnvironment.getApplication();
        DataLoginManager saved = DataLoginManager.instance();
        // Distinct values for each field, so a field restored into the wrong getter fails its
        // assertion.
        saved.setSkyId(100042);
        saved.setSession("guu-42");
        saved.setPhone("13900000042");
        saved.setPassword("pw42");
        saved.setIsLogin(true);

        IAccount account = LoginHostExample.loadPlugin(new LoginFacade());
        assertTrue(account.isLoginSuccess());
        assertEquals(100042, account.getSkyId());
        assertEquals("guu-42", account.getSession());
        assertEquals("13900000042", account.getBindPhone());
        assertEquals("pw42", account.getPassWord());
    }
}
