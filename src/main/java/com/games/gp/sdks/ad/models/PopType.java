package com.games.gp.sdks.ad.models;

/**
 * Pool selection mode.
 */
public enum PopType {
    /** 按优先级顺序 */
    顺序,
    /** 按权重概率 */
    概率
}
