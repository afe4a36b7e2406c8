/*
 * Drives the IAccount returned by loadPlugin against a fresh AccountServer in each test. setUp
 * logs out so no login saved by an earlier test carries over. Observer calls report success as
 * STATUS.FINISH with the response text, and failure as STATUS.GETTING with an Integer code. That
 * code is either the server's errorCode or a plug-in code such as 404404 when the server is
 * unreachable. One Reply serves every observer call, and each await clears its done flag first.
 * Helpers issue a code, register, or log in; a code is read from its own reply before the next
 * call.
 */
package org.quavoto.matrix.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tk.mpchat.data.observer.AsyncDataObserver.STATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.host.LoginHostExample;
import org.quavoto.matrix.host.LoginHostExample.Reply;
import org.quavoto.matrix.plugin.api.IAccount;
import org.quavoto.matrix.plugin.login.data.DataLoginManager;
import org.quavoto.matrix.server.AccountServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs through the IAccount that the container gets, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountImplTest {
    /**
     * The same phone works in every test only because each test starts a new server with no users;
     * registering it twice on one server gives 409.
     */
    private static final String PHONE = "13800138000";

    /**
     * Its data and status carry over until the next reply, so assertions read them right after
     * await.
     */
    private final Reply reply = new Reply();
    private AccountServer server;
    private IAccount account;

    @Before
    public void setUp() throws Exception {
        // tearDown stops it, so the next test can bind the same port.
        server = AccountServer.start();
        account = LoginHostExample.loadPlugin(new LoginFacade());
        // Clears the login state and the saved user that an earlier test may have left, as the
        // loginout test below checks.
        account.loginout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The server removes a code once it is used, so each registration or reset needs a fresh call.
     */
    private String code() throws InterruptedException {
        account.getCode(reply, PHONE, 5);
        return reply.await().dataField("identifyingCode");
    }

    private void register(String password) throws InterruptedException {
        account.phoneRegist(reply, PHONE, password, code());
        reply.await();
    }

    private Reply login(String password) throws InterruptedException {
        // A new Reply per login keeps its status null. Earlier listeners stay registered and are
        // told as well.
        Reply login = new Reply();
        account.addLoginListener(login);
        account.doLogin(RuntimeEnvironment.getApplication(), 0, PHONE, password);
        return login.await();
    }

    @Test
    public void getCodeAnswersTheIssuedCode() throws Exception {
        account.getCode(reply, PHONE, 5);
        assertEquals(STATUS.FINISH, reply.await().status);
        assertEquals(PHONE, reply.dataField("phone"));

        account.getCode(reply, "", 5);
        // An empty phone gets the server's 400 as the data, with GETTING marking the failure.
        assertEquals(400, reply.await().data);
        assertEquals(STATUS.GETTING, reply.status);

        server.stop();
        account.getCode(reply, PHONE, 5);
        // Once the server is stopped, the connection fails and the plug-in reports 404404 itself.
        assertEquals(404404, reply.await().data);
        assertEquals(STATUS.GETTING, reply.status);
    }

    @Test
    public void phoneRegistLogsInAndSaves() throws Exception {
        // This server has issued no code for PHONE, so any code fails with 401 and the account
        // stays logged out.
        account.phoneRegist(reply, PHONE, "pw1", "000000");
        assertEquals(401, reply.await().data);
        assertEquals(STATUS.GETTING, reply.status);
        assertFalse(account.isLoginSuccess());

        account.phoneRegist(reply, PHONE, "pw1", code());
        assertEquals(STATUS.FINISH, reply.await().status);
        assertTrue(account.isLoginSuccess());
        assertEquals(Long.parseLong(reply.dataField("skyId")), account.getSkyId());
        // The server's guuId becomes the session.
        assertEquals(reply.dataField("guuId"), account.getSession());
        assertEquals(PHONE, account.getBindPhone());
        assertEquals("pw1", account.getPassWord());
        // The login is saved here as well; SavedLoginTest shows a freshly loaded plug-in restoring
        // it.
        DataLoginManager saved = DataLoginManager.instance();
        assertTrue(saved.getIsLogin());
        assertEquals(account.getSkyId(), saved.getSkyId());
        assertEquals(account.getSession(), saved.getSession());
        assertEquals("pw1", saved.getPassword());
    }

    @Test
    public void weiChatRegistLogsInAndSaves() throws Exception {
        // No verification code is needed; a new WeChat id gets a new user on first use.
        account.weiChatRegist(reply, "wx-1");
        assertEquals(STATUS.FINISH, reply.await().status);
        assertTrue(account.isLoginSuccess());
        assertEquals("wx-1", account.getWinxinId());
        assertEquals(reply.dataField("guuId"), account.getSession());
        assertEquals("wx-1", DataLoginManager.instance().getWeixinId());
        assertTrue(DataLoginManager.instance().getIsLogin());
    }

    @Test
    public void doLoginTellsTheLoginListener() throws Exception {
        register("pw1");
        account.loginout();
        Reply login = login("wrong");
        assertFalse(login.success);
        // A failed login passes the server's errorMessage as the result, with success false.
        assertEquals("wrong phone or password", login.data);

        login = login("pw1");
        assertTrue(login.success);
        assertTrue(account.isLoginSuccess());
        assertEquals(login.dataField("guuId"), account.getSession());
        assertEquals(account.getSession(), DataLoginManager.instance().getSession());
        assertTrue(DataLoginManager.instance().getIsLogin());

        server.stop();
        login = login("pw1");
        assertFalse(login.success);
        // Without a server, the result is "network err" instead of a server message.
        assertEquals("network err", login.data);
    }

    @Test
    public void removingOneLoginListenerKeepsTheOther() throws Exception {
        Reply kept = new Reply();
        Reply removed = new Reply();
        account.addLoginListener(kept);
        account.addLoginListener(removed);
        account.removeLoginListener(removed);
        // PHONE is not registered on this server, so the login fails with 401; any reply still
        // sets done on kept.
        account.doLogin(RuntimeEnvironment.getApplication(), 0, PHONE, "pw1");
        assertTrue(kept.await().done);
        assertFalse(removed.done);
    }

    @Test
    public void phoneModifyPwdSetsTheNewPassword() throws Exception {
        register("pw1");
        // code() runs before phoneModifyPwd is called, so the shared reply holds the code reply
        // until then.
        account.phoneModifyPwd(reply, PHONE, code(), "pw2");
        assertEquals(STATUS.FINISH, reply.await().status);
        assertEquals("pw2", account.getPassWord());
        account.loginout();
        assertTrue(login("pw2").success);
    }

    @Test
    public void modifyPwdNeedsTheLoggedInPhone() throws Exception {
        account.modifyPwd(reply, "pw1", "pw2");
        // Read before await: with no logged-in phone, the reply comes at once with 404405. await
        // then clears it and, with no request sent, times out.
        assertEquals(404405, reply.data);
        assertEquals(STATUS.GETTING, reply.status);
        assertFalse("no request is sent", reply.await().done);

        register("pw1");
        account.modifyPwd(reply, "pw1", "pw2");
        assertEquals(STATUS.FINISH, reply.await().status);
        assertEquals("pw2", account.getPassWord());
    }

    @Test
    public void loginoutClearsTheUserAndDropsReplyListeners() throws Exception {
        Reply login = new Reply();
        account.addLoginListener(login);
        register("pw1");
        account.loginout();
        assertFalse(account.isLoginSuccess());
        assertEquals(0, account.getSkyId());
        // After logout the phone is the empty string, not null, both here and in the saved data.
        assertEquals("", account.getBindPhone());
        assertFalse(DataLoginManager.instance().getIsLogin());
        assertEquals("", DataLoginManager.instance().getPhone());

        account.doLogin(RuntimeEnvironment.getApplication(), 0, PHONE, "pw1");
        // A listener added before loginout gets nothing, even though the server answers.
        assertFalse(login.await().done);
        account.removeLoginListener(login);
        account.addLoginListener(login);
        // Removed and added again, it is told once more.
        account.doLogin(RuntimeEnvironment.getApplication(), 0, PHONE, "pw1");
        assertTrue(login.await().success);
    }
}
