/*
 * Queues ad units and drives their initialization in rounds. addUnitItem deduplicates units into a
 * static map keyed by type, and startInit begins a round for type Null. initNext asks the loader
 * strategy chosen from remote config for the next batch, groups the items by channel and passes
 * each group to that channel's doLoadUnits. Each load result lowers a per-type count, and when a
 * type's last result arrives initNext runs again for that type until the loader reports it
 * finished. All of this state is static and shared.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 加载单元管理器
 */
public class LoaderManager {

    /**
     * Built once, on the first getLoader call, so the remote config value read at that moment
     * fixes the strategy for the rest of the process.
     */
    private static ILoader _loaderImpl;
    private static HashMap<PushType, List<PushItem>> maps = new HashMap<>();
    /**
     * A key stays here after its unit leaves the map, so a unit already handed out can never be
     * queued again.
     */
    private static ArrayList<String> queuedKeys = new ArrayList<>();

    private static ILoader getLoader() {
        if (_loaderImpl == null) {

            // A value of 1 selects channel batches, 2 selects the one-queue loader, and any other
            // value selects one unit per type.
            long loaderType = FirebaseRemoteConfigManager.getLoadType();
            printLog("loaderType==>" + loaderType);
            if (loaderType == 1) {
                _loaderImpl = new ILoader_MulQueue_WithChannels_Impl(maps);
            } else if (loaderType == 2) {
                _loaderImpl = new ILoader_OneQueue_Impl(maps);
            } else {
                _loaderImpl = new ILoader_MulQueue_WithUnits_Impl(maps);
            }
        }
        return _loaderImpl;
    }

    private static void printLog(String log) {
        Logger.i("LoaderManager", log);
    }

    public static void addUnitItem(PushItem item) {
        printLog("[缓存队列] :" + item);
        if (item == null) {

            return;
        }

        if (item.mChannel == ChannelType.Null) {
            return;
        }
        // VIP users skip units in the AD, Native and Banner pools, judged by mPoolType rather than
        // mUnitType; Video units are still queued.
        if (AdSDKApi.IsVip() && (item.mPoolType == PushType.AD
                || item.mPoolType == PushType.Native
                || item.mPoolType == PushType.Banner)) {

            return;
        }

        // A unit is identified by channel, type and id joined with underscores.
        String map_key = item.mChannel + "_" + item.mUnitType + "_" + item.mUnitId;
        if (queuedKeys.contains(map_key)) {

            printLog("[缓存队列] 已经缓存过广告单元: " + item);
            return;
        }
        queuedKeys.add(map_key);

        if (!maps.containsKey(item.mUnitType)) {
            maps.put(item.mUnitType, new ArrayList<PushItem>());
        }

        if (maps.get(item.mUnitType).contains(item)) {
            return;
        }

        maps.get(item.mUnitType).add(item);
    }

    public static void startInit() {
        initNext(PushType.Null);
    }

    private static void initNext(final PushType loadType) {
        printLog("[加载队列] initNext" + loadType);
        //判断是否结束
        if (getLoader().isInitFinished(loadType)) {
            printLog("[加载队列] " + loadType + "的所有渠道的初始化已经完成");
            return;
        }

        //取当前可加载渠道单元
        List<PushItem> loads = getLoader().getNextInitItems(loadType);
        printLog("[加载队列] " + loads.size());

        //按渠道分组
        HashMap<ChannelType, List<PushItem>> group = new HashMap<>();
        HashMap<PushType, Integer> have_can_load = new HashMap<>();

        for (int i = 0; i < loads.size(); i++) {

            PushItem item = loads.get(i);
            // Each type in the batch starts at 0 and switches to 1 once any of its units passes
            // the channel check.
            if (!have_can_load.containsKey(item.mUnitType)) {
                have_can_load.put(item.mUnitType, 0);
            }
            printLog("[加载队列] 准备加载: " + item);
            // Units the pool refuses are dropped from this round; they are already out of the map,
            // so they are not retried.
            if (!PushPoolManager.checkCanLoadChannelType(item.mChannel, item.mUnitType)) {
                printLog("[加载队列] 可以加载加载: " + item);

                continue;
            }

            if (!group.containsKey(item.mChannel)) {
                group.put(item.mChannel, new ArrayList<PushItem>());
            }
            group.get(item.mChannel).add(item);
            have_can_load.put(item.mUnitType, 1);
        }

        //如果没有加载数据，则继续执行
        if (group.isEmpty()) {
            initNext(loadType);
            return;
        }

        Iterator<PushType> loop_type = have_can_load.keySet().iterator();
        while (loop_type.hasNext()) {
            PushType unit_type = loop_type.next();
            int havecount = have_can_load.get(unit_type);
            // A type whose units were all refused has no pending results to trigger its next
            // round, so it is advanced now; for example, with two refused Video units and one
            // accepted AD unit, initNext(Video) runs here while AD waits for its result.
            if (havecount == 0) {
                printLog("[加载队列] 当轮无可加载广告，直接进行下一轮");
                initNext(unit_type);
            }
        }

        Iterator<ChannelType> it = group.keySet().iterator();
        while (it.hasNext()) {
            ChannelType channel = it.next();
            // Each type counts its units in the channel's batch, so only the last result of a
            // type triggers that type's next round.
            final HashMap<PushType, Integer> temp_size = new HashMap<>();
            for (PushItem item : group.get(channel)) {
                Integer count = temp_size.get(item.mUnitType);
                temp_size.put(item.mUnitType, count == null ? 1 : count + 1);
            }
            ChannelManager.getChannel(channel).doLoadUnits(
                    group.get(channel),
                    new OnResultListener() {
                        @Override
                        public void OnResult(boolean success, Object extra) {
                            PushItem loadItem = (PushItem) extra;
                            printLog("[加载队列] 加载结果: " + loadItem);
                            if (loadItem != null) {
                                loadItem.mInitCallback = null;
                            }
                            // A null result falls back to this round's loadType when choosing
                            // which count to lower.
                            PushType type = loadItem != null ? loadItem.mUnitType : loadType;
                            Integer count = temp_size.get(type);
                            temp_size.put(type, count == null ? 0 : count - 1);
                            // With Video=2, the first result reads 2, stores 1 and does nothing;
                            // the second reads 1, stores 0 and calls initNext(Video). A type
                            // missing from the counts triggers at once.
                            if (count == null || count <= 1) {
                                initNext(type);
                            }
                        }
                    }
            );
        }
    }
}
