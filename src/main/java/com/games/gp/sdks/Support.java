package com.games.gp.sdks;

import android.util.Log;

/**
 * Where Logger's output ends up: the system log.
 */
public class Support {
    public static void printI(String tag, String msg) {
        // String.valueOf turns a null msg into "null"; Log itself throws on a null message.
        Log.i(tag, String.valueOf(msg));
    }

    public static void printE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
