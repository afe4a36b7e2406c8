/*
 * Keeps one process-wide AppData reference in a static field that any code can read or replace.
 */
package org.quavoto.matrix.plugin.login.data;

import com.tk.base.app.AppData;

public class AppInfo {
    private static AppData mAppData;

    public static AppData getmAppData() {
        return mAppData;
    }

    public static void setmAppData(AppData mAppData) {
        AppInfo.mAppData = mAppData;
    }
}
