/*
 * Init strategy that hands out one unit per type on each call, taken from the head of that type's
 * pending list, so units load strictly in list order. Items handed out are removed from the shared
 * map, and a type's key is dropped as soon as its list is empty.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ILoader_MulQueue_WithUnits_Impl extends ILoader {

    public ILoader_MulQueue_WithUnits_Impl(HashMap<PushType, List<PushItem>> datas) {
        super(datas);
    }

    @Override
    public List<PushItem> getNextInitItems(PushType loadType) {
        List<PushItem> items = new ArrayList<>();
        if (loadType != PushType.Null) {
            PushItem item = getNextItemByType(loadType);
            if (item != null) {
                items.add(item);
            }
            return items;
        }

        // For Null this takes one head item from each non-Null type in enum order: with Video [v1,
        // v2] and AD [a1] it returns [v1, a1], leaving Video [v2] and removing the AD key.
        PushType[] types = PushType.values();
        for (int i = 0; i < types.length; i++) {
            PushType type = types[i];
            if (type != PushType.Null) {
                PushItem item = getNextItemByType(type);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private PushItem getNextItemByType(PushType type) {
        if (!mDatas.containsKey(type)) {
            return null;
        }
        List<PushItem> items = mDatas.get(type);
        if (items == null) {
            return null;
        }
        // An empty list found here is also removed, so isInitFinished(Null) can later report true.
        if (items.isEmpty()) {
            mDatas.remove(type);
            return null;
        }

        PushItem item = items.remove(0);
        if (items.isEmpty()) {
            mDatas.remove(type);
        }
        return item;
    }
}
