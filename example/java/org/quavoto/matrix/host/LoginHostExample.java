/*
 * Runs the plug-in's account flows end to end from the host side and prints each step; it asserts
 * nothing, so it fails only when something throws. Registry holds the features in one map, keyed
 * by class name for registered ones and by plain strings such as "androidContext". loadPlugin
 * fills the registry, puts it in the static FeatureRegistryHolder and reads back the IAccount that
 * initPlugin registered. Replies arrive through callbacks posted to the main looper, so each
 * asynchronous call is followed by Reply.await, which runs that looper. One Reply is reused for
 * every observer call, and a separate one serves as the login listener.
 */
package org.quavoto.matrix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.skymobi.plugin.api.IFeatureRegistry;
import com.skymobi.plugin.api.util.FeatureRegistryHolder;
import com.tk.base.app.AppData;
import com.tk.login.OnSeriesResultListener;
import com.tk.mpchat.data.observer.AsyncDataObserver.Observer;
import com.tk.mpchat.data.observer.AsyncDataObserver.STATUS;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.container.Container;
import org.quavoto.matrix.plugin.api.IAccount;
import org.quavoto.matrix.plugin.login.LoginFacade;
import org.quavoto.matrix.plugin.login.data.AppInfo;
import org.quavoto.matrix.plugin.login.data.HttpResData;
import org.quavoto.matrix.server.AccountServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the container: loads the plug-in into the host app (example/AndroidManifest.xml) and uses
 * its account as the container's other parts would, against the stand-in account server.
 * Run: mvn -B test -Dtest=LoginHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHostExample {

    /** The container's feature registry: each feature under its name. */
    public static class Registry extends HashMap<String, Object> implements IFeatureRegistry {
        @Override
        public void registerFeature(Class<?> featureClass, Object feature) {
            // Keys by the class's full name, so queryFeature only finds a feature when given that
            // name, as loadPlugin does with IAccount.class.getName().
            put(featureClass.getName(), feature);
        }

        @Override
        public Object queryFeature(String name) {
            // Gives null for a name that was never put.
            return get(name);
        }
    }

    /** What an observer or login listener of the container was told last. */
    public static class Reply implements Observer, OnSeriesResultListener {
        /**
         * Either callback sets this to true; only await sets it back to false.
         */
        public boolean done;
        public boolean success;
        /**
         * After dataChanged this is whatever the plug-in passed, such as the response text or an
         * Integer error code like 400. After onSeriesResult it is the result string.
         */
        public Object data;
        /**
         * onSeriesResult leaves this untouched, so a Reply keeps its last observer status even
         * after a login result.
         */
        public STATUS status;

        @Override
        public void dataChanged(Object data, STATUS status) {
            this.data = data;
            this.status = status;
            done = true;
        }

        @Override
        public void onSeriesResult(boolean success, String result) {
            this.success = success;
            this.data = result;
            done = true;
        }

        /** Runs the main looper until the next reply comes, for three seconds at most. */
        public Reply await() throws InterruptedException {
            // Cleared first, so a reply left from an earlier call does not end the wait at once. A
            // reply delivered before await is called, like the immediate 404405 in
            // MyAccountImplTest, is cleared here too, and await then waits the full time.
            done = false;
            // 300 rounds of 10 ms sleep give the three seconds; the loop stops after the first
            // round in which a callback set done.
            for (int i = 0; i < 300 && !done; i++) {
                // Replies are posted to the main looper, and under Robolectric they are only
                // delivered when this runs the queued tasks.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Returns itself so a caller can chain, as in reply.await().status.
            return this;
        }

        /** The "data" of the server's reply, read as JSON. */
        public String dataField(String name) {
            // Parses twice: data holds the whole envelope text, whose "data" field is itself JSON
            // text. Works only when data is a String, so not after a reply that carried an Integer
            // error code.
            return JSON.parseObject(JSON.parseObject((String) data, HttpResData.class).getData()).getString(name);
        }
    }

    /** Hands the app to the container and the plug-in as the container does, and loads the plug-in. */
    public static IAccount loadPlugin(LoginFacade facade) {
        Application app = RuntimeEnvironment.getApplication();
        // Set before initPlugin runs, so the container's application is already in place when the
        // plug-in starts.
        Container.application = app;
        Registry registry = new Registry();
        // Put straight into the map under a plain string, not through registerFeature.
        registry.put("androidContext", app);
        // The holder is static, so each loadPlugin replaces the registry for the whole JVM.
        FeatureRegistryHolder.setFeatureRegistry(registry);
        facade.initPlugin(registry);
        // Gives null if initPlugin registered nothing under IAccount's name.
        return (IAccount) registry.queryFeature(IAccount.class.getName());
    }

    private static void print(String step, Reply reply, IAccount account) {
        // Prints "(no reply)" when await timed out. Otherwise it prints the status for an observer
        // reply, or "success=true" or "success=false" for a login listener, whose status stays
        // null.
        System.out.println(step + ": " + (!reply.done ? "(no reply)"
                : (reply.status != null ? reply.status : "success=" + reply.success) + " " + reply.data));
        print(account);
    }

    private static void print(IAccount account) {
        System.out.println("    loggedIn=" + account.isLoginSuccess() + " skyId=" + account.getSkyId()
                + " phone=" + account.getBindPhone() + " password=" + account.getPassWord()
                + " weixinId=" + account.getWinxinId());
    }

    @Test
    public void run() throws Exception {
        // Started before the plug-in sends any request, at the address in
        // Container.ACCOUNT_SERVER.
        AccountServer server = AccountServer.start();
        LoginFacade facade = new LoginFacade();
        System.out.println("plug-in version " + facade.getPluginVersion());
        IAccount account = loadPlugin(facade);
        System.out.println("account feature: " + account.getClass().getName());

        // Without a name and password, doLogin fills the app data that AppInfo returns next, as
        // AppInfoUtilsTest checks.
        account.doLogin(RuntimeEnvironment.getApplication(), 0);
        AppData appData = AppInfo.getmAppData();
        System.out.println("app data: appId=" + appData.appId + " appName=" + appData.appName
                + " appVer=" + appData.appVer + " appVersionCode=" + appData.appVersionCode
                + " dexVer=" + appData.dexVer + " appType=" + appData.appType
                + " channel=" + appData.channel + " pushid=" + appData.pushid);

        String phone = "13800138000";
        Reply reply = new Reply();
        // 5 is the expireMinute argument.
        account.getCode(reply, phone, 5);
        print("get code", reply.await(), account);
        // The arguments are read before the call, so dataField still sees the getCode reply and
        // passes on the code the server issued.
        account.phoneRegist(reply, phone, "secret1", reply.dataField("identifyingCode"));
        print("register by phone", reply.await(), account);

        // A Reply of its own, so its status stays null and print shows the success flag.
        Reply login = new Reply();
        account.addLoginListener(login);
        account.loginout();
        System.out.println("log out");
        print(account);
        // MyAccountImplTest shows that a listener added before loginout gets no reply until it is
        // removed and added again.
        account.removeLoginListener(login);
        account.addLoginListener(login);
        // With a name and password, the result goes to the login listeners, not to an observer.
        account.doLogin(RuntimeEnvironment.getApplication(), 0, phone, "secret1");
        print("log in", login.await(), account);

        // Needs a logged-in phone; the login above provides one.
        account.modifyPwd(reply, "secret1", "secret2");
        print("change password", reply.await(), account);
        account.getCode(reply, phone, 5);
        // Waited on only to get the fresh code; the next line reads it from this reply.
        reply.await();
        account.phoneModifyPwd(reply, phone, reply.dataField("identifyingCode"), "secret3");
        print("reset password by code", reply.await(), account);

        // The server creates a user the first time it sees a WeChat id and returns that same user
        // afterwards.
        account.weiChatRegist(reply, "wx-example-1");
        print("register by WeChat", reply.await(), account);
        // Stopping frees the port for any later server in the same JVM.
        server.stop();
    }
}
