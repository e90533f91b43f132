package com.games.gp.sdks.plat;

import android.app.Activity;

/**
 * What a store platform adds to the SDK.
 */
public interface IPlat {
    void initialize(Activity activity);

    /**
     * True when the platform has handled the exit itself.
     */
    boolean exitGame(Activity activity);

    /**
     * DefaultPlat answers an upper-case code, or "" when none is known.
     */
    String getCountryCode();
}
