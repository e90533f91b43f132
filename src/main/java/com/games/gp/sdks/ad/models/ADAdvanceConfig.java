/*
 * Holds one advanced-option rule for a single ad position, built by Parse from a JSON object whose
 * ext_site may list several positions, giving one rule per position. Callers read the push type
 * and signed channel through getPushType and getSignChannel. Once the forced-conversion count
 * stored through DataCenter reaches mConvertTimeLimit, those getters stop returning the configured
 * values. setConvertSuccess raises that count, and the real getters skip the check.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ADAdvanceConfig {
    /**
     * Sentinel returned by PushPoolManager.findAdvanceConfig when no rule exists for a position;
     * toString recognises it by identity, not by field values.
     */
    public static final ADAdvanceConfig NOT_FOUND = new ADAdvanceConfig();

    /** 作用位置 */
    public int position;
    /** 作用点后的 类型 */
    private PushType mPushType = PushType.Null;
    /** 播放概率 */
    public int mPushRate = 0;
    /** 作用点播放时限，单日播放次数 */
    public int maxPlayTimeOneDay;

    /**
     * Successful forced conversions allowed before the configured type and channel stop applying;
     * Parse fills it from ext_limit with 0 when absent, and since any count is at least 0 the
     * fallback then applies from the start.
     */
    public int mConvertTimeLimit;

    /** 作用点播放时限，限定渠道 */
    private ChannelType signChannel = ChannelType.Null;

    /**
     * True only when ext_cd equals 1; any other value leaves it false.
     */
    public boolean useCd = false;

    /**
     * The fallback type depends on the sign of position: zero or above gives AD, below zero gives
     * Video, matching the default used in Parse.
     */
    public PushType getPushType() {
        // Once the stored count reaches the limit the configured type is ignored; e.g. with a
        // limit of 2, a count of 2 and position -3, Video is returned whatever ext_type said.
        if (getConvertSuccessTimeToday() >= mConvertTimeLimit) {
            return position >= 0 ? PushType.AD : PushType.Video;
        }
        return mPushType;
    }

    public ChannelType getSignChannel() {
        // Uses the same threshold as getPushType, so after the limit no channel is enforced.
        if (getConvertSuccessTimeToday() >= mConvertTimeLimit) {
            return ChannelType.Null;
        }
        return signChannel;
    }

    public PushType getRealPushType() {
        return mPushType;
    }

    public ChannelType getRealSignChannel() {
        return signChannel;
    }

    public void setConvertSuccess() {
        // Each call raises the stored count by one under the key PushController.getUniqueKey gives
        // for this config, so starting from 0 the limit is reached after mConvertTimeLimit calls.
        DataCenter.SetIntToSp(PushController.getUniqueKey(this), getConvertSuccessTimeToday() + 1);
        Logger.e("[" + this + "] 强转成功");
    }

    private int getConvertSuccessTimeToday() {
        return DataCenter.GetIntFromSp(PushController.getUniqueKey(this), 0);
    }

    /**
     * Every entry of ext_site shares the same ext_type, ext_prop, ext_site_num, ext_plat, ext_cd
     * and ext_limit values; "3,-1" yields two configs, one for position 3 and one for position -1.
     */
    public static List<ADAdvanceConfig> Parse(JSONObject jb) {
        List<ADAdvanceConfig> results = new ArrayList<>();
        /**
         * ext_site 位置
         * ext_type 作用点类型
         * ext_prop 播放概率
         * ext_site_num 限定访问
         * ext_plat 限定平台
         * ext_cd 是否使用cd*/
        try {
            String ext_site = JsonUtils.GetString(jb, "ext_site", "");
            List<String> positions = new ArrayList<String>();
            if (ext_site.contains(",")) {
                String[] split = ext_site.split(",");
                for (int i = 0; i < split.length; i++) {
                    positions.add(split[i]);
                }
            } else {
                positions.add(ext_site);
            }
            for(int i = 0; i < positions.size(); i++) {
                ADAdvanceConfig item = new ADAdvanceConfig();
                // An entry that is not an integer, including an empty ext_site, throws here and is
                // dropped silently, so the list can be shorter than the entry count or empty.
                try {
                    item.position = Integer.parseInt(positions.get(i));

                    int _push_type = JsonUtils.GetInt(jb, "ext_type", 0);
                    item.mPushType = PushType.Parse(_push_type);
                    // A missing or unknown ext_type falls back by position sign, so position 0
                    // gets AD.
                    if (item.mPushType == PushType.Null) {
                        item.mPushType = item.position >= 0 ? PushType.AD : PushType.Video;
                    }
                    item.mPushRate = JsonUtils.GetInt(jb, "ext_prop", 0);
                    item.maxPlayTimeOneDay = JsonUtils.GetInt(jb, "ext_site_num", 0);

                    String channelName = JsonUtils.GetString(jb, "ext_plat", "");
                    // An empty ext_plat keeps ChannelType.Null, meaning no channel is enforced.
                    if (!"".equalsIgnoreCase(channelName)) {
                        item.signChannel = ChannelType.paresType(channelName);
                    }
                    item.useCd = JsonUtils.GetInt(jb, "ext_cd", 0) == 1;
                    item.mConvertTimeLimit = JsonUtils.GetInt(jb, "ext_limit", 0);
                    results.add(item);
                } catch (Exception e) {
                }
            }
            return results;
        } catch (Exception e) {
            // A failure outside the per-entry catch yields null rather than an empty list, so
            // callers must check for null.
            return null;
        }
    }

    @Override
    public String toString() {
        if (this == NOT_FOUND) {
            return "[未找到高级选项配置]";
        }
        String _position = "位置[" + position;
        String _rate = "概率[" + mPushRate;
        String _maxTimeOneDay = "日限定次数[" + maxPlayTimeOneDay;
        // Today's play count for this position is looked up when the text is built, so the output
        // reflects that moment.
        String _alreadyTimesInThisPosition = "日已播放次数[" + PushController.getAdPlayedTimesToDayAtPosition(position);
        String _signPushType = "限定广告类型[" + mPushType;
        String _signChannel = "限定广告商[" + signChannel;
        String _convertLimit = "强转限定次数[" + mConvertTimeLimit;
        String _convertSuccess = "当日已强转次数[" + getConvertSuccessTimeToday();
        String _useCd = "是否使用CD[" + useCd;

        return _position + "] " + _rate + "] " + _maxTimeOneDay + "] " + _alreadyTimesInThisPosition + "] " + _signPushType + "] " + _signChannel + "] " + _convertLimit + "] " + _convertSuccess + "] " + _useCd + "] ";
    }
}
