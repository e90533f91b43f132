/*
 * Sends a message to a Unity GameObject method, logging each call first. Calls with an empty
 * object or method name are dropped, a null argument becomes "", and exceptions are caught and
 * printed.
 */
package com.games.gp.sdks;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {
    public static void UnitySendMessage(String callObjectName, String methodName, String s) {
        try {
            Logger.i("UnitySendMessage[" + callObjectName + ", " + methodName + ", " + s + "]");
            if (TextUtils.isEmpty(callObjectName) || TextUtils.isEmpty(methodName)) {
                return;
            }
            UnityPlayer.UnitySendMessage(callObjectName, methodName, s == null ? "" : s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
