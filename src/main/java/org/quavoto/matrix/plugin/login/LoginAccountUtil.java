/*
 * Sends account requests (login, verification code, phone and WeChat registration, password
 * changes) as form-encoded HTTP POSTs and hands each outcome to listeners. Each request method
 * builds its parameter list and calls postData, which starts a new thread running PostRunnable.
 * That thread performs the POST and, whether it succeeds or fails, posts a Message carrying a
 * RespClass to RespHandler. The handler runs on the thread whose Looper was current when this
 * object was built, and calls the listener registered in mResponseList under the request's
 * response id. Responses are not stored, so a listener must be registered before its response
 * arrives.
 */
package org.quavoto.matrix.plugin.login;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.quavoto.matrix.container.Container;
import org.quavoto.matrix.plugin.login.data.ILoginResponse;

/**
 * 账号系统  http 请求
 */
public class LoginAccountUtil {
    private static final String TAG = "LoginAccountUtil ";

    /**
     * Response ids are this base plus 1 to 7, from login at 10001 to WeChat registration at 10007;
     * each request carries its id through the worker thread, and RespHandler matches it against
     * registered keys.
     */
    public static final long RESPONSE_F_ID_BASE = 10000; // 基数
    // 登陆
    public static final long RESPONSE_F_ID_LOGIN = RESPONSE_F_ID_BASE + 1; // 登陆
    // 获取验证码
    public static final long RESPONSE_F_ID_GETCODE = RESPONSE_F_ID_BASE + 2;
    // 手机注册
    public static final long RESPONSE_F_ID_PHONEREGIST = RESPONSE_F_ID_BASE + 3;
    // 修改密码（手机）
    public static final long RESPONSE_F_ID_PHONEMODIFYPSW = RESPONSE_F_ID_BASE + 4;
    // 修改密码（通用）
    public static final long RESPONSE_F_ID_MODIFYPSWCOM = RESPONSE_F_ID_BASE + 5;
    // 注消登陆
    public static final long RESPONSE_F_ID_OUTLOGIN = RESPONSE_F_ID_BASE + 6;
    // 微信注册
    public static final long RESPONSE_F_ID_WEIREGIST = RESPONSE_F_ID_BASE + 7;


    public static final String LOGIN_HTTP_TEXT_ENCODED = "UTF-8";// 编码
    /**
     * Both timeouts are in milliseconds and are set on each new client: 5000 ms to connect and
     * 5000 ms waiting for data on the socket.
     */
    public static final int LOGIN_CONNECTION_TIMEOUT = 5000;
    public static final int LOGIN_SO_TIMEOUT = 5000;

    /**
     * Keys are the decimal text of a response id, so 10001 becomes "10001"; there is one listener
     * per id, and RespHandler parses the keys back with Long.parseLong.
     */
    public HashMap<String, ILoginResponse> mResponseList = new HashMap<String, ILoginResponse>();
    /**
     * Marks messages from PostRunnable; RespHandler ignores any message with another what value.
     */
    private static final int LOGIN_HANDLE_WHAT = 888888;
    private RespHandler mRespHandler;

    public LoginAccountUtil() {
        super();
        // Handler() binds to the Looper of the constructing thread, so this constructor must run
        // on a thread that has one (Android throws otherwise), and every callback arrives on that
        // thread.
        mRespHandler = new RespHandler();
    }

    /**
     * Performs one POST on a worker thread and reports the outcome to mRespHandler from its
     * finally block.
     */
    protected class PostRunnable implements Runnable {

        private String urlName = null;
        private List<NameValuePair> parameters = null;
        private long res_f_id = RESPONSE_F_ID_BASE;

        public PostRunnable(String urlName, List<NameValuePair> parameters, long res_f_id) {
            super();
            this.urlName = urlName;
            this.parameters = parameters;
            this.res_f_id = res_f_id;
        }

        @Override
        public void run() {
            BaseLogLogin.LOGD(TAG + "线程启动 : " + res_f_id);
            // These start as FAIL with a null result, so any path that does not reach a 200
            // response reports failure.
            String result = null;
            ILoginResponse.HTTP_ID resItemId = ILoginResponse.HTTP_ID.FAIL;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(urlName);
                // A null or empty list sends the POST with no body.
                if (parameters != null && parameters.size() != 0) {
                    httpPost.setEntity(new UrlEncodedFormEntity(parameters, LOGIN_HTTP_TEXT_ENCODED));
                }
                httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, LOGIN_CONNECTION_TIMEOUT);// 设置超时
                httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, LOGIN_SO_TIMEOUT);

