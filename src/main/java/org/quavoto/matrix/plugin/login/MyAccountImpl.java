/*
 * Implements the account interface around one static cached user record. The record is loaded
 * lazily from DataLoginManager, or created empty when nothing stored passes the validity check.
 * Login, registration, code and password requests go through one shared LoginAccountUtil. Before
 * each request, a MyPostResponse is registered under the same response id. That handler later
 * updates the cache, saves it, and reports to the per-request Observer or to the static login
 * listener list. Many interface methods are stubs that do nothing or return fixed values.
 */
package org.quavoto.matrix.plugin.login;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.skymobi.plugin.api.util.FeatureRegistryHolder;
import com.tk.base.app.AppData;
import com.tk.login.AccountInfo;
import com.tk.login.ModifyUserInfo;
import com.tk.login.OnSeriesResultListener;
import com.tk.login.Permission;
import com.tk.login.RankInfo;
import com.tk.mpchat.data.observer.AsyncDataObserver.Observer;
import com.tk.mpchat.data.observer.AsyncDataObserver.STATUS;
import com.tk.pay.sdk.http.ApplicationNetworkUtils;

import java.util.ArrayList;

import org.quavoto.matrix.plugin.api.IAccount;
import org.quavoto.matrix.plugin.login.data.AppInfo;
import org.quavoto.matrix.plugin.login.data.DataLoginManager;
import org.quavoto.matrix.plugin.login.data.HttpResData;
import org.quavoto.matrix.plugin.login.data.ILoginResponse;
import org.quavoto.matrix.plugin.login.data.UserDataHttp;
import org.quavoto.matrix.plugin.login.data.UserInfoHttp;

public class MyAccountImpl implements IAccount {
	
	/**
	 * Reason string given to login listeners when the reply cannot be parsed, the request did not
	 * succeed, or the user data is missing.
	 */
	private static final String NETWORK_ERR = "network err";

	private static final String TAG = "MyAccountImpl ";
	
	/********登录状态 start*************/
	public static final int MSG_LOGIN_SUCCESS = 1;
	public static final int MSG_LOGIN_FAILED = 2;
	public static final int MSG_LOGIN_ING = 3;
	public static final int MSG_LOGIN_OFF_LINE = 5;
	/**
	 * Only this errorCode in an HttpResData counts as success; any other code is passed on to the
	 * observer or the listeners.
	 */
	private static final int NET_DATA_OK = 200;
	/********登录状态 end*************/
	
	/**本地缓存用户数据**/
	private static UserInfoHttp mUserInfoHttp = null;
	/**
	 * mUserInfoHttp must be assigned before clearUserData runs, because clearUserData calls back
	 * into this method; assigning it first ends that recursion at the null check.
	 */
	private static UserInfoHttp getmUserInfoHttp() {
		if(mUserInfoHttp == null) {
			UserInfoHttp data = getSaveDataFromFile();
			if(data != null) {
				mUserInfoHttp = data;
			} else {
				mUserInfoHttp = new UserInfoHttp();
				clearUserData();
			}
		}
		return mUserInfoHttp;
	}
	
	/**网络登录等通知监听对列**/
	private static ArrayList<OnSeriesResultListener> mListeners = new ArrayList<OnSeriesResultListener>();

	/**网络登录请求类**/
	private static LoginAccountUtil mLoginAccountUtil = null;
	
	/**
	 * Takes the Android context from the feature registry under the key "androidContext". It then
	 * does the same network setup and cache load as the other constructor.
	 */
	public MyAccountImpl() {
		Context context = (Context) FeatureRegistryHolder.getFeatureRegisry().queryFeature("androidContext");
		ApplicationNetworkUtils.init(context);
		initUserData();
	}
	
	public MyAccountImpl(Context context) {
		ApplicationNetworkUtils.init(context);
		initUserData();
	}
	
	private static void initUserData() {
		getmUserInfoHttp();
	}
	
