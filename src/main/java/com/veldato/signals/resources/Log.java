/*
 * Logging facade in which i, e, d, w and v discard their message; only d_seeAlways writes, under
 * tag "signals".
 */
package com.veldato.signals.resources;

public class Log {

    public static void i(String message) {
    }

    public static void e(String message) {
    }

    public static void d(String message) {
    }

    public static void w(String message) {
    }

    public static void d_seeAlways(String message) {
        android.util.Log.d("signals", message);
    }

    public static void v(String message) {
    }
}
