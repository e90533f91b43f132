package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One queue across all types: one unit at a time, every AD unit first, then Video, Banner,
 * Native (PushType order), each type in configuration order.
 */
public class ILoader_OneQueue_Impl extends ILoader {

    public ILoader_OneQueue_Impl(HashMap<PushType, List<PushItem>> datas) {
        super(datas);
    }

    /**
     * loadType is ignored: the next unit comes from the one queue.
     */
    @Override
    public List<PushItem> getNextInitItems(PushType loadType) {
        List<PushItem> items = new ArrayList<>();
        // Declaration order is AD, Video, Banner, Native, Null, which is not the order of the
        // codes.
        PushType[] types = PushType.values();
        for (int i = 0; i < types.length; i++) {
            List<PushItem> queue = mDatas.get(types[i]);
            if (queue == null || queue.isEmpty()) {
                // Empty or missing queues are removed as the loop passes them.
                mDatas.remove(types[i]);
                continue;
            }
            // Takes one unit and stops. The list holds at most one item and is empty once every
            // queue is done.
            items.add(queue.remove(0));
            if (queue.isEmpty()) {
                mDatas.remove(types[i]);
            }
            break;
        }
        return items;
    }

    /**
     * Finished only when the whole queue is empty, whatever type just loaded.
     */
    @Override
    public boolean isInitFinished(PushType loadType) {
        return super.isInitFinished(PushType.Null);
    }
}
