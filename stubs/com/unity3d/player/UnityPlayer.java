// Stand-in for the Unity engine's player (engine not rebuilt): the view the engine shows, and the only way
// results reach the game. Each message is printed on one line and kept in order for a run or a test to read.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

import standin.Record;

public class UnityPlayer extends FrameLayout {
    private static final Record MESSAGES = new Record("UnitySendMessage");

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MESSAGES.add(gameObject + "." + method + ":" + message);
    }

    /** What the game was told so far, in order, each as "object.method:message". */
    public static List<String> messages() {
        return MESSAGES.lines();
    }

    public static void clearMessages() {
        MESSAGES.clear();
    }
}
