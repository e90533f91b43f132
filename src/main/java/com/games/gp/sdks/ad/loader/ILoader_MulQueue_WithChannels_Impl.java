/*
 * Init strategy that takes, for each type, every pending unit belonging to the same channel as
 * that type's first pending unit, so one channel's units load together. With Null it collects such
 * a batch for every non-Null type in enum order and merges them. Taken units are removed from the
 * shared map, and a type whose list empties is dropped so that isInitFinished can report
 * completion.
 */
package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ILoader_MulQueue_WithChannels_Impl extends ILoader {

    public ILoader_MulQueue_WithChannels_Impl(HashMap<PushType, List<PushItem>> datas) {
        super(datas);
    }

    @Override
    public List<PushItem> getNextInitItems(PushType loadType) {
        ArrayList<PushItem> items = new ArrayList<>();
        // Null gathers one channel batch per type; any other type gathers only its own batch.
        if (loadType == PushType.Null) {
            PushType[] types = PushType.values();
            for (int i = 0; i < types.length; i++) {
                PushType type = types[i];
                if (type != PushType.Null) {
                    items.addAll(getFirstChannelUnits(type));
                }
            }
        } else {
            items.addAll(getFirstChannelUnits(loadType));
        }

        return items;
    }

    private List<PushItem> getFirstChannelUnits(PushType type) {
        ArrayList<PushItem> finds = new ArrayList<>();
        if (!mDatas.containsKey(type)) {
            return finds;
        }
        List<PushItem> items = mDatas.get(type);
        if (items == null) {
            return finds;
        }
        if (items.isEmpty()) {
            return finds;
        }

        //从所有数据里找到同一个优先级别的数据
        ChannelType findChannel = ChannelType.Null;
        // The channel of the first matching item wins: for [A(X), B(Y), C(X)] the batch is [A, C]
        // and [B] stays. Items whose mUnitType differs from the key are never taken.
        for (int i = 0; i < items.size(); i++) {
            PushItem item = items.get(i);
            if (item.mUnitType == type) {
                if (findChannel == ChannelType.Null) {
                    findChannel = item.mChannel;
                }
                if (findChannel == item.mChannel) {
                    finds.add(item);
                }
            }
        }
        // Removal waits until after the indexed scan, so the list is not changed while it is being
        // walked.
        items.removeAll(finds);
        // Dropping the emptied key lets isInitFinished(Null) become true once all types are
        // drained.
        if (items.isEmpty()) {
            mDatas.remove(type);
        }

        return finds;
    }
}
