/*
 * Holds the reply envelope: an error code (AccountServer sends 200 on success), a message, and
 * data as JSON text that callers parse a second time.
 */
package org.quavoto.matrix.plugin.login.data;

public class HttpResData {
    private int errorCode;
    private String errorMessage;
    private String data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
