package com.tk.pay.sdk.http;

import android.content.Context;

/**
 * Stand-in for the container's pay SDK network utilities: keeps the context they work in.
 */
public class ApplicationNetworkUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