	/**
	 * Resets the in-memory record only, to empty strings, skyId 0 and a false flag, which
	 * isLoginSuccess reads as logged out. Nothing is persisted until saveTolocationFile runs.
	 */
	private static void clearUserData() {
		BaseLogLogin.LOGD("--------------------clearUserData");
		getmUserInfoHttp().setPhone("");
		getmUserInfoHttp().setQqName("");
		getmUserInfoHttp().setSessionId("");
		getmUserInfoHttp().setSkyId(0);
		getmUserInfoHttp().setLoginSuccess(false);
		getmUserInfoHttp().setPassword("");
		getmUserInfoHttp().setWeixinId("");
	}
	
	/**
	 * Builds AppData from the context and stores it through AppInfo. Both doLogin overloads call
	 * this before anything else.
	 */
	private void init(Context ctx) {
		initAppData(AppInfoUtils.createAppData(ctx));
	}
	
	/**
	 * The util is held in a static field, so every instance shares it and the response handlers
	 * registered on it.
	 */
	private LoginAccountUtil getLoginAccountUtil() {
		if(mLoginAccountUtil == null) {
			mLoginAccountUtil = new LoginAccountUtil();
		}
		return mLoginAccountUtil;
	}
	
	@Override
	public int getLebi() {
		return 0;
	}

	@Override
	public int getScore() {
		return 0;
	}

	@Override
	public String getSession() {
		return getmUserInfoHttp().getSessionId();
	}

	/**
	 * Each check must pass before the stored flag is consulted: a non-empty session, a non-zero
	 * skyId, and either a phone and a password or a WeChat id. Example: session "s", skyId 5,
	 * empty phone, weixinId "w" passes the checks, so the stored flag is returned.
	 */
	@Override
	public boolean isLoginSuccess() {
		if(getSession() == null || "".equals(getSession())) {
			return false;
		}
		if(getSkyId() == 0) {
			return false;
		}
		if(!((getBindPhone() != null && !"".equals(getBindPhone()) &&
				getPassWord() != null && !"".equals(getPassWord())) ||
				(getWinxinId() != null && !"".equals(getWinxinId())))) {
			return false;
		}
		return getmUserInfoHttp().isLoginSuccess();
	}

	@Override
	public long getSkyId() {
		return getmUserInfoHttp().getSkyId();
	}

	@Override
	public AccountInfo getAccountInfo() {
		return null;
	}

	@Override
	public String getBindPhone() {
		return getmUserInfoHttp().getPhone();
	}

	@Override
	public String getBindQQNickName() {
		return getmUserInfoHttp().getQqName();
	}

	@Override
	public String getPassWord() {
		return getmUserInfoHttp().getPassword();
	}
	
	@Override
	public String getWinxinId() {
		return getmUserInfoHttp().getWeixinId();
	}

	@Override
	public int getLoginType() {
		return 0;
	}

	@Override
	public String getBindEmail() {
		return null;
	}

	@Override
	public RankInfo getRankInfo() {
		return null;
	}

	@Override
	public Permission getPermission() {
		return null;
	}

	@Override
	public void updateBalance(Observer queryObserver, boolean isUseCache) {
	}

	@Override
	public void updatePermission(Observer queryObserver, boolean isUseCache) {
	}

	@Override
	public void removeBalanceObserver(Observer observer) {
	}

	@Override
	public void removePermissionObserver(Observer observer) {
	}

	@Override
	public void updateSession(Observer queryObserver, boolean isUseCache) {
	}

	@Override
	public void removeSessionObserver(Observer observer) {
	}
	
	/**
	 * Sets up the app data only; no request is sent from here.
	 */
	@Override
	public void doLogin(Context ctx, int events) {
		init(ctx);
	}

	@Override
	public void doRegister(Activity act, int events) {
	}

	/**
	 * The reply is handled by the MyPostResponse that addLoginListener registers under
	 * RESPONSE_F_ID_LOGIN. That handler updates the cache and notifies the listeners.
	 */
	@Override
	public void doLogin(Context ctx, int events, String name, String password) {
		
		init(ctx);
		getLoginAccountUtil().doLogin(name, password);
	}
	
