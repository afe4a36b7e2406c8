package org.quavoto.matrix.plugin.api;

import android.app.Activity;
import android.content.Context;

import com.tk.base.app.AppData;
import com.tk.login.AccountInfo;
import com.tk.login.ModifyUserInfo;
import com.tk.login.OnSeriesResultListener;
import com.tk.login.Permission;
import com.tk.login.RankInfo;
import com.tk.mpchat.data.observer.AsyncDataObserver.Observer;

/**
 * Stand-in for the container's plug-in API: the account feature that this plug-in offers.
 */
public interface IAccount {
    int getLebi();

    int getScore();

    String getSession();

    boolean isLoginSuccess();

    long getSkyId();

    AccountInfo getAccountInfo();

    String getBindPhone();

    String getBindQQNickName();

    String getPassWord();

    String getWinxinId();

    int getLoginType();

    String getBindEmail();

    RankInfo getRankInfo();

    Permission getPermission();

    void updateBalance(Observer queryObserver, boolean isUseCache);

    void updatePermission(Observer queryObserver, boolean isUseCache);

    void removeBalanceObserver(Observer observer);

    void removePermissionObserver(Observer observer);

    void updateSession(Observer queryObserver, boolean isUseCache);

    void removeSessionObserver(Observer observer);

    void doLogin(Context ctx, int events);

    void doRegister(Activity act, int events);

    void doLogin(Context ctx, int events, String name, String password);

    void addLoginListener(OnSeriesResultListener listener);

    void removeLoginListener(OnSeriesResultListener listener);

    void phoneRegist(Observer observer, String phoneNumber, String password, String validateCode);

    void removePhoneRegistObserver(Observer observer);

    void weiChatRegist(Observer observer, String weiID);

    void removeweiChatRegistObserver(Observer observer);

    void phoneModifyPwd(Observer observer, String phoneNumber, String validateCode, String newPassword);

    void removePhoneModifyPwdObserver(Observer observer);

    void updateRank(Observer queryObserver, boolean isUseCache);

    void removeRankObserver(Observer observer);

    void updateScore(Observer queryObserver, boolean isUseCache);

    void removeScoreObserver(Observer observer);

    void getCode(Observer observer, String phoneNumber, int expireMinute);

    void removeGetCodeObserver(Observer observer);

    void addAccountObserver(Observer observer);

    void removeAccountObserver(Observer observer);

    void modifyPwd(Observer observer, String oldPassword, String newPassword);

    void removeModifyPwdObserver(Observer observer);

    void loginout();

    void initAppData(AppData appData);

    void modifyUserInfo(ModifyUserInfo info);

    void modifyDefaultHead(String headName);

    void modifyHead();

    void bindPhone(Observer observer, String phoneNumber, String validateCode, String password);

    void removeBindPhoneObserver(Observer observer);

    void bindQQ(Observer observer, String qqId, String qqName);

    void removeBindQQObserver(Observer observer);
}