                BaseLogLogin.LOGD(TAG + "postData 开始连接地址：" + urlName);
                // 参数中含有密码，只记录个数
                BaseLogLogin.LOGD(TAG + "-------- 参数个数：" + (parameters == null ? 0 : parameters.size()));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only status 200 counts as success; any other status, other 2xx codes included,
                // reports FAIL with a null result and the body unread.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // SUCCESS is set before the body is read; if streamToStr throws, the catch
                    // resets the id to FAIL and the result to null.
                    resItemId = ILoginResponse.HTTP_ID.SUCCESS;
                    result = StreamTools.streamToStr(inputStream);
                    BaseLogLogin.LOGD(TAG + "网络访问成功--------");
                    BaseLogLogin.LOGD(TAG + "result = " + result);
                } else {
                    BaseLogLogin.LOGD(TAG + "网络访问失败");
                    resItemId = ILoginResponse.HTTP_ID.FAIL;
                    result = null;
                }

            } catch (Exception e) {
                BaseLogLogin.LOGE(TAG + "网络访问失败   e = " + e.toString());
                resItemId = ILoginResponse.HTTP_ID.FAIL;
                result = null;
            } finally {
                // A fresh client is made for each request, so its connection manager is shut down
                // here; sending the message from finally means listeners hear of failures as well
                // as successes.
                httpClient.getConnectionManager().shutdown();
                BaseLogLogin.LOGD(TAG + "线程结束  抛出 handler : " + res_f_id);
                LoginAccountUtil.RespClass respClass = new RespClass(resItemId, result, res_f_id);
                Message msg = new Message();
                msg.what = LOGIN_HANDLE_WHAT;
                msg.obj = respClass;
                mRespHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Each request gets its own new thread; nothing is queued, so overlapping requests with the
     * same id each produce a callback, in the order they finish.
     */
    private void postData(final String urlName, final List<NameValuePair> parameters, final long res_f_id) {
        PostRunnable postRun = new PostRunnable(urlName, parameters, res_f_id);
        new Thread(postRun).start();
    }

    /**
     * 注册回调接口 id 一定是对应 ResponseF_ID 的
     *
     * @param iLoginResponse
     */
    public void registerResponse(long id, ILoginResponse iLoginResponse) {
        String key = id + "";
        BaseLogLogin.LOGD(TAG + "开始注册id = " + key + "回调");
        // An existing listener under this id is replaced without its removeListener being called,
        // so only the latest listener for an id is called.
        if (mResponseList.containsKey(key)) {
            mResponseList.remove(key);
            BaseLogLogin.LOGD(TAG + "注册id = " + key + "有重复");
        }
        mResponseList.put(key, iLoginResponse);
        BaseLogLogin.LOGD(TAG + "注册id = " + key + "成功");
    }

    /**
     * Calls removeListener on the stored listener before dropping it; an unknown id only logs and
     * changes nothing.
     */
    public void unregisterResponse(long id) {
        String key = id + "";
        ILoginResponse iLoginResponse = mResponseList.get(key);
        BaseLogLogin.LOGD(TAG + "开始移除id = " + id + "回调");
        if (iLoginResponse != null) {
            iLoginResponse.removeListener();
            mResponseList.remove(key);
            BaseLogLogin.LOGD(TAG + "移除id = " + id + "成功");
        } else {
            BaseLogLogin.LOGD(TAG + "移除id = " + id + "失败");
        }

    }


    /**
     * Empties the registry without calling removeListener on any listener, unlike
     * unregisterResponse.
     */
    public void clearResponse() {
        mResponseList.clear();
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     * @param type
     */
    public void getCode(String phoneNum, int type) {
        // The type is sent as its decimal text; the reply comes back under RESPONSE_F_ID_GETCODE.
        String urlName = Container.ACCOUNT_GETCODE_URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneNum));
        parameters.add(new BasicNameValuePair("type", type + ""));
        postData(urlName, parameters, RESPONSE_F_ID_GETCODE);
    }

    /**
     * 手机注册
     *
     * @param phoneNum 手机号码
     * @param password 密码
     * @param code     验证码
     */
    public void phoneRegist(String phoneNum, String password, String code) {
        // The verification code goes in the form field identifyingCode, the same field
        // phoneModifyPwd uses.
        String urlName = Container.ACCOUNT_PHONE_REG_URL;// 手机注册
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneNum));
        parameters.add(new BasicNameValuePair("password", password));
        parameters.add(new BasicNameValuePair("identifyingCode", code));
        postData(urlName, parameters, RESPONSE_F_ID_PHONEREGIST);
    }

    public void weiChatRegist(String weixinID) {
        String urlName = Container.ACCOUNT_WEICHAT_REG_URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("weixinId", weixinID));
        postData(urlName, parameters, RESPONSE_F_ID_WEIREGIST);
    }

    /**
     * 修改密码（手机）
     *
     * @param phoneNum 手机号码
     * @param newPwd   密码
     * @param code     验证码
     */
    public void phoneModifyPwd(String phoneNum, String newPwd, String code) {
        String urlName = Container.ACCOUNT_PHONE_MODY_PSW_URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneNum));
        parameters.add(new BasicNameValuePair("password", newPwd));
        parameters.add(new BasicNameValuePair("identifyingCode", code));
        postData(urlName, parameters, RESPONSE_F_ID_PHONEMODIFYPSW);
    }

    /**
     * 修改密码（通用）
     *
     * @param phoneNum 手机号码
     * @param oldPwd   旧密码
     * @param newPwd   密码
     */
    public void modifyPwd(String phoneNum, String oldPwd, String newPwd) {
        // The old password goes in passwordOld and the new one in password, the field name that
        // registration and login use for the current password.
        String urlName = Container.ACCOUNT_UPDATE_PSW_URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneNum));
        parameters.add(new BasicNameValuePair("passwordOld", oldPwd));
        parameters.add(new BasicNameValuePair("password", newPwd));
        postData(urlName, parameters, RESPONSE_F_ID_MODIFYPSWCOM);
    }

    /**
     * 做登陆
     *
     * @param phoneNum 手机号码
     * @param password 密码
     */
    public void doLogin(String phoneNum ,  String password) {
        // The reply is delivered to the listener registered under RESPONSE_F_ID_LOGIN (10001).
        String urlName = Container.ACCOUNT_LOGIN_URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("phone", phoneNum));
        parameters.add(new BasicNameValuePair("password", password));
        postData(urlName, parameters, RESPONSE_F_ID_LOGIN);
    }

    /**
     * Carries one request's outcome from the worker thread to RespHandler through Message.obj;
     * result holds the response body on SUCCESS and null on FAIL.
     */
    public static class RespClass {

        public ILoginResponse.HTTP_ID resId;
        public String result;
        public long res_f_id;

        public RespClass(ILoginResponse.HTTP_ID resId, String result, long res_f_id) {
            super();
            this.resId = resId;
            this.result = result;
            this.res_f_id = res_f_id;
        }


    }

    /**
     * Dispatches each response on the handler's thread to the listener whose key parses to the
     * same id as res_f_id; other listeners are skipped, and a response with no matching listener
     * is dropped.
     */
    protected class RespHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            BaseLogLogin.LOGD(TAG + "接收到   线程抛出的 handler , msg.what = " + msg.what);
            if (msg.what == LOGIN_HANDLE_WHAT) {
                // With an empty registry the message is discarded, so a listener registered
                // afterwards never sees it.
                if (mResponseList != null && mResponseList.size() != 0) {
                    Set<String> keySet = new HashSet<String>(mResponseList.keySet());
                    // Runs on the handler's thread over a copy of the keys, so a listener may
                    // register or unregister during the loop; one removed before its turn is
                    // skipped.
                    for (String key : keySet) {
                        // Each listener call is wrapped separately, so an exception from one
                        // callback is logged and the loop moves on to the other keys.
                        try {
                            ILoginResponse loginResponse = mResponseList.get(key);
                            BaseLogLogin.LOGD("网络请求回调    mResponseList = " + JSON.toJSONString(mResponseList) +"--当前： " + key);
                            if (loginResponse != null) {
                                if (msg.obj instanceof RespClass) {
                                    RespClass respClass = (RespClass) msg.obj;
                                    // Keys are compared as numbers: res_f_id 10003 matches the key
                                    // "10003".
                                    if (respClass.res_f_id == Long.parseLong(key)) {
                                        BaseLogLogin.LOGD("网络请求回调    RespClass = " + JSON.toJSONString(respClass));
                                        loginResponse.onHttpClient(respClass.resId, respClass.result);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            BaseLogLogin.LOGE(BaseLogLogin.Source.Position1() + "当前id = " + key + "的回调方法执行有误");
                            BaseLogLogin.LOGE("----------------------------");
                            BaseLogLogin.LOGE("e = " + e.toString());
                            BaseLogLogin.LOGE("----------------------------");
                        }
                    }
                }
            }
        }

        public void userDateDel(ILoginResponse.HTTP_ID resItemId, String jsonStr) {

        }
    }
}
