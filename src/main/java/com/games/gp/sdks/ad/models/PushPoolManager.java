/*
 * Keeps ad configuration in static maps that add and set calls fill before any lookup: pop type
 * per push type, channel settings per channel, unit lists per push type and advanced configs per
 * position. findNextPushItem is the main selection path. It narrows a push type's list to a signed
 * channel when it can, then picks one unit by weighted random or by ascending priority with
 * per-loop caps, and reports whether the type is used up for today. The other queries answer
 * readiness and load questions.
 */
package com.games.gp.sdks.ad.models;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class PushPoolManager {
    //key 广告类型
    private static HashMap<PushType, PopType> mPopTypes = new HashMap<PushType, PopType>();

    /**渠道广告把控*/
    private static HashMap<ChannelType, PushChannelItem> mChannelConfig = new HashMap<>();

    /**广告类型&位置***/
    private static HashMap<PushType, ArrayList<PushItem>> mPushItemsByPushType = new HashMap<PushType, ArrayList<PushItem>>();

    /**高级选项**/
    private static HashMap<Integer, ADAdvanceConfig> mAdvanceList = new HashMap<Integer, ADAdvanceConfig>();

    public static void addPushChannelConfig(PushChannelItem channelItem) {
        // One config per channel; adding a second for the same channel replaces the first.
        mChannelConfig.put(channelItem.mChannel, channelItem);
    }

    public static PushChannelItem getPushChannelConfig(ChannelType type) {
        // Returns null, not a default, when the channel has no config.
        if (!mChannelConfig.containsKey(type)) {
            return null;
        }
        return mChannelConfig.get(type);
    }

    public static void addPushItem(PushType type, PushItem pushItem) {
        // Null items are ignored; the same item added twice is kept twice and then weighs double
        // in rate selection.
        if (pushItem == null) {
            return;
        }
        // The type given here is only the list key and may differ from the item's own mUnitType;
        // several lookups below match on item fields instead of this key.
        if (!mPushItemsByPushType.containsKey(type)) {
            mPushItemsByPushType.put(type, new ArrayList<PushItem>());
        }

        mPushItemsByPushType.get(type).add(pushItem);
    }

    /**
     * 查找今日仍可播放的广告位ID
     */
    public static ArrayList<String> findUnits(ChannelType channel, PushType pushType) {
        // Scans every list, matching each item's own channel and unit type, and keeps each
        // non-empty unit id once, only while PushController reports plays left today.
        ArrayList<String> results = new ArrayList<String>();
        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
        if (it == null) {
            return null;
        }
        while (it.hasNext()) {
            ArrayList<PushItem> children = mPushItemsByPushType.get(it.next());
            if (children == null || children.size() == 0) {
                continue;
            }
            for (int i = 0; i < children.size(); i++) {
                PushItem item = children.get(i);
                if (item.mChannel == channel && item.mUnitType == pushType) {
                    if (!TextUtils.isEmpty(item.mUnitId) && !results.contains(item.mUnitId) && PushController.isPushItemHasPlayTimeToday(item)) {
                        results.add(item.mUnitId);
                    }
                }
            }
        }
        return results;
    }

    /**
     * 根据 渠道平台、广告类型、广告位、找到PushItem
     */
    public static PushItem findPushItemByUnit(ChannelType channel, PushType pushType, String uuid) {
        // Returns the first match on channel, unit type and id across all lists; lists are visited
        // in HashMap order, so when one unit sits in two lists either copy may come back.
        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
        if (it == null) {
            return null;
        }
        while (it.hasNext()) {
            ArrayList<PushItem> children = mPushItemsByPushType.get(it.next());
            if (children == null || children.size() == 0) {
                continue;
            }
            for (int i = 0; i < children.size(); i++) {
                PushItem item = children.get(i);
                if (item.mChannel == channel && item.mUnitType == pushType && item.mUnitId.equals(uuid)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void addAdvanceConfig(ADAdvanceConfig item) {
        // One config per position; a later config for the same position replaces the earlier one.
        mAdvanceList.put(item.position, item);
    }

    public static ADAdvanceConfig findAdvanceConfig(int position) {
        if (mAdvanceList == null) {
            return ADAdvanceConfig.NOT_FOUND;
        }
        // Never returns null: an absent position gives the NOT_FOUND sentinel.
        if (!mAdvanceList.containsKey(position)) {
            return ADAdvanceConfig.NOT_FOUND;
        }
        ADAdvanceConfig ret = mAdvanceList.get(position);
        if (ret == null) {
            ret = ADAdvanceConfig.NOT_FOUND;
        }
        return ret;
    }

    public static ArrayList<Integer> findAllAdvancePos(PushType pushType) {
        if (mAdvanceList == null) {
            return null;
        }
        // Only AD and Video have positions; every other type gets null rather than an empty list.
        if (pushType != PushType.Video && pushType != PushType.AD) {
            return null;
        }
        Iterator<Integer> it = mAdvanceList.keySet().iterator();
        ArrayList<Integer> ret = new ArrayList<Integer>();
        while (it.hasNext()) {
            int position = it.next();
            // AD takes positive positions and Video negative ones, so position 0 is returned for
            // neither; the order follows HashMap iteration, not numeric order.
            if (pushType == PushType.AD && position > 0 || pushType == PushType.Video && position < 0) {
                ret.add(position);
            }
        }
        return ret;
    }

    public static PushSelectResult findNextPushItem(PushType type, ChannelType _signChannel) {
        PushSelectResult result = new PushSelectResult();
        // hasData means the type has at least one unit; isLimit is set only when nothing was
        // picked and no unit of the type has plays left today, which tells used-up apart from
        // not-yet-ready.
        result.hasData = false;
        result.isLimit = false;
        if (mPushItemsByPushType.containsKey(type)) {
            ArrayList<PushItem> items = mPushItemsByPushType.get(type);
            if (items == null || items.size() == 0) {
                //do nothing
            } else {
                result.hasData = true;
                PushItem tmp = null;

                // This pass only logs each unit's readiness and does not affect the pick.
                for (int k=0; k<items.size(); k++) {
                    tmp = items.get(k);
                    if (!validatePushItem(tmp)) {
                        Logger.e("[" + _signChannel + ", " + type + "]  [" + tmp + "] NotReady...");
                    } else {
                        Logger.e("[" + _signChannel + ", " + type + "]  [" + tmp + "] IsReady...");
                    }
                }
                // With a signed channel only that channel's units are considered, but if it has
                // none the full list is used, so the result may come from another channel.
                if (_signChannel != ChannelType.Null) {
                    ArrayList<PushItem> tmps = new ArrayList<PushItem>();
                    for (int i=0; i<items.size(); i++) {
                        tmp = items.get(i);
                        if (tmp.mChannel == _signChannel) {
                            tmps.add(tmp);
                        }
                    }
                    if (tmps.size() > 0) {
                        items = tmps;
                    } else {
                        Logger.e("[" + _signChannel + "] 没有可以播放的广告");
                    }
                }

                // A type with no pop type set uses ordered selection; a pop type other than the
                // two handled leaves mPushItem null.
                switch (getPopType(type)) {
                    case 概率:
                        result.mPushItem = findNextPushItemRate(items);
                        break;

                    case 顺序:
                        result.mPushItem = findNextPushItemQueue(items);
                        break;

                    default:

                        break;
                }
                if (result.mPushItem == null) {
                    // isLimit is judged on the type's whole list, not the channel-filtered one.
                    result.isLimit = !checkTodayHasAdToPlayForType(type);
                }
            }
        }
        Logger.e("[" + _signChannel + ", " + type + "] 条件的查找结果为 " +
                "[hasData=" + result.hasData + ", isLimit=" + result.isLimit + ", pushItem=" + result.mPushItem + "]");
        return result;
    }

    private static PushItem findNextPushItemQueue(ArrayList<PushItem> items) {
        PushItem result = null;
        // priority holds one entry per candidate, duplicates included, while cache groups
        // candidates by that value in list order.
        ArrayList<Integer> priority = new ArrayList<Integer>();
        HashMap<Integer, ArrayList<PushItem>> cache = new HashMap<Integer, ArrayList<PushItem>>();

        boolean hasReady = false;
        PushItem tmp = null;

        for (int i=0; i<items.size(); i++) {
            tmp = items.get(i);
            if (validatePushItem(tmp)) {
                hasReady = true;

                // A ready item that has used up its per-loop cap is skipped but still sets
                // hasReady.
                if (tmp.mCurrentOneLoopTime < tmp.mUnitMaxTimeOneLoop) {
                    priority.add(tmp.mPriorityOrRate);
                    if (!cache.containsKey(tmp.mPriorityOrRate)) {
                        cache.put(tmp.mPriorityOrRate, new ArrayList<PushItem>());
                    }
                    cache.get(tmp.mPriorityOrRate).add(tmp);
                }
            }
        }

        // When ready items exist but all have reached their per-loop caps, every item in the list,
        // ready or not, starts a new loop and candidates are collected again; if none is ready no
        // reset happens and null is returned.
        if (priority.size() == 0 && hasReady) {
            //重置
            Logger.e("[重置循环次数]");
            for (int i=0; i<items.size(); i++) {
                tmp = items.get(i);
                if (tmp != null) {
                    tmp.tryNewLoop();
                }
            }

            for (int i=0; i<items.size(); i++) {
                tmp = items.get(i);
                if (validatePushItem(tmp)) {
                    if (tmp.mCurrentOneLoopTime < tmp.mUnitMaxTimeOneLoop) {
                        priority.add(tmp.mPriorityOrRate);
                        if (!cache.containsKey(tmp.mPriorityOrRate)) {
                            cache.put(tmp.mPriorityOrRate, new ArrayList<PushItem>());
                        }
                        cache.get(tmp.mPriorityOrRate).add(tmp);
                    }
                }
            }
        }

        if (priority.size() > 0) {
            // Sorting ascending makes the smallest priority value win, and among equal values the
            // earliest in the list wins; e.g. priorities 2, 1, 1 pick the first item with priority
            // 1.
            Collections.sort(priority);

            ArrayList<PushItem> list =  cache.get(priority.get(0));
            result = list.get(0);
        }

        return result;
    }

    private static PushItem findNextPushItemRate(ArrayList<PushItem> items) {
        PushItem result = null;
        int totalRate = 0;
        ArrayList<PushItem> queue = new ArrayList<PushItem>();
        PushItem tmp = null;

        for (int j=0; j<items.size(); j++) {
            tmp = items.get(j);
            if (validatePushItem(tmp)) {
                // Weights are summed over ready items only; per-loop caps play no part here.
                totalRate += tmp.mPriorityOrRate;
                queue.add(tmp);
            }
        }

        // No ready item, or weights summing to zero or less, yields null.
        if (totalRate <= 0) {
            return null;
        }

        Random r = new Random();
        // Cumulative pick: with weights 30 and 70 the total is 100, a draw of 0 to 29 picks the
        // first and 30 to 99 the second; an item of weight 0 is never picked.
        int random = r.nextInt(totalRate);
        int tmpRate = 0;
        for (int k=0; k<queue.size(); k++) {
            tmp = queue.get(k);
            tmpRate += tmp.mPriorityOrRate;
            if (random < tmpRate) {
                result = tmp;
                break;
            }
        }
        return result;
    }

    public static PopType getPopType(PushType pushType) {
        // Defaults to 顺序 when no pop type was set for this push type.
        if (!mPopTypes.containsKey(pushType)) {
            return PopType.顺序;
        }
        return mPopTypes.get(pushType);
    }

    public static void setPopType(PushType pushType, PopType popType) {
        mPopTypes.put(pushType, popType);
    }

    public static boolean checkTodayHasAdToPlayForType(PushType type) {
        // True once any unit of the type has plays left today; channel readiness is not checked.
        if (!mPushItemsByPushType.containsKey(type)) {
            return false;
        }
        ArrayList<PushItem> items = mPushItemsByPushType.get(type);
        if (items == null || items.size() == 0) {
            return false;
        }
        for (int i=0; i<items.size(); i++) {
            if (PushController.isPushItemHasPlayTimeToday(items.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsPushTypeHasReady(PushType pushType) {
        if (pushType == PushType.Null) {
            return false;
        }
        if (!mPushItemsByPushType.containsKey(pushType)) {
            return false;
        }
        ArrayList<PushItem> items = mPushItemsByPushType.get(pushType);
        if (items == null || items.size() == 0) {
            return false;
        }
        for (int i=0; i<items.size(); i++) {
            PushItem tmp = items.get(i);
            // Only channel readiness is checked here, not remaining daily plays, unlike
            // validatePushItem.
            if (ChannelManager.getChannel(tmp.mChannel).isReady(tmp)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<PushItem> getReadysChannel(PushType pushType) {
        if (pushType == PushType.Null) {
            return null;
        }
        if (!mPushItemsByPushType.containsKey(pushType)) {
            return null;
        }
        ArrayList<PushItem> items = mPushItemsByPushType.get(pushType);
        if (items == null || items.size() == 0) {
            return null;
        }
        // Null type or no units gives null, but units that exist with none ready give an empty
        // list.
        ArrayList<PushItem> channels = new ArrayList<PushItem>();
        for (int i=0; i<items.size(); i++) {
            PushItem tmp = items.get(i);
            if (ChannelManager.getChannel(tmp.mChannel).isReady(tmp)) {
                channels.add(tmp);
            }
        }
        return channels;
    }

    public static boolean checkChannelCanPlay(ChannelType channelType, PushType pushType) {
        if (channelType == ChannelType.Null) {
            return false;
        }
        if (pushType == PushType.Null) {
            return false;
        }
        if (!mPushItemsByPushType.containsKey(pushType)) {
            return false;
        }
        ArrayList<PushItem> items = mPushItemsByPushType.get(pushType);
        if (items == null || items.size() == 0) {
            return false;
        }
        for (int i=0; i<items.size(); i++) {
            PushItem tmp = items.get(i);
            if (channelType == tmp.mChannel) {
                // Needs both plays left today and channel readiness for at least one unit of that
                // channel.
                if (validatePushItem(tmp)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkCanLoadUnit(PushItem pushItem) {
        // pushItem and its unit id must be non-null, as both are dereferenced.
        ChannelType channel = pushItem.mChannel;
        PushType type = pushItem.mUnitType;
        String unit = pushItem.mUnitId;

        if (channel == ChannelType.Null){
            return false;
        }
        if (type == PushType.Null) {
            return false;
        }
        BaseChannel channelMgr = ChannelManager.getChannel(channel);
        // The channel must support the type and accept its parameters before the unit lists are
        // searched.
        if (!channelMgr.hasAdType(type)) {
            Logger.i("checkCanLoadUnit false hasAdType: [" + type + "]");
            return false;
        }

        if (!channelMgr.validateParam(type)) {
            Logger.i("checkCanLoadUnit false validateParam: [" + type + "]");
            return false;
        }

        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();

        while (it.hasNext()) {
            ArrayList<PushItem> children = mPushItemsByPushType.get(it.next());
            if (children == null || children.size() == 0) {
                continue;
            }
            for (int i = 0; i < children.size(); i++) {
                PushItem item = children.get(i);
                if (item.mChannel == channel && item.mUnitType == type) {
                    // The unit can load if any registered item with the same channel, type and id
                    // still has plays left today, whichever list holds it.
                    if (unit.equals(item.mUnitId) && PushController.isPushItemHasPlayTimeToday(item)) {
                        return true;
                    }
                }
            }
        }
        Logger.e(channel + ", " + type + " 没有可播放的次数，不继续加载");
        return false;
    }

    public static boolean checkCanLoadChannelType(ChannelType channelType, PushType pushType) {
        if (channelType == ChannelType.Null) {
            return false;
        }
        if (pushType == PushType.Null) {
            return false;
        }
        BaseChannel channelMgr = ChannelManager.getChannel(channelType);
        if (!channelMgr.hasAdType(pushType)) {
            Logger.e("[" + channelType + ", " + pushType + "] no this type config");
            return false;
        }

        if (!channelMgr.validateParam(pushType)) {
            Logger.e("[" + channelType + ", " + pushType + "] 参数不对");
            return false;
        }

        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
        if (it == null) {
            return false;
        }
        while (it.hasNext()) {
            ArrayList<PushItem> children = mPushItemsByPushType.get(it.next());
            if (children == null || children.size() == 0) {
                continue;
            }
            for (int i = 0; i < children.size(); i++) {
                PushItem item = children.get(i);
                if (item.mChannel == channelType) {
                    if (item.mUnitType == pushType) {
                        //ignore day times limit.
                        if (item.mUnitType == PushType.Banner || PushController.isPushItemHasPlayTimeToday(item)) {
                            return true;
                        }
                        Logger.e("[" + channelType + ", " + pushType +"] 今日次数已用尽");
                    }
                }
            }
        }
        Logger.e(channelType + ", " + pushType + " 没有可播放的次数，跳过");
        return false;
    }

    public static boolean checkHasData(PushType type) {
        if (type == PushType.Null) {
            // A Null type asks whether any unit list has been registered at all.
            if (mPushItemsByPushType.isEmpty()) {
                return false;
            }
            return true;
        }

        //广告类型
        if (!mPushItemsByPushType.containsKey(type)) {
            return false;
        }

        ArrayList<PushItem> items = mPushItemsByPushType.get(type);
        if (items == null || items.size() == 0) {
            return false;
        }
        return true;
    }

    private static boolean validatePushItem(PushItem pushItem) {
        if (pushItem == null) {
            return false;
        }

        // Daily plays are checked first, so channel readiness is only queried for items that still
        // have plays.
        if (!PushController.isPushItemHasPlayTimeToday(pushItem)) {
            return false;
        }

        if (!ChannelManager.getChannel(pushItem.mChannel).isReady(pushItem)) {
            return false;
        }
        return true;
    }

}
