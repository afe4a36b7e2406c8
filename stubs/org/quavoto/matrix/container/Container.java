package org.quavoto.matrix.container;

import android.app.Application;

/**
 * Stand-in for the container that loads the plug-in: its application and the account server's
 * URLs, built from the system property "account.server" (default http://localhost:8642).
 */
public class Container {
    public static final String ACCOUNT_SERVER = System.getProperty("account.server", "http://localhost:8642");

    public static final String ACCOUNT_GETCODE_URL = ACCOUNT_SERVER + "/account/getCode";
    public static final String ACCOUNT_PHONE_REG_URL = ACCOUNT_SERVER + "/account/phoneRegist";
    public static final String ACCOUNT_WEICHAT_REG_URL = ACCOUNT_SERVER + "/account/weiChatRegist";
    public static final String ACCOUNT_PHONE_MODY_PSW_URL = ACCOUNT_SERVER + "/account/phoneModifyPwd";
    public static final String ACCOUNT_UPDATE_PSW_URL = ACCOUNT_SERVER + "/account/updatePwd";
    public static final String ACCOUNT_LOGIN_URL = ACCOUNT_SERVER + "/account/login";

    public static Application application;
}
