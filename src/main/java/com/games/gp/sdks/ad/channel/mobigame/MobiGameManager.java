/*
 * Adapts the MobiGame video and screen-ad API to the BaseChannel lifecycle through a single
 * eagerly created instance. doLoadUnit sends each PushItem to createVideo or createScreen. Each of
 * these registers a MobiGame listener that captures the item and forwards every load, display,
 * close and end event to the matching BaseChannel callback. showAd and showVideo do the base-class
 * work first and then tell MobiGame to show. isReady asks MobiGame directly instead of tracking
 * load events.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

/**
 * 广告管理
 */
public class MobiGameManager extends BaseChannel {

	/**
	 * Created when the class loads; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static MobiGameManager Instance = new MobiGameManager();

	private MobiGameManager() {
		// 防止外部初始化
	}

	public static MobiGameManager getInstance() {
		return Instance;
	}

	@Override
	protected void doInitSDK() {
	}

	@Override
	protected boolean doLoadUnit(PushItem item) {
		// Only Video and AD units start a MobiGame load; any other unit type returns false without
		// touching MobiGame.
		switch (item.mUnitType) {
		case Video:
			createVideo(item);
			return true;

		case AD:
			createScreen(item);
			return true;
		}
		return false;
	}

	private void createScreen(final PushItem item) {
		// The listener captures item, so every later event is reported against the unit that
		// requested this load.
		MobiGame.InitAd(GPSDK.staIshorizontal, new MobiGame.MobiAdListener() {

			@Override
			public void OnAdReady() {
				MobiGameManager.this.onAdLoaded(item);
			}

			@Override
			public void OnAdFail(String msg) {
				MobiGameManager.this.onAdLoadFail(item, msg);
			}

			@Override
			public void OnNoFill() {
				MobiGameManager.this.onAdNoFill(item);
			}

			@Override
			public void OnAdStart() {
				MobiGameManager.this.onAdDisplay(item);
			}

			@Override
			public void OnAdClose() {
				// A screen ad has no separate end event, so closing it reports both close and
				// completion; the close goes straight to BaseChannel's onAdClose.
				MobiGameManager.super.onAdClose(item);
				MobiGameManager.this.onAdCompletion(item);
			}

			@Override
			public void OnAdClick() {
			}

			@Override
			public void ImageNotLoaded() {
			}
		});
	}

	private void createVideo(final PushItem item) {
		printLog(PushType.Video, " 尝试加载[]");

		MobiGame.InitVideo(GPSDK.staIshorizontal, new MobiGame.MobiVideoListener() {

			@Override
			public void OnVideoReady() {
				MobiGameManager.this.onAdLoaded(item);
			}

			@Override
			public void OnVideoFail(String msg) {
				MobiGameManager.this.onAdLoadFail(item, msg);
			}

			@Override
			public void OnNoFill() {
				MobiGameManager.this.onAdNoFill(item);
			}

			@Override
			public void OnVideoStart() {
				MobiGameManager.this.onAdDisplay(item);
			}

			@Override
			public void OnVideoClose() {
				MobiGameManager.this.onAdClose(item);
			}

			@Override
			public void OnVideoClick() {
			}

			@Override
			public void OnVideoEnd(boolean isSkip) {
				// The player's skip flag picks the outcome: true reports a skip, false a full
				// view.
				if (isSkip)
					MobiGameManager.this.onAdSkip(item);
				else
					MobiGameManager.this.onAdCompletion(item);
			}
		});

	}

	@Override
	public void showAd(int position, PushItem item) {
		super.showAd(position, item);
		// position and item reach only the base class; MobiGame.ShowAd takes no arguments.
		MobiGame.ShowAd();
	}

	@Override
	public void showVideo(int position, PushItem item) {
		super.showVideo(position, item);

		MobiGame.ShowVideo();
	}

	@Override
	public ChannelType getChannel() {
		return ChannelType.gmg;
	}

	@Override
	public boolean hasAdType(PushType type) {

		switch (type) {
		case Video:
		case AD:
			return true;
		}
		return false;
	}

	@Override
	public void reloadAd(PushItem item) {
	}

	@Override
	public boolean validateParam(PushType type) {
		return true;
	}

	@Override
	public boolean isReady(PushItem item) {
		// Readiness is polled from MobiGame per unit type rather than taken from the onAdLoaded
		// callbacks.
		switch (item.mUnitType) {
		case Video:
			return MobiGame.IsVideoReady();
		case AD:
			return MobiGame.IsAdReady();
		}
		return false;
	}

}
