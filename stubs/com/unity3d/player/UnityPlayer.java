// Stand-in for the Unity engine's player (engine not rebuilt): the view the engine shows, and the only way
// results reach the game. Each message is printed on one line and kept in order for a run or a test to read.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> MESSAGES = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ":" + message;
        synchronized (MESSAGES) {
            MESSAGES.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** What the game was told so far, in order, each as "object.method:message". */
    public static List<String> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
