/*
 * Logging-style helpers that take a tag and a message, but every method body is empty, so calling
 * any of them produces no output and no side effects.
 */
package cn.com.brilabex.wewatt.utils;

import android.annotation.TargetApi;
import android.os.Build;

public class Debugger
{
    public static void showLongString(String tag, String str)
    {
        if (str != null && str.isEmpty())
        {
        }
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void printTrace(String tag, String msg, Throwable throwable) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void throwAssert(String tag, String msg, String expected, String actual) {
    }
}
