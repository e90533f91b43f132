/*
 * Abstract base for ad network channels: it tracks display state per ad type, loads units with
 * timeouts, and places banner and native views through BannerManager and NativeManager. Subclasses
 * supply SDK setup, loading and readiness checks. They report back through the protected onAd*
 * callbacks, which update the PushItem's load status, send logs and notify the item's listener or
 * ADCallBack. Static fields record which channel currently owns the banner and native slots. Each
 * instance has its own main-looper Handler for load timeouts and delayed banner reloads.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.inf.ADCallBack;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.models.UnitLoadStatus;
import com.games.gp.sdks.share.OnResultListener;

import java.util.HashMap;
import java.util.List;

public abstract class BaseChannel {


    /**
     * Shared by all channels. showBanner and showNative read these to hide the previous channel's
     * view, then set them to this.
     */
    public static BaseChannel mCurrentBannerChannel = null; //当前banner展示渠道
    public static BaseChannel mCurrentNativeChannel = null; //当前native展示渠道

	/**
	 * Set true when a full-screen ad or video starts displaying, and false when one closes.
	 */
	public static boolean hasVideoOrAdViewShowing = false;
	/**
	 * One ChannelStatus per ad type, created on first request by getStatus.
	 */
	private HashMap<PushType, ChannelStatus> mStatusMap = new HashMap<PushType, ChannelStatus>();
	private boolean isChannelIntialized = false;

    private static final int MSG_RELOAD_BANNER = 2;

    protected Activity getActivity(){
		return AdSDKApi.GetContext();
	}
	/**
	 * Returns "" when no config exists for this channel.
	 */
	public String getAppId(){
		PushChannelItem channelItem = PushPoolManager.getPushChannelConfig(getChannel());
		if(channelItem == null) return "";
		return channelItem.mAppId;
	}
	public String getAppKey(){
		PushChannelItem channelItem = PushPoolManager.getPushChannelConfig(getChannel());
		if(channelItem == null) return "";
		return channelItem.mAppKey;
	}

	@NonNull
	public ChannelStatus getStatus(PushType type){
		ChannelStatus status;
		if(mStatusMap.containsKey(type)){
			status = mStatusMap.get(type);
		}else{
			status = new ChannelStatus();
			mStatusMap.put(type, status);
		}
		return status;
	}

	public abstract ChannelType getChannel();
	/*
	 * 校验初始化参数
	 */
	public abstract boolean validateParam(PushType adType);

	/*
	 * 是否支持某种广告
	 */
	public abstract boolean hasAdType(PushType type);
	/*
	 * 初始化sdk
	 */
	protected abstract void doInitSDK();
	/*
	 * 加载广告
	 * 每种广告位的加载在这个接口里封装
	 */
	protected abstract boolean doLoadUnit(PushItem item);
	/*
	 * 检测广告内容是否已经准备好
	 * 即是否可以播放
	 */
	public abstract boolean isReady(PushItem item);
	/*
	 * 重加载广告
	 */
	public abstract void reloadAd(PushItem item);



    /**
     * Stores position and item so that later callbacks such as onAdCompletion and onAdSkip report
     * the requested position.
     */
    public void showVideo(int position, PushItem item){
		printLog(PushType.Video, " 广告请求播放[" + item + "]");

		ChannelStatus status = getStatus(PushType.Video);
		status.mPosition = position;
		status.isRequestPlaying = true;
		status.mPushItem = item;

		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, position);
	}
	public void showAd(int position, PushItem item){
		printLog(PushType.AD, " 广告请求播放[" + item + "]");

		ChannelStatus status = getStatus(PushType.AD);
		status.mPosition = position;
		status.isRequestPlaying = true;
		status.mPushItem = item;

		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, position);
	}

	/**
	 * Used by the public showBanner and by BannerManager rotation. It cancels the reload pending
	 * on the current banner channel's handler and schedules a fresh one for this item.
	 */
	protected void showBanner(int position, PushItem item){

		ChannelStatus status = getStatus(PushType.Banner);
		status.mPosition = position;
		status.isRequestPlaying = true;
		status.mPushItem = item;

		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, position);

        if(mCurrentBannerChannel != null) {
            mCurrentBannerChannel.GetHandler().removeMessages(MSG_RELOAD_BANNER);
        }
        reloadBanner(item);
	}
    /**
     * Public entry for a banner request. It hides the previous channel's view on a channel change,
     * shows this item and pins it to the top or bottom. It then resumes the container, marks this
     * channel current, optionally colors the container, and reports completion at once if the unit
     * is ready. It expects BannerManager to already hold a view for item.mUnitId.
     */
    public final void showBanner(int position, int bgColor, boolean bottom, PushItem item){
        printLog(PushType.Banner, " 广告请求播放[" + item + "] " + bottom);

        String adId = item.mUnitId;

		/*
		 1. 切换渠道 => 关闭前渠道的显示
		 */
        if(mCurrentBannerChannel != this && mCurrentBannerChannel != null){
            PushItem preItem = mCurrentBannerChannel.getStatus(PushType.Banner).mPushItem;
            if(preItem != null){
                View view = BannerManager.getBannerView(preItem.mUnitId);
                if(view != null) view.setVisibility(View.GONE);
            }
            mCurrentBannerChannel = null;
        }

		/*
		 2. 显示广告
		 */
		showBanner(position, item);
		View layout = BannerManager.getBannerView(adId);
		layout.setVisibility(View.VISIBLE);

		/*
		 3. 调整位置
		 */
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		if(bottom){
            // removeRule exists only from API 17 (JELLY_BEAN_MR1), hence the version check before
            // each call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) param.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) param.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        layout.setLayoutParams(param);
        layout.forceLayout();

		/*
		 4. 调整view容器的大小
		 */
        BannerManager.ResumeBanner();
        mCurrentBannerChannel = this;

        // 5. 设置banner bg
        if(bgColor != -1) {
            View view = BannerManager.getBannerContainer();
            Logger.e("setBackgroundColor:" + view + " ==> " + bgColor);

            if (view != null) view.setBackgroundColor(bgColor);
        }

        // 6. 如果已经加载完成，主动调用 onAdCompletion
        if(isReady(item)){
            onAdCompletion(item);
        }
    }

	/**
	 * Unlike the banner path, it returns early when no view is registered for the unit; by then
	 * the display log and status have already been recorded.
	 */
	public void showNative(int x, int y, int height, int position, int bgColor, PushItem item){
		
		printLog(PushType.Native, " 广告请求播放[" + item + "]");

		PushType adType = PushType.Native;
		AdLogManager.sendADDisplayLog(getChannel(), item.mUnitType, position);

		ChannelStatus status = getStatus(PushType.Native);
		status.mPosition = position;
		status.isRequestPlaying = true;
		status.mPushItem = item;
		
		final String adId = item.mUnitId;
        /*
		 1. 切换渠道 => 关闭前渠道的显示
		 */
        if(mCurrentNativeChannel != this && mCurrentNativeChannel != null){
            PushItem preItem = mCurrentNativeChannel.getStatus(adType).mPushItem;
            if(preItem != null){
                View preView = NativeManager.getNativeView(preItem.mUnitId);
                if(preView != null) preView.setVisibility(View.GONE);
            }
            mCurrentNativeChannel = null;
        }
		
		/*
		 2. 显示广告
		 */
		final View view = NativeManager.getNativeView(adId);
		if(view == null){
			return;
		}
		// 第一次添加
		boolean isFirstAdd = false;
		// A view with no parent has never been added, so it is attached full width and aligned to
		// the bottom of the native container.
		if(view.getParent() == null){

            isFirstAdd = true;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			NativeManager.getNativeContainer().addView(view, param);
			view.forceLayout();
		}
		
		view.setVisibility(View.VISIBLE);
		if(!isFirstAdd){
            NativeManager.fixNativeView(view, x, y, height);
		} else {

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
            view.setLayoutParams(param);
			// On first add the view is shifted 5000 px sideways. After its first pre-draw pass and
			// a 1 ms post it is moved back and placed by fixNativeView, so it stays off-screen
			// until it has been laid out.
			view.setTranslationX(5000);
			view.forceLayout();
			
			view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					
					GetHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							view.setTranslationX(0);
							NativeManager.fixNativeView(view, x, y, height);
						}
					}, 1);
					
					return false;
				}
			});
			
		}
		// Transparent keeps the view's own background.
		if(bgColor != Color.TRANSPARENT){
			view.setBackgroundColor(bgColor);
		}
		
		/*
		 3. 恢复native容器的显示
		 */
        NativeManager.ResumeNative();
        mCurrentNativeChannel = this;

        // 4. 如果已经加载完成，主动调用 onAdCompletion
        if(isReady(item)){
            onAdCompletion(item);
        }
	}

	/**
	 * Initializes the SDK once, on the first item. Ready items, and items for which doLoadUnit
	 * returns false, are reported as success at once. Otherwise the item is marked LOADING and a
	 * timeout is posted; if it is still LOADING when the timeout fires, it becomes TIMEOUT and the
	 * listener gets false. An empty list does nothing, not even initialization.
	 */
	public final void doLoadUnits(List<PushItem> items, @NonNull final OnResultListener listener){

		for (int i = 0; i < items.size(); i ++) {

			final PushItem item = items.get(i);

			if(!isChannelIntialized){
				doInitSDK();
				isChannelIntialized = true;
			}
			
			printLog(item.mUnitType, "加载广告:" + item);
			
			boolean hasReady = isReady(item);
			if(hasReady){
				printLog(item.mUnitType, "广告已经加载完成，不需要重复加载");
				listener.OnResult(true, item);
			} else {
				// Stored so that onAdLoaded and onAdLoadFail can report to the same listener.
				item.mInitCallback = listener;
				boolean hasRealLoad = doLoadUnit(item);
				if(!hasRealLoad){
					printLog(item.mUnitType, "广告真正执行加载");
					listener.OnResult(true, item);
				} else {
					item.mLoadStatus = UnitLoadStatus.LOADING;
					// Defaults are 15 s for AD, Banner and Native and 30 s for Video, and remote
					// config can override them; any other type keeps 0, so its check is posted
					// with no delay.
					long timeout = 0;
					switch (item.mUnitType) {
					case AD:
						timeout = GPSDK.getRemoteLongParam("timeout_screen", 15 * 1000);
						break;
					case Video:
						timeout = GPSDK.getRemoteLongParam("timeout_video", 30 * 1000);
						break;
					case Banner:
						timeout = GPSDK.getRemoteLongParam("timeout_banner", 15 * 1000);
						break;
					case Native:
						timeout = GPSDK.getRemoteLongParam("timeout_native", 15 * 1000);
						break;
					}
					GetHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (item.mLoadStatus == UnitLoadStatus.LOADING) {
								item.mLoadStatus = UnitLoadStatus.TIMEOUT;
								printLog(item.mUnitType, "timeout real");
								if(listener != null){
									listener.OnResult(false, item);
								}
							}
						}
					}, timeout);
				}
			}
		}
	}
	/**
	 * Delay comes from banner_reload_time, whose default of 0 disables reloads; any earlier
	 * pending reload on this handler is replaced.
	 */
	private void reloadBanner(PushItem item){
		int time = (int) GPSDK.getRemoteLongParam("banner_reload_time", 0);
		if(time <= 0) return;
		
		GetHandler().removeMessages(MSG_RELOAD_BANNER);
		Message msg = new Message();
		msg.what = MSG_RELOAD_BANNER;
		msg.obj = item;
		GetHandler().sendMessageDelayed(msg, time);
	}
	
	
	/**
	 * Reports the error with an id of the form "<channel name>_<type>_cache_error" and the last
	 * requested position for that type, or -1 if none was set.
	 */
	protected void onCacheError(PushType type, PushItem item){
		printLog(type, " 内部代码缓存报错[" + item + "]");
		
		ChannelStatus status = getStatus(type);
		int cachePos = status.mPosition;
		
		ADCallBack.getInstance().onPlayError(getChannel(), type,getChannel().getName()+"_"+type.name()+"_cache_error", cachePos);
	}
	
	/**
	 * Keys have the form "<channel>_<type>_<adId>__view", so the same adId under different
	 * channels or types gets separate entries.
	 */
	protected Object getAdView(PushType type, String adId){
		String key = getChannel().name() + "_" + type.name() + "_" + adId + "__view"; 
		return Redis.getKey(key);
	}
	protected void setAdView(PushType type, String adId, Object view){
		String key = getChannel().name() + "_" + type.name() + "_" + adId + "__view"; 
		Redis.setKey(key, view);
	}
	
	/**
	 * For PushType.Null the type is left out of the tag.
	 */
	protected void printLog(PushType type, String message){
		if(type == PushType.Null){
			Logger.e("[" + getChannel() + "]    " + message);
		} else {
			Logger.e("[" + getChannel() + ", " + type + "]    " + message);
		}
	}
	
	private Handler mHandler = null;
	/**
	 * Lazily created per instance. Its handleMessage acts only on MSG_RELOAD_BANNER; load timeouts
	 * and native positioning are posted to it as Runnables.
	 */
	protected Handler GetHandler(){
		if(mHandler != null) return mHandler;
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// The reload is skipped when the banner view is missing or hidden, or when its
				// parent is hidden. If these checks throw, the exception is printed and the reload
				// still runs.
				if(msg.what == MSG_RELOAD_BANNER){
					
					Logger.e("check reload banner.." + getChannel());
					
					PushItem item = (PushItem) msg.obj;
					if(item == null) return;

                    try {
                        View bannerView = BannerManager.getBannerView(item.mUnitId);
                        if (bannerView == null) return;
                        if (bannerView.getVisibility() != View.VISIBLE) return;
                        View pView = (View) bannerView.getParent();
                        if (pView != null && pView.getVisibility() != View.VISIBLE) return;
                    }catch (Exception e){e.printStackTrace();}
                    Logger.e("reload banner.." + getChannel());
                    reloadAd(item);
				}
			}
		};
		return mHandler;
	}
	protected PushItem findPushItem(PushType type, String unitId){
		return PushPoolManager.findPushItemByUnit(getChannel(), type, unitId);
	}
	/*
	 * 广告回调
	 */
	protected void onAdLoaded(PushItem item){
		Logger.i("广告加载成功: " + item);
		
		if(item == null) return;
		
		item.mLoadStatus = UnitLoadStatus.SUCCESS;
		LoaderPool.addSuccessLoad(item);
		
		AdLogManager.sendADInitResultLog(getChannel(), item.mUnitType, true);
		if(item.mInitCallback != null) item.mInitCallback.OnResult(true,item);
		if(item.mUnitType == PushType.Banner && mCurrentBannerChannel == this){
			reloadBanner(item);
		}
	}
	/**
	 * Marks the item FAILED, records it with LoaderPool, sends the error log and passes false to
	 * its listener.
	 */
	protected void onAdLoadFail(final PushItem item, String message){
		Logger.i("广告加载错误: " + item + " , " + message);
		if(item == null) return;
		
		item.mLoadStatus = UnitLoadStatus.FAILED;
		
		LoaderPool.addLoadFail(item);


		AdLogManager.sendADErrorLog(getChannel(), item.mUnitType, message);
		if(item.mInitCallback != null) item.mInitCallback.OnResult(false,item);
	}
	protected void onAdNoFill(PushItem item){
		onAdLoadFail(item, "nofill");
	}
	protected void onAdDisplay(PushItem item){
		Logger.i("广告开始播放: " + item);
		if(item == null) return;

		if(item.mUnitType == PushType.AD || item.mUnitType == PushType.Video){
			hasVideoOrAdViewShowing = true;
		}
	}
	protected void onAdClose(PushItem item){
		Logger.i("广告关闭: " + item);
		
		if(item.mUnitType == PushType.AD || item.mUnitType == PushType.Video){
			hasVideoOrAdViewShowing = false;
		}
	}
	/**
	 * Reports completion with the last position stored for the item's type, or -1 if none.
	 */
	protected void onAdCompletion(PushItem item){
		Logger.i("广告播放成功: " + item);
		if(item == null) return;
		
		ChannelStatus status = getStatus(item.mUnitType);
		int cachePos = status.mPosition;
		
		ADCallBack.getInstance().onPlayCompletion(getChannel(), item.mUnitType,cachePos);
	}
	/**
	 * A skip is always reported as a Video error with the id "<name>_Video_skip".
	 */
	protected void onAdSkip(PushItem item){
		Logger.i("广告跳过: " + item);
		ChannelStatus status = getStatus(PushType.Video);
		int cachePos = status.mPosition;
		ADCallBack.getInstance().onPlayError(getChannel(), PushType.Video,getChannel().getName()+"_Video_skip", cachePos);
	}

	/**
	 * mPosition stays -1 until a show call sets it.
	 */
	public class ChannelStatus{
		public int mPosition = -1;
		public boolean isRequestPlaying = false;
		public PushItem mPushItem = null;
	} // class ChannelStatus
}
