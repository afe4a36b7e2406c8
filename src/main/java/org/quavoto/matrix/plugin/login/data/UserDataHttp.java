/*
 * Plain mutable holder for one user's account fields, with a getter and a setter per field and no
 * validation or copying.
 */
package org.quavoto.matrix.plugin.login.data;

public class UserDataHttp {
    /**
     * Until their setters are called, the long fields read 0 and the String fields read null,
     * whereas DataLoginManager getters fall back to 0 or an empty string.
     */
    private long skyId;
    private long createTime;
    private String guuId;
    /**
     * Stored as a long, so any leading zeros in a code are lost; for example, 0042 is kept as 42.
     */
    private long identifyingCode;
    private String phone;
    private String password;
    private String qq;
    private String weixinId;

    public long getSkyId() {
        return skyId;
    }

    public void setSkyId(long skyId) {
        this.skyId = skyId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGuuId() {
        return guuId;
    }

    public void setGuuId(String guuId) {
        this.guuId = guuId;
    }

    public long getIdentifyingCode() {
        return identifyingCode;
    }

    public void setIdentifyingCode(long identifyingCode) {
        this.identifyingCode = identifyingCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }
}
