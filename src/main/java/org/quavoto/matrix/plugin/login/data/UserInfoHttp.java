/*
 * A plain mutable bean for one user's account record, with a getter and a setter per field and no
 * checks. Its skyId, phone, password and weixinId match keys in the user JSON that AccountServer
 * returns. That JSON calls the session guuId, which no property here matches.
 */
package org.quavoto.matrix.plugin.login.data;

public class UserInfoHttp {
    /**
     * Fields keep Java defaults until set: 0 for skyId, null for the strings and false for
     * loginSuccess.
     */
    private long skyId;
    private String sessionId;
    private String phone;
    private String qqName;
    private String password;
    private String weixinId;
    private boolean loginSuccess;

    public long getSkyId() {
        return skyId;
    }

    public void setSkyId(long skyId) {
        this.skyId = skyId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }
}
