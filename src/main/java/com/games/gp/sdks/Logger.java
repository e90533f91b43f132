/*
 * Static logging front end for the SDK under the fixed tag "Unity". Plain messages from i, e, w, d
 * and v always go to Support, whatever the switch says; openLog only gates printStackTrace's extra
 * output and println. initLog sets openLog from a marker file, and openLogging forces it on.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {
    private static final String TAG = "Unity";
    /**
     * Starts false and is changed only by initLog and openLogging.
     */
    private static boolean openLog = false;

    public static void initLog(Context context) {
        try {
            // Logging is switched on when this marker file exists
            String filepath = ".aa/aa/aa/aaa.txt";
            // getPath needs AdSDKApi's activity, so an early call may throw, and the catch below
            // leaves logging off.
            File file = new File(Sysgetter.getPath(filepath));
            if (file.exists()) {
                openLog = true;
            }
        } catch (Exception e) {
            openLog = false;
        }
    }

    public static void openLogging() {
        openLog = true;
    }

    public static void i(String s) {
        Support.printI(TAG, s);
    }

    public static void i(String tag, String s) {
        Support.printI(tag, s);
    }

    public static void e(String s) {
        Support.printE(TAG, s);
    }

    /**
     * w, d and v all go to printI, so their output looks the same as i.
     */
    public static void w(String s) {
        Support.printI(TAG, s);
    }

    public static void d(String s) {
        Support.printI(TAG, s);
    }

    public static void v(String s) {
        Support.printI(TAG, s);
    }

    public static void printStackTrace(Exception e) {
        if (e != null && e.getStackTrace() != null) {
            if (openLog) {
                // With logging on, an exception that has no message returns here, so nothing is
                // printed for it, not even the plain stack trace below.
                if (e.getMessage() == null) {
                    return;
                }
                Log.d(TAG, e.getMessage());
                Log.d(TAG, Log.getStackTraceString(e));
            }
            e.printStackTrace();
        }
    }

    public static void println(String msg) {
        if (openLog) {
            System.out.println(msg);
        }
    }

    public static void printSku(String msg) {
        i("SKUDETAIL:" + msg);
    }
}
