/*
 * Base for the strategies that hand out batches of pending ad units to initialize. Every strategy
 * shares one map from unit type to a pending list, and subclasses drain that map as they hand
 * items out. isInitFinished treats a type as done once its list is absent, null or empty, and for
 * Null it requires the whole map to be empty.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.HashMap;
import java.util.List;

public abstract class ILoader {

    /**
     * Held by reference: it is the map LoaderManager fills, so additions there and removals here
     * are seen by both.
     */
    protected HashMap<PushType, List<PushItem>> mDatas = null;

    public ILoader(HashMap<PushType, List<PushItem>> datas) {
        mDatas = datas;
    }

    /**
     * 下一批初始化的数据
     */
    public abstract List<PushItem> getNextInitItems(PushType loadType);

    public boolean isInitFinished(PushType loadType) {
        if (loadType == PushType.Null) {
            // Null stands for all types, so this is true only after every key has been removed; a
            // key left with an empty list still counts as unfinished here.
            return mDatas.isEmpty();
        } else {
            if (!mDatas.containsKey(loadType)) {
                //如果广告位配置里不存在这个Type的广告单元，那么不需要初始化
                return true;
            } else {
                List<PushItem> items = mDatas.get(loadType);
                if (items == null) {
                    //如果广告位配置里不存在这个Type的广告单元，那么不需要初始化
                    return true;
                }
                //当初始化任务列表为空，那么就算初始化完成
                return items.isEmpty();
            }
        }
    }
}
