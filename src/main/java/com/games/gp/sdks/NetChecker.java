package com.games.gp.sdks;

import com.games.gp.sdks.analysis.FirebaseAnalystics;

public class NetChecker {
    /**
     * Tells analytics whether the ad configuration came from the server ("success") or not ("fail").
     */
    public static void SendAdConfigResult(boolean success) {
        // One event name with a single string value, either "success" or "fail".
        FirebaseAnalystics.Send("AdConfigResult", success ? "success" : "fail");
    }
}
