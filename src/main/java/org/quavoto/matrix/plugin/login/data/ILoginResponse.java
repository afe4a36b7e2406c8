/*
 * Callback that receives an HTTP outcome code and message, plus a removeListener hook.
 */
package org.quavoto.matrix.plugin.login.data;

public interface ILoginResponse {
    enum HTTP_ID {
        SUCCESS, FAIL, CANCLE;
    }

    void onHttpClient(HTTP_ID id, String message);

    void removeListener();
}