	/**
	 * Runs on the class lock, the same lock addLoginListener and removeLoginListener take.
	 * Listeners are called in the order they were added. exitLoginPanel is true only after a
	 * parsed, successful login.
	 */
	public static synchronized void notifyLoginStatusChanged(boolean exitLoginPanel ,String reason) {
		if(mListeners != null) {
			for(int i=0; i<mListeners.size(); i++) {
				mListeners.get(i).onSeriesResult(exitLoginPanel,reason);
			}
		}
	}

	/**
	 * A listener already in the list is ignored. Each new listener re-registers a login handler
	 * with a null observer; that handler reports only through the listener list.
	 */
	@Override
	public void addLoginListener(OnSeriesResultListener listener) {
		synchronized (MyAccountImpl.class) {
			if(!mListeners.contains(listener)) {
				mListeners.add(listener);
				getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_LOGIN, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_LOGIN,null));
			}
		}
	}

	/**
	 * Once the last listener is gone, the login handler is unregistered.
	 */
	@Override
	public void removeLoginListener(OnSeriesResultListener listener) {
		synchronized (MyAccountImpl.class) {
			if(mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
			if(mListeners.isEmpty()) {
				getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_LOGIN);
			}
		}
	}

	/**
	 * Phone and password are serialized to JSON as the handler's extra data. If serialization
	 * throws, an empty string is used instead. For this id, commonRes takes the saved credentials
	 * from the server reply rather than from this string.
	 */
	@Override
	public void phoneRegist(Observer observer, String phoneNumber, String password, String validateCode) {
		UserInfoHttp uih = new UserInfoHttp();
		uih.setPhone(phoneNumber);
		uih.setPassword(password);
		String phonePass = "";
		try {
			phonePass = JSON.toJSONString(uih);
		} catch (Exception e) {
		}

		// The handler is registered before the request is sent, so the reply has a handler for its
		// id.
		getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST,observer,phonePass));
		getLoginAccountUtil().phoneRegist(phoneNumber, password, validateCode);
	}

	@Override
	public void removePhoneRegistObserver(Observer observer) {
		getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST);
	}

	@Override
	public void weiChatRegist(Observer observer, String weiID) {

		getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_WEIREGIST, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_WEIREGIST,observer,weiID));
		getLoginAccountUtil().weiChatRegist(weiID);
	}

	@Override
	public void removeweiChatRegistObserver(Observer observer) {
		getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_WEIREGIST);
	}
	
	@Override
	public void phoneModifyPwd(Observer observer, String phoneNumber,String validateCode, String newPassword) {
		// The new password is kept in the handler so commonRes can write it into the cache on
		// success. The util takes the new password before the validation code.
		getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEMODIFYPSW, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEMODIFYPSW,observer,newPassword));
		getLoginAccountUtil().phoneModifyPwd(phoneNumber, newPassword, validateCode);
	}

	@Override
	public void removePhoneModifyPwdObserver(Observer observer) {
		getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_PHONEMODIFYPSW);
	}

	@Override
	public void updateRank(Observer queryObserver, boolean isUseCache) {
	}

	@Override
	public void removeRankObserver(Observer observer) {
	}

	@Override
	public void updateScore(Observer queryObserver, boolean isUseCache) {
	}

	@Override
	public void removeScoreObserver(Observer observer) {
	}

	@Override
	public void getCode(Observer observer, String phoneNumber,int expireMinute) {
		// Only the observer is stored here; on success commonRes changes no cached data for this
		// id.
		getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE,observer));
		getLoginAccountUtil().getCode(phoneNumber, expireMinute);
	}

	@Override
	public void removeGetCodeObserver(Observer observer) {
		getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_GETCODE);
	}

	@Override
	public void addAccountObserver(Observer observer) {
		
	}

	@Override
	public void removeAccountObserver(Observer observer) {
		
	}

	@Override
	public void modifyPwd(Observer observer, String oldPassword,String newPassword) {
		// The cached phone identifies the account. When it is empty, no request is sent and the
		// observer gets the fixed code 404405 with STATUS.GETTING.
		String phoneNumber = getmUserInfoHttp().getPhone();
		if(!"".equals(phoneNumber)) {
			getLoginAccountUtil().registerResponse(LoginAccountUtil.RESPONSE_F_ID_MODIFYPSWCOM, new MyPostResponse(LoginAccountUtil.RESPONSE_F_ID_MODIFYPSWCOM,observer,newPassword));
			getLoginAccountUtil().modifyPwd(phoneNumber, oldPassword, newPassword);
		} else {
			if(observer != null) {
				observer.dataChanged(404405, STATUS.GETTING);
			}
		}
	}

	@Override
	public void removeModifyPwdObserver(Observer observer) {
		getLoginAccountUtil().unregisterResponse(LoginAccountUtil.RESPONSE_F_ID_MODIFYPSWCOM);
	}

	/**
	 * The cleared values are saved as well. On the next load, getSaveDataFromFile sees skyId 0 and
	 * an empty WeChat id and returns null. clearResponse then drops every registered handler.
	 */
	@Override
	public void loginout() {
		clearUserData();
		saveTolocationFile();
		getLoginAccountUtil().clearResponse();
	}

	@Override
	public void initAppData(AppData appData) {
		AppInfo.setmAppData(appData);
	}

	/**
	 * Copies each cached field into DataLoginManager; any exception is swallowed and nothing is
	 * written after it.
	 */
	private static void saveTolocationFile() {
		UserInfoHttp data = getmUserInfoHttp();
		try {
			DataLoginManager manager = DataLoginManager.instance();
			manager.setSkyId(data.getSkyId());
			manager.setSession(data.getSessionId());
			manager.setPhone(data.getPhone());
			manager.setQqName(data.getQqName());
			manager.setIsLogin(data.isLoginSuccess());
			manager.setPassword(data.getPassword());
			manager.setWeixinId(data.getWeixinId());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a record only when stored data passes one of two checks. The first is a non-zero
	 * skyId with a non-empty session, phone and password; the second is a non-empty WeChat id.
	 * Otherwise, or when reading throws, it returns null and getmUserInfoHttp starts from an empty
	 * record.
	 */
	private static UserInfoHttp getSaveDataFromFile() {
		UserInfoHttp data = null;
		try {
			DataLoginManager manager = DataLoginManager.instance();
			long skyId = manager.getSkyId();
			String session = manager.getSession();
			String phone = manager.getPhone();
			String qqName = manager.getQqName();
			boolean isLogin = manager.getIsLogin();
			String pwd = manager.getPassword();
			String weixinId = manager.getWeixinId();
			if((skyId != 0 && session != null && !"".equals(session) &&
				phone != null && !"".equals(phone) &&
				pwd != null && !"".equals(pwd))||
				(weixinId != null && !"".equals(weixinId))) {
				data = new UserInfoHttp();
				data.setSkyId(skyId);
				data.setSessionId(session);
				data.setPhone(phone);
				data.setQqName(qqName);
				data.setLoginSuccess(isLogin);
				data.setPassword(pwd);
				data.setWeixinId(weixinId);
				BaseLogLogin.LOGD("getSaveDataFromFile"+ data.getWeixinId());
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	/**
	 * Differs from saveTolocationFile in two ways: it always stores the login flag as true, and it
	 * leaves the QQ name untouched.
	 */
	private static void saveDataAfterRegister() {
		UserInfoHttp data = getmUserInfoHttp();
		try {
			DataLoginManager manager = DataLoginManager.instance();
			manager.setSkyId(data.getSkyId());
			manager.setSession(data.getSessionId());
			manager.setPhone(data.getPhone());
			manager.setIsLogin(true);
			manager.setPassword(data.getPassword());
			manager.setWeixinId(data.getWeixinId());
			BaseLogLogin.LOGD("saveDataAfterRegister"+ data.getWeixinId());
		} catch (Exception e) {
		}
	}
	
	@Override
	public void modifyUserInfo(ModifyUserInfo info) {
	}

	@Override
	public void modifyDefaultHead(String headName) {
	}

	@Override
	public void modifyHead() {
	}

	@Override
	public void bindPhone(Observer observer, String phoneNumber,
			String validateCode, String password) {
	}

	@Override
	public void removeBindPhoneObserver(Observer observer) {
	}

	@Override
	public void bindQQ(Observer observer, String qqId, String qqName) {
	}

	@Override
	public void removeBindQQObserver(Observer observer) {
	}
	
	/**
	 * One handler per request. postId selects the branch in onHttpClient, observer receives the
	 * result for non-login ids, and userData carries a value sent with the request.
	 */
	public static class MyPostResponse implements ILoginResponse {
		private long postId = LoginAccountUtil.RESPONSE_F_ID_BASE;
		private Observer observer = null;
		private String userData = null;
		public MyPostResponse(long post,Observer obs) {
			this.postId = post;
			this.observer = obs;
		}
		
		public MyPostResponse(long post,Observer obs,String data) {
			this.postId = post;
			this.observer = obs;
			this.userData = data;
		}
		
		/**
		 * Does nothing once observer is null, for example after removeListener. On SUCCESS with
		 * code 200, it updates the cache for the id, then sends the raw result with FINISH. Other
		 * outcomes send the server errorCode with GETTING. An unparseable reply sends 404404.
		 */
		public void commonRes(HTTP_ID id,String result) {
			if(observer != null) {
				HttpResData da = JSON.parseObject(result, HttpResData.class);
				if(da != null) {
					BaseLogLogin.LOGD("HttpResData errorCode = " + da.getErrorCode());
					if(id == HTTP_ID.SUCCESS) {
						if(da.getErrorCode() == NET_DATA_OK) {
							// After a password change succeeds, only the in-memory password is
							// updated; this branch does not persist it.
							if(postId == LoginAccountUtil.RESPONSE_F_ID_MODIFYPSWCOM || postId == LoginAccountUtil.RESPONSE_F_ID_PHONEMODIFYPSW) {
								if(userData != null && !"".equals(userData)) {
									getmUserInfoHttp().setPassword(userData);
								}
							} else if(postId == LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST || postId == LoginAccountUtil.RESPONSE_F_ID_WEIREGIST) {
								// The registration reply carries the new user as a JSON string in
								// its data field.
								String data = da.getData();
								if(data != null && !"".equals(data)) {
									BaseLogLogin.LOGW("da.getData() received");
									try {
										UserDataHttp uih = JSON.parseObject(da.getData(), UserDataHttp.class);
										if(postId == LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST) {
											// Phone registration is saved only if phone, password
											// and guuId are non-empty and skyId is non-zero. guuId
											// becomes the session id.
											if(uih.getPhone() != null && !"".equals(uih.getPhone()) &&
												uih.getPassword() != null && !"".equals(uih.getPassword()) &&
												uih.getGuuId() != null && !"".equals(uih.getGuuId()) &&
												uih.getSkyId() != 0) {
												getmUserInfoHttp().setLoginSuccess(true);
												getmUserInfoHttp().setSkyId(uih.getSkyId());
												getmUserInfoHttp().setSessionId(uih.getGuuId());
												getmUserInfoHttp().setPhone(uih.getPhone());
												getmUserInfoHttp().setPassword(uih.getPassword());
												saveDataAfterRegister();
											} else {
												BaseLogLogin.LOGW("注册后，用户名密码保存失败1");
											}
										} else {
											// WeChat registration requires guuId, a non-zero skyId
											// and a WeChat id. Phone and password are copied as
											// the reply gives them.
											if(uih.getGuuId() != null && !"".equals(uih.getGuuId()) &&
													uih.getSkyId() != 0 &&
													uih.getWeixinId() != null && !"".equals(uih.getWeixinId())) {
													getmUserInfoHttp().setLoginSuccess(true);
													getmUserInfoHttp().setSkyId(uih.getSkyId());
													getmUserInfoHttp().setSessionId(uih.getGuuId());
													getmUserInfoHttp().setPhone(uih.getPhone());
													getmUserInfoHttp().setPassword(uih.getPassword());
													getmUserInfoHttp().setWeixinId(uih.getWeixinId());
													saveDataAfterRegister();
												} else {
													BaseLogLogin.LOGW("注册后，用户名密码保存失败1");
												}
										}
									} catch (Exception e) {
										BaseLogLogin.LOGW("注册后，用户名密码保存失败2");
									}
								} else {
									BaseLogLogin.LOGW("注册后，用户名密码保存失败3");
								}
							}
							// The observer receives FINISH even if one of the save steps above
							// only logged a warning.
							observer.dataChanged(result, STATUS.FINISH);
						} else {
							observer.dataChanged(da.getErrorCode(), STATUS.GETTING);
						}
					} else {
						observer.dataChanged(da.getErrorCode(), STATUS.GETTING);
					}
				} else {
					observer.dataChanged(404404, STATUS.GETTING);
				}
			}
		}
		
		/**
		 * Login replies are handled inline and reported to the listeners. Every other known id is
		 * passed to commonRes; unknown ids are ignored.
		 */
		@Override
		public void onHttpClient(HTTP_ID id,String result) {
			if(postId == LoginAccountUtil.RESPONSE_F_ID_LOGIN) {
				clearUserData();
				HttpResData da = JSON.parseObject(result, HttpResData.class);
				if(da != null) {
					if(id == HTTP_ID.SUCCESS) {
						if(da.getErrorCode() == NET_DATA_OK) {
							if(getmUserInfoHttp() != null) {
								UserDataHttp userDa = JSON.parseObject(da.getData(), UserDataHttp.class);
								if(userDa != null) {
									getmUserInfoHttp().setLoginSuccess(true);
									getmUserInfoHttp().setSkyId(userDa.getSkyId());
									getmUserInfoHttp().setSessionId(userDa.getGuuId());
									getmUserInfoHttp().setPhone(userDa.getPhone());
									getmUserInfoHttp().setQqName(userDa.getQq());
									getmUserInfoHttp().setPassword(userDa.getPassword());
									getmUserInfoHttp().setWeixinId(userDa.getWeixinId());
									// On success, the raw reply is passed as the reason.
									notifyLoginStatusChanged(true,result);
								} else {
									notifyLoginStatusChanged(false,NETWORK_ERR);
								}
							} else {
								notifyLoginStatusChanged(false,NETWORK_ERR);
							}
						} else {
							// The server's own error message is forwarded when the code is not
							// 200.
							notifyLoginStatusChanged(false,da.getErrorMessage());
						}
					} else {
						notifyLoginStatusChanged(false,NETWORK_ERR);
					}
				} else {
					notifyLoginStatusChanged(false,NETWORK_ERR);
				}
				// Runs on every login path, so the stored copy always matches the cache after a
				// login reply.
				saveTolocationFile();
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_GETCODE) {
				commonRes(id,result);
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_PHONEREGIST) {
				commonRes(id,result);
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_PHONEMODIFYPSW) {
				commonRes(id,result);
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_MODIFYPSWCOM) {
				commonRes(id,result);
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_OUTLOGIN) {
				commonRes(id,result);
			} else if(postId == LoginAccountUtil.RESPONSE_F_ID_WEIREGIST) {
				commonRes(id,result);
			}
		}

		@Override
		public void removeListener() {
			// Only commonRes reads the observer; the login branch reports through the listener
			// list and keeps working.
			observer = null;
		}
	}
	
}
