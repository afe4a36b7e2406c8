/*
 * Wraps android.util.Log so every message goes out under the tag "baseLogin", and Source builds a
 * "[thread:file:class:method():line] " prefix from a caller's stack frame to put at the start of
 * log messages.
 */
package org.quavoto.matrix.plugin.login;

import android.util.Log;

public class BaseLogLogin {

    public static void LOGD(String msg) {
        Log.d("baseLogin", msg);
    }

    public static void LOGW(String msg) {
        Log.w("baseLogin", msg);
    }

    public static void LOGI(String msg) {
        Log.i("baseLogin", msg);
    }

    public static void LOGE(String msg) {
        Log.e("baseLogin", msg);
    }

    public static class Source {
        private static final int STACKLEVEL = 1;
        private static final int STACKLEVEL2 = 2;

        /**
         * Element 0 of a new Throwable's trace is Position1 itself, so element 1 is the method
         * that called it; the length check makes sure that index exists, and otherwise the prefix
         * is empty.
         */
        public static String Position1() {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace.length < 2) {
                return "";
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("[").append(Thread.currentThread().getName()).append(":" + stackTrace[STACKLEVEL].getFileName())
                        .append(":" + stackTrace[STACKLEVEL].getClassName()).append(":" + stackTrace[STACKLEVEL].getMethodName() + "()")
                        .append(":" + stackTrace[STACKLEVEL].getLineNumber()).append("] ");
                return sb.toString();
            }

        }

        /**
         * Takes element 2 of the current thread's stack, calling getStackTrace once per field,
         * with no length check.
         */
        public static String Position2() {
            return "[" + Thread.currentThread().getName() + ":" + Thread.currentThread().getStackTrace()[STACKLEVEL2].getFileName()
                    + ":" + Thread.currentThread().getStackTrace()[STACKLEVEL2].getClassName()
                    + ":" + Thread.currentThread().getStackTrace()[STACKLEVEL2].getMethodName()
                    + "():" + Thread.currentThread().getStackTrace()[STACKLEVEL2].getLineNumber() + "] ";
        }
    }

}
