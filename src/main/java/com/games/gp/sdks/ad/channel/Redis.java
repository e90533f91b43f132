package com.games.gp.sdks.ad.channel;

import java.util.HashMap;

/**
 * In-memory key to object store (views, flags, ad objects), shared by the channels.
 */
public class Redis {

    /**
     * One map for the whole process; every read and write takes the class lock, so calls from any
     * thread see each other's writes.
     */
    private static final HashMap<String, Object> mDatas = new HashMap<String, Object>();

    public static synchronized Object getKey(String key) {
        return mDatas.get(key);
    }

    public static synchronized void setKey(String key, Object value) {
        mDatas.put(key, value);
    }
}
