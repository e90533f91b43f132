/*
 * Gives the SDK one place for persistent values, the bundled configuration asset and two play
 * flags. Int and string values live in one private SharedPreferences file reached through
 * AdSDKApi's context, and the launch count and first-entry time are built on them. cha.chg is
 * parsed once into a cached JSONObject, while default_ad_config.json is read afresh on each call.
 * The play flags are memory only and start false in each new process.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * Stored values (one SharedPreferences file), the bundled config asset cha.chg, and in-memory
 * play flags. Without a context, reads give the default and writes are dropped.
 */
public class DataCenter {
    private static final String SP_NAME = "gp_sdk_data";
    private static final String CONFIG_ASSET = "cha.chg";
    private static final String DEFAULT_AD_CONFIG_ASSET = "default_ad_config.json";
    private static final String KEY_GAME_TIMES = "__game_times__";
    private static final String KEY_FIRST_ENTER = "__first_enter_time__";

    private static JSONObject config = null;
    /**
     * volatile, so a flag set on one thread is seen by reads on another.
     */
    private static volatile boolean isADPlaying = false;
    private static volatile boolean isVideoPlaying = false;

    /**
     * The file is looked up on every call. A null context gives null, and each caller then uses
     * its default or skips the write.
     */
    private static SharedPreferences getSp() {
        Context context = AdSDKApi.GetContext();
        if (context == null) {
            Logger.e("DataCenter: no context");
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int GetIntFromSp(String key, int def) {
        SharedPreferences sp = getSp();
        return sp == null ? def : sp.getInt(key, def);
    }

    public static void SetIntToSp(String key, int value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // apply writes to disk in the background; the next read in this process already sees
            // the new value.
            sp.edit().putInt(key, value).apply();
        }
    }

    public static String GetStringFromSp(String key, String def) {
        SharedPreferences sp = getSp();
        return sp == null ? def : sp.getString(key, def);
    }

    public static void SetStringToSp(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Reads cha.chg once; a missing or broken asset counts as an empty config.
     */
    private static synchronized JSONObject getConfig(Context context) {
        // A parse result, or the empty object after a failure, is cached for good. A null context
        // returns null without caching, so a later call that has a context tries again.
        if (config == null && context != null) {
            try {
                config = new JSONObject(readAsset(context, CONFIG_ASSET));
            } catch (Exception e) {
                Logger.e("config " + CONFIG_ASSET + " not read: " + e);
                config = new JSONObject();
            }
        }
        return config;
    }

    public static String GetStringFromConfig(String key, String def) {
        JSONObject json = getConfig(AdSDKApi.GetContext());
        // A missing key gives def. A present key goes through optString, which turns a non-string
        // value into text, so the number 1 reads as "1".
        if (json == null || !json.has(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    public static boolean hasMiPay() {
        // True only when the config holds "1" or the number 1 for hasMiPay.
        return "1".equals(GetStringFromConfig("hasMiPay", "0"));
    }

    public static boolean isFcm(Context context) {
        JSONObject json = getConfig(context);
        // Uses the caller's context, so it can be called before AdSDKApi has one.
        return json != null && "1".equals(json.optString("isFcm", "0"));
    }

    /**
     * The bundled default ad configuration, "" when there is none.
     */
    public static String loadDefaultAdConfig() {
        Context context = AdSDKApi.GetContext();
        if (context == null) {
            return "";
        }
        try {
            return readAsset(context, DEFAULT_AD_CONFIG_ASSET);
        } catch (Exception e) {
            Logger.e("no " + DEFAULT_AD_CONFIG_ASSET + ": " + e);
            return "";
        }
    }

    /**
     * Reads the whole asset in 4 KB chunks and decodes it as UTF-8. The stream is closed in
     * finally even when a read throws, and the exception still reaches the caller.
     */
    private static String readAsset(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Counts one launch.
     */
    public static void addGameTimes() {
        // Reads the stored count and writes it back plus one. Without a context, the read gives 0
        // and the write is dropped.
        SetIntToSp(KEY_GAME_TIMES, GetIntFromSp(KEY_GAME_TIMES, 0) + 1);
    }

    /**
     * Stores the time of the first entry; later calls keep it.
     */
    public static void setFirstEnter() {
        // An empty stored string means the time is not set yet, so only the first call writes it.
        if (GetStringFromSp(KEY_FIRST_ENTER, "").length() == 0) {
            SetStringToSp(KEY_FIRST_ENTER, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * True while no more than one launch has been counted.
     */
    public static boolean isFirstGame() {
        // Example: after the first addGameTimes the count is 1, so this is true; after a second
        // launch it is 2, so false. With no context it reads 0 and stays true.
        return GetIntFromSp(KEY_GAME_TIMES, 0) <= 1;
    }

    /**
     * The first entry's time; now when none is stored yet.
     */
    public static Date getFirstEnterTime() {
        try {
            // If no time is stored, the empty string fails to parse and the current time is
            // returned. That time is not saved, so each call gives a new one until setFirstEnter
            // runs.
            return new Date(Long.parseLong(GetStringFromSp(KEY_FIRST_ENTER, "")));
        } catch (NumberFormatException e) {
            return new Date();
        }
    }

    public static void setIsADPlaying(boolean playing) {
        isADPlaying = playing;
    }

    public static boolean getIsADPlaying() {
        return isADPlaying;
    }

    public static void setIsVideoPlaying(boolean playing) {
        isVideoPlaying = playing;
    }

    public static boolean getIsVideoPlaying() {
        return isVideoPlaying;
    }
}
