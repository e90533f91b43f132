package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.util.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Daily play counters (kept per day in SharedPreferences), the video-to-interstitial cooldowns
 * and the reload of a missing configuration.
 */
public class PushController {

    /** 配置重试的最多次数 */
    private static final int MAX_RELOAD_TIMES = 3;
    private static int reloadTimes = 0;

    /** 视频位转插屏后的 CD，毫秒 */
    private static long videoRevert2ADCDTime = 0;
    private static long lastVideoToAdTime = 0;
    private static long lastVideoAutoConvertToADTime = 0;

    /**
     * yyyyMMdd in the device's time zone, so the counters restart each local day. Locale.US keeps
     * the digits ASCII.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String getItemKey(PushItem item) {
        // Channel, unit type and id together, so equal ids on different channels are counted
        // apart.
        return "ad_unit_times_" + today() + "_" + item.mChannel + "_" + item.mUnitType + "_" + item.mUnitId;
    }

    private static String getPositionKey(int position) {
        return "ad_pos_times_" + today() + "_" + position;
    }

    /**
     * 广告单元今日已播放次数
     */
    public static int getPushItemAlreadyPlayTimesToday(PushItem item) {
        if (item == null) {
            return 0;
        }
        return DataCenter.GetIntFromSp(getItemKey(item), 0);
    }

    /**
     * A unit whose mUnitMaxTimeOneDay is 0 or less has no daily limit.
     */
    public static boolean isPushItemHasPlayTimeToday(PushItem item) {
        if (item == null) {
            return false;
        }
        if (item.mUnitMaxTimeOneDay <= 0) {
            return true;
        }
        return getPushItemAlreadyPlayTimesToday(item) < item.mUnitMaxTimeOneDay;
    }

    /**
     * Counts one successful play for the position and the unit, and one in the unit's current
     * loop.
     */
    public static void addPlaySuccessTimesToDay(int position, PushItem item) {
        // The position is counted even when item is null.
        DataCenter.SetIntToSp(getPositionKey(position), getAdPlayedTimesToDayAtPosition(position) + 1);
        if (item == null) {
            return;
        }
        DataCenter.SetIntToSp(getItemKey(item), getPushItemAlreadyPlayTimesToday(item) + 1);
        // Kept in memory only, unlike the daily counts.
        item.mCurrentOneLoopTime++;
        Logger.e("播放次数 +1 [" + position + "] " + item);
    }

    /**
     * 该位置今日已播放次数
     */
    public static int getAdPlayedTimesToDayAtPosition(int position) {
        return DataCenter.GetIntFromSp(getPositionKey(position), 0);
    }

    /**
     * Per position and per day, so the conversion count starts again each day.
     */
    public static String getUniqueKey(ADAdvanceConfig config) {
        return "ad_convert_times_" + today() + "_" + config.position;
    }

    public static boolean canReloadConfig() {
        // At most 3 reloads per process. reloadTimes is never reset.
        return reloadTimes < MAX_RELOAD_TIMES;
    }

    /**
     * Loads the ad data again on a new thread, counting the try.
     */
    public static void tryReloadAdConfig() {
        if (!canReloadConfig()) {
            return;
        }
        // Counted before the thread runs, so a reload that fails still uses up a try.
        reloadTimes++;
        Logger.e("重新请求广告配置: " + reloadTimes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
    }

    public static void setVideoRevert2ADCDTime(int millis) {
        // 0 until set, which means no cooldown.
        videoRevert2ADCDTime = millis;
    }

    /**
     * A video position was served an interstitial: its cooldown starts now.
     */
    public static void setLastVideoToAdTime() {
        lastVideoToAdTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds left of the cooldown, 0 when over.
     */
    public static long getNextRevert2AdTimeRemain() {
        // For example, last at 10000, CD 30000 and now 25000 leaves 15000 ms.
        long remain = lastVideoToAdTime + videoRevert2ADCDTime - System.currentTimeMillis();
        return remain > 0 ? remain : 0;
    }

    /**
     * An empty video pool may fall back to an interstitial once per cooldown (the same ad_cd).
     */
    public static boolean canAutoConvertVideoToAD() {
        // True from the start, because the last time starts at 0.
        return System.currentTimeMillis() - lastVideoAutoConvertToADTime >= videoRevert2ADCDTime;
    }

    public static void setLastVideoAutoConvertToADTime() {
        lastVideoAutoConvertToADTime = System.currentTimeMillis();
    }
}
