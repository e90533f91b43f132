/*
 * Describes one ad unit of a channel together with its runtime counters. The per-loop count and
 * loop number are compared and reset by PushPoolManager's ordered selection. The daily play count
 * is not stored here but fetched from PushController.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.share.OnResultListener;

/**
 * mPriorityOrRate is read as a priority in ordered selection, where the smallest value wins, and
 * as a weight in rate selection; an item is an ordered candidate only while mCurrentOneLoopTime is
 * below mUnitMaxTimeOneLoop, so a cap of 0 is never picked there.
 */
public class PushItem {
    /** 渠道 */
    public ChannelType mChannel;
    /** 运营商中，广告类型 */
    public PushType mUnitType;
    /** 广告池类型 */
    public PushType mPoolType;
    /**
     * 广告位ID/唯一标识
     */
    public String mUnitId;
    /**
     * 当前广告位，每日可以曝光的次数
     */
    public int mUnitMaxTimeOneDay;
    /**
     * 优先级，或者是权重值
     */
    public int mPriorityOrRate;
    /**
     * 当前广告位时段天，播放次数限制
     */
    public int mUnitMaxTimeOneLoop;
    /**
     * 当前广告位时段天，已经播放次数
     */
    public int mCurrentOneLoopTime;
    /**
     * 当前广告池的循环次数
     */
    public int mCurrentLoopCount = 0;

    /**
     * 加载状态变更
     */
    public UnitLoadStatus mLoadStatus = UnitLoadStatus.IDLE;

    /**
     * 初始化监听
     */
    public OnResultListener mInitCallback = null;

    /** 播放完成标志 */
    public boolean playCompleteFlags = false;

    /**
     * 开启新的循环
     */
    public void tryNewLoop() {
        // Clearing the per-loop count lets the item compete again in ordered selection, while the
        // loop counter only ever grows.
        mCurrentOneLoopTime = 0;
        mCurrentLoopCount++;
    }

    @Override
    public String toString() {
        String _channel = "渠道[" + mChannel;
        String _poolType = "广告池类型[" + mPoolType;
        String _unitType = "广告类型[" + mUnitType;
        String _unitId = "版位[" + mUnitId;
        String _unitMaxTimeOneDay = "日上限[" + mUnitMaxTimeOneDay;
        // The daily count is queried from PushController each time the text is built.
        String _unitAlreadyTimesOneDay = "当日次数[" + PushController.getPushItemAlreadyPlayTimesToday(this);
        String _priorityOrRate = "优先级/概率[" + mPriorityOrRate;
        String _maxTimeOneLoop = "单次循环上限[" + mUnitMaxTimeOneLoop;
        String _curTimeOneLoop = "当前单次循环次数[" + mCurrentOneLoopTime;
        String _loopCount = "当前循环计数[" + mCurrentLoopCount;
        String _loadStatus = "加载状态[" + mLoadStatus;

        return _channel +"] " + _poolType + "] " + _unitType + "] " + _unitId + "] " + _unitMaxTimeOneDay + "] " + _unitAlreadyTimesOneDay
                + "] " + _priorityOrRate + "] " + _maxTimeOneLoop + "] " + _curTimeOneLoop + "] " + _loopCount + "] " + _loadStatus + "] ";
    }
}
