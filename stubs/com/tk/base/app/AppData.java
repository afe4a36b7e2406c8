package com.tk.base.app;

/**
 * Stand-in for the container SDK's app data: what the host app tells about itself.
 */
public class AppData {
    public String appId;
    public String appVer;
    public int appVersionCode;
    public String appName;
    public int dexVer;
    public int appType;
    public String channel;
    public String pushid;

    public AppData(String appId, String appVer) {
        this.appId = appId;
        this.appVer = appVer;
    }
}
