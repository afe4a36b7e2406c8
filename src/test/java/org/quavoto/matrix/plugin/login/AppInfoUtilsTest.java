/*
 * Checks that the plug-in, once loaded and given doLogin without a name, leaves AppInfo holding
 * the host app's data. Each field is compared with a fixed expected value.
 */
package org.quavoto.matrix.plugin.login;

import static org.junit.Assert.assertEquals;

import com.tk.base.app.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.host.LoginHostExample;
import org.quavoto.matrix.plugin.login.data.AppInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {
    /** The host app (example/AndroidManifest.xml and assets) gives the input. */
    @Test
    public void doLoginKeepsTheHostAppData() {
        // doLogin without a name and password is the call that fills the app data. loadPlugin sets
        // Container.application and the registry first.
        LoginHostExample.loadPlugin(new LoginFacade()).doLogin(RuntimeEnvironment.getApplication(), 0);
        AppData appData = AppInfo.getmAppData();
        assertEquals("4096", appData.appId);
        assertEquals("Login Host", appData.appName);
        assertEquals(12, appData.dexVer);
        assertEquals(3, appData.appType);
        // appVer is the string "1234", and appVersionCode is the same number as an int.
        assertEquals("1234", appData.appVer);
        assertEquals(1234, appData.appVersionCode);
        assertEquals("2051_host", appData.channel);
        assertEquals("12345", appData.pushid);
    }
}
