package com.games.gp.sdks.ad.models;

/**
 * Result of PushPoolManager.findNextPushItem.
 */
public class PushSelectResult {
    /** 该类型是否有配置 */
    public boolean hasData;
    /** 今日次数是否已用尽 */
    public boolean isLimit;
    /** 选中的广告单元，null 表示没有准备好的 */
    public PushItem mPushItem;
}
