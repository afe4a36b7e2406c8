/*
 * Collects the app's identity once into a shared AppData: manifest meta-data integers and the
 * label, the version code cut to four digits, a channel string from an asset and a push id from a
 * binary asset. createAppData calls the other helpers and caches the result in a static field, so
 * later calls return the same object whatever Context they pass. A missing asset or meta-data
 * entry yields a default value rather than an exception.
 */
package org.quavoto.matrix.plugin.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tk.base.app.AppData;
import com.tk.mpchat.util.ReadBuffer;

import java.io.IOException;
import java.io.InputStream;

public class AppInfoUtils {

    /**
     * Filled by the first createAppData call and never reset.
     */
    private static AppData mAppData = null;

    /**
     * These keys are read with Bundle.getInt, so a key absent from the meta-data gives 0.
     */
    public static final String  APPID_TAG = "rushId";
    public static final String SDK_VER_TAG = "yjSdkVer";
    public static final String APP_TYPE_TAG = "yjAppTpye";
    private static final String CHANNELSPR = "#";
    public static String KDDINGCHANNELDEFAULT = "1_kdchannel_1";
    public static String KDDINGCHANNELFILE = "KD_ChannelID";

    public static AppData createAppData(Context ctx) {
        if (mAppData == null) {
            int appid = 0;
            String appName = "";
            int dexVer = 0;
            int appType = 0;
            Context context = ctx.getApplicationContext();
            // The reads share one try in this order, so a failure part way, such as a null
            // metaData bundle, leaves that field and every later one at 0 or the empty name.
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appid = applicationInfo.metaData.getInt(APPID_TAG);
                appName = context.getString(applicationInfo.labelRes);
                dexVer = applicationInfo.metaData.getInt(SDK_VER_TAG);
                appType = applicationInfo.metaData.getInt(APP_TYPE_TAG);
            } catch (Exception e) {
                BaseLogLogin.LOGE(BaseLogLogin.Source.Position1() + " e = " + e.toString());
            }
            // The version is read outside the try, so it is set even when the meta-data reads
            // fail.
            int appver =  getAppVer(ctx);
            mAppData = new AppData(appid + "", appver + "");
            mAppData.appVersionCode = appver;
            mAppData.appName = appName;
            mAppData.dexVer = dexVer;
            mAppData.appType = appType;
            mAppData.channel = getChannel(context);
            mAppData.pushid = getPushId(context);
        }
        return mAppData;
    }

    public static int getAppVer(Context context) {
        int version = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String sVersion = info.versionCode + "";
            version = info.versionCode;
            // A non-negative code longer than four digits keeps only its first four: 123456
            // becomes 1234, while 987 stays 987; a failed lookup leaves 0.
            if (sVersion.length() > 4 && version >= 0) {
                sVersion = sVersion.substring(0, 4);
                version = Integer.valueOf(sVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 应用版本
        return version;
    }

    public static String getChannel(Context context) {
        String channel = readKuDingChannelId(context);
        channel = checkChannelExInfo(channel);
        return channel;
    }

    // 读取硬渠道号 从KD_ChannelID文件
    public static String readKuDingChannelId(Context context) {
        // The default survives only when opening or reading throws, for example when the asset is
        // absent; an empty asset gives null instead.
        String channel = KDDINGCHANNELDEFAULT;
        try (InputStream inputStream = context.getAssets().open(KDDINGCHANNELFILE)) {
            if (inputStream.available() == 0) {
                channel = null;
            } else {
                // Reads in one call sized by available(), so only what available() reports is
                // used; bytes decode with the platform default charset.
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                channel = new String(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Keeps the text before the first '#' when split yields two or more parts, so "12_ch#x" gives
     * "12_ch". "12_ch#" stays unchanged because split drops trailing empty strings and leaves one
     * part; null passes through.
     */
    private static String checkChannelExInfo(String str) {
        String channel = str;
        if (channel != null && channel.contains(CHANNELSPR)) {
            String[] split = channel.split(CHANNELSPR);
            if (split.length >= 2) {
                channel = split[0]; // 包含渠道号
            }
        }
        return channel;
    }

    private static String getPushId(Context context) {
        // Stays 10000 when readAsset returns null, that is when kdpush_b cannot be opened or
        // reports no available bytes.
        int pushid = 10000;

        byte[] bb = readAsset(context, "kdpush_b");
        if (bb != null) {
            pushid = ReadBuffer.getInt(bb, 0);
        }
        return pushid + "";
    }

    private static byte[] readAsset(Context ctx, String fileName) {
        InputStream is = null;
        byte[] b = null;
        try {
            is = ctx.getAssets().open(fileName);
            int validLen = is.available();
            if (validLen > 0) {
                b = new byte[validLen];
                is.read(b, 0, validLen);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return b;
    }
}
