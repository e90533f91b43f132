/*
 * Keeps each ad unit in at most one of two static lists: a success removes it from failed and a
 * failure from loaded. Both methods lock the class, so the two lists change together.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.PushItem;

import java.util.ArrayList;

/**
 * Keeps the units that loaded and those whose last load failed.
 */
public class LoaderPool {

    private static final ArrayList<PushItem> mSuccess = new ArrayList<PushItem>();
    private static final ArrayList<PushItem> mFailed = new ArrayList<PushItem>();

    public static synchronized void addSuccessLoad(PushItem item) {
        // remove and contains match by PushItem.equals.
        mFailed.remove(item);
        // Repeated success reports leave the unit listed once.
        if (!mSuccess.contains(item)) {
            mSuccess.add(item);
        }
        Logger.i("LoaderPool", "loaded " + mSuccess.size() + ", failed " + mFailed.size());
    }

    public static synchronized void addLoadFail(PushItem item) {
        mSuccess.remove(item);
        if (!mFailed.contains(item)) {
            mFailed.add(item);
        }
        Logger.i("LoaderPool", "loaded " + mSuccess.size() + ", failed " + mFailed.size());
    }
}
