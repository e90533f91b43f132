package com.games.gp.sdks.plat;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import java.util.Locale;

/**
 * The platform of builds with no store of their own.
 */
public class DefaultPlat implements IPlat {
    public DefaultPlat() {
    }

    @Override
    public void initialize(Activity activity) {
        Logger.i("DefaultPlat initialize");
    }

    /**
     * Returns false, so GPSDK.exitGame falls back to the exit prompt.
     */
    @Override
    public boolean exitGame(Activity activity) {
        return false;
    }

    /**
     * The SIM's country, else the network's, else the locale's; upper case, e.g. "US".
     */
    @Override
    public String getCountryCode() {
        // Starts empty, so a missing context or any failure falls through to the locale.
        String code = "";
        try {
            Context context = AdSDKApi.GetContext();
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Both ISO codes come back in lower case, e.g. "us"; the last step turns them
                    // into "US".
                    code = tm.getSimCountryIso();
                    if (TextUtils.isEmpty(code)) {
                        code = tm.getNetworkCountryIso();
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (TextUtils.isEmpty(code)) {
            // The locale's country can be empty too, e.g. for a language-only locale, and the
            // result is then "".
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language.
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
