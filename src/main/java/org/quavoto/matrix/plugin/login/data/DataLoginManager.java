/*
 * Stores login state and account details in a private SharedPreferences file, reached through one
 * lazily created shared instance. Each getter reads one key and returns a default (0, an empty
 * string or false) when the key was never written. Each setter writes its key and commits
 * synchronously, so the value is on disk before the call returns.
 */
package org.quavoto.matrix.plugin.login.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.quavoto.matrix.container.Container;

public class DataLoginManager {

    private static volatile DataLoginManager instance = null;
    private SharedPreferences sp = null;

    /**
     * Uses double-checked locking. The volatile field, together with building and initializing a
     * local before publishing it, means no thread sees an instance whose sp is still null.
     */
    public static DataLoginManager instance() {
        if (instance == null) {
            synchronized (DataLoginManager.class) {
                if (instance == null) {
                    DataLoginManager manager = new DataLoginManager();
                    manager.init();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void init() {
        // Container.application must be set before the first instance() call; otherwise this
        // throws and no instance is stored.
        sp = Container.application.getSharedPreferences("_filename_login_", Context.MODE_PRIVATE);
    }

    public long getSkyId() {
        return sp.getLong("_key_login_skyid_", 0);
    }

    public void setSkyId(long skyId) {
        // commit() blocks on disk I/O, and its boolean success result is ignored here and in every
        // other setter.
        sp.edit().putLong("_key_login_skyid_", skyId).commit();
    }

    public String getSession() {
        return sp.getString("_key_login_session_", "");
    }

    public void setSession(String session) {
        sp.edit().putString("_key_login_session_", session).commit();
    }

    public String getPhone() {
        return sp.getString("_key_login_phone_", "");
    }

    public void setPhone(String phone) {
        sp.edit().putString("_key_login_phone_", phone).commit();
    }

    public String getQqName() {
        return sp.getString("_key_login_qqname_", "");
    }

    public void setQqName(String qqName) {
        sp.edit().putString("_key_login_qqname_", qqName).commit();
    }

    public boolean getIsLogin() {
        return sp.getBoolean("_key_login_islogin_", false);
    }

    public void setIsLogin(boolean isLogin) {
        sp.edit().putBoolean("_key_login_islogin_", isLogin).commit();
    }

    public String getPassword() {
        return sp.getString("_key_login_password_", "");
    }

    public void setPassword(String pwd) {
        sp.edit().putString("_key_login_password_", pwd).commit();
    }

    public String getWeixinId() {
        return sp.getString("_key_login_weixinId_", "");
    }

    public void setWeixinId(String weixinId) {
        sp.edit().putString("_key_login_weixinId_", weixinId).commit();
    }
}
