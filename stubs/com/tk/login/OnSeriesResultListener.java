package com.tk.login;

/**
 * Stand-in for the container SDK's login listener.
 */
public interface OnSeriesResultListener {
    void onSeriesResult(boolean success, String result);
}
