package org.quavoto.matrix.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.host.LoginHostExample;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFacadeTest {
    @Test
    public void initPluginRegistersTheAccount() {
        LoginFacade facade = new LoginFacade();
        assertEquals(1, facade.getPluginVersion());
        // No features are declared, yet initPlugin still registers the account under IAccount.
        assertNull(facade.getPluginFeatures());
        assertTrue(LoginHostExample.loadPlugin(facade) instanceof MyAccountImpl);
    }
}
