/*
 * Tests how LoginAccountUtil routes a request's reply to the listener registered under the
 * request's response id. Each test runs a PostRunnable on the test thread, then idles the main
 * looper so the reply posted there is delivered. No server is started here, so every request
 * fails, and a failure still counts as a reply. Together the tests show that one listener is kept
 * per id and the latest registration wins. They also show that unregistering calls removeListener,
 * and that a listener may unregister itself inside its callback while other ids keep working.
 */
package org.quavoto.matrix.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavoto.matrix.container.Container;
import org.quavoto.matrix.plugin.login.data.ILoginResponse;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAccountUtilTest {
    /**
     * Counts the replies and notes removal; it ignores the id and the message.
     */
    private static class Recorder implements ILoginResponse {
        int replies;
        boolean removed;

        @Override
        public void onHttpClient(HTTP_ID id, String message) {
            replies++;
        }

        @Override
        public void removeListener() {
            removed = true;
        }
    }

    private final LoginAccountUtil util = new LoginAccountUtil();

    /** A request with this id, answered (no server runs here: a failure) on the main looper. */
    private void post(long id) {
        // PostRunnable is an inner class, so it is created on this util. Calling run() directly
        // sends the request on the test thread instead of starting a thread.
        util.new PostRunnable(Container.ACCOUNT_LOGIN_URL, null, id).run();
        // Without this idle the posted reply is never delivered, and replies would stay 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyReachesOnlyTheLatestListenerOfItsId() {
        Recorder older = new Recorder();
        Recorder newer = new Recorder();
        Recorder other = new Recorder();
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE, older);
        // Registers a second listener under the same id, which replaces the first, so older gets
        // no reply.
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE, newer);
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST, other);
        post(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
        assertEquals(0, older.replies);
        assertEquals(1, newer.replies);
        assertEquals(0, other.replies);
    }

    @Test
    public void unregisterRemovesTheListener() {
        Recorder recorder = new Recorder();
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE, recorder);
        util.unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
        assertTrue(recorder.removed);
        post(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
        assertEquals(0, recorder.replies);
    }

    @Test
    public void aListenerMayUnregisterItselfDuringItsReply() {
        Recorder login = new Recorder();
        Recorder code = new Recorder() {
            @Override
            public void onHttpClient(HTTP_ID id, String message) {
                super.onHttpClient(id, message);
                // Unregisters during its own reply. The LOGIN post below then checks that delivery
                // still works for the other id.
                util.unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
            }
        };
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_LOGIN, login);
        util.registerResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE, code);
        post(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
        assertEquals(1, code.replies);
        assertTrue(code.removed);
        post(LoginAccountUtil.RESPONSE_F_ID_LOGIN);
        assertEquals(1, login.replies);
    }
}
