package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request: what to show, where, and whom to tell.
 */
public class PushAdConfig {
    /** 实际展示的广告类型 */
    public PushType realAdType = PushType.Null;
    /** 游戏中的广告位置 */
    public int position;
    /** 选中的广告单元 */
    public PushItem mItem;
    /**
     * Receives the outcome with realAdType's value, which is the type actually shown.
     */
    public AdResultCallback callback;

    /** native 左下角坐标和高度 */
    public int xOfLeftBottom;
    public int yOfLeftBottom;
    public int height;
    /** banner/native 背景色 */
    public int bgColor;
    /** banner 是否在底部 */
    public boolean atBottom;
}
