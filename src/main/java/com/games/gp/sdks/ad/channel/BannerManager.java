/*
 * Builds a full-screen overlay on the current Activity to hold banner ad views, and rotates
 * between ready banner units on a timer. The overlay root and the banner container are created on
 * first use and kept in Redis. Each unit's view and status flag are also kept there, under
 * "_banner_"-prefixed keys. Hide, resume and replace requests are posted as messages to one
 * main-looper Handler, so the view changes run on the UI thread. ResumeBanner re-arms the replace
 * timer. doReplaceBanner picks the ready banner with the lowest loop count, shows it through its
 * channel, then calls ResumeBanner again so rotation continues.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;

public class BannerManager {

    /**
     * Message codes for the main-thread handler. MSG_REPLACE_BANNER is the only one sent with a
     * delay, and every send of it is preceded by removeMessages, so at most one rotation timer is
     * pending.
     */
    private static final int MSG_HIDE_BANNER = 1;
    private static final int MSG_RESUME_BANNER = 2;
    private static final int MSG_REPLACE_BANNER = 3;

	/**
	 * Redis keys for the banner container and for the full-screen root it is added to.
	 */
	private static final String BANNER_CONTAINER_LARGE = "banner_container_large";
    private static final String CUSTOM_VIEW_CONTAINER = "custom_view_container";

	/**
	 * Set true when a banner is added or resumed and false on hide; doReplaceBanner skips rotation
	 * while it is false. The static method isBannerShown() does not read this field; it checks the
	 * views instead.
	 */
	public static boolean isBannerShown = false;
	/**
	 * Last measured banner height in pixels. It is updated on the first draw of an added view and
	 * on each resume, and stays 0 until then.
	 */
	public static int bannerHeight = 0;
	
	/**
	 * Creating the container also creates and attaches the root overlay, so the first call needs
	 * AdSDKApi.GetContext() to return a live Activity.
	 */
	public static ViewGroup getBannerContainer(){
		ViewGroup view = (ViewGroup) Redis.getKey(BANNER_CONTAINER_LARGE);
		if(view == null){
			view = createView();
			view.setBackgroundColor(Color.TRANSPARENT);
			Redis.setKey(BANNER_CONTAINER_LARGE, view);
		}
		return view;
	}
	/**
	 * Adds the view centered horizontally at wrap-content size. The height is read in a one-shot
	 * pre-draw listener because getHeight() is 0 before layout. The listener removes itself and
	 * returns false, which cancels that one draw pass.
	 */
	public static void addBannerView(final View view, PushItem pushItem){
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Counts this display so that doReplaceBanner favors items shown fewer times.
        if(pushItem != null) pushItem.mCurrentLoopCount++;

        BannerManager.isBannerShown = true;

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                view.getViewTreeObserver().removeOnPreDrawListener(this);
                bannerHeight = view.getHeight();

                Log.i("Unity", "addBannerView view.getHeight(): " + view.getHeight());
                Log.i("Unity", "addBannerView view.getMeasuredHeight(): " + view.getMeasuredHeight());

                return false;
            }
        });
        getBannerContainer().addView(view, param);
	}
	/**
	 * Every per-unit key shares this prefix; for example, unit "abc" maps to "_banner_view_abc"
	 * for its view and "_banner_status_abc" for its flag.
	 */
	private static String getBannerViewKey(String tag){
		return "_banner_" + tag;
	}
	public static View getBannerView(String adId){
		String key = getBannerViewKey("view_" + adId);
		return (View) Redis.getKey(key);
	}
	public static void setBannerView(String adId, View view){
		String key = getBannerViewKey("view_" + adId);

		Redis.setKey(key, view);
	}
	public static void setBannerStatus(String adId, boolean value){
		String key = getBannerViewKey("status_" + adId);
		
		Redis.setKey(key, value);
	}
	/**
	 * Returns false when no status was ever stored for the unit.
	 */
	public static boolean getBannerStatus(String adId){
		String key = getBannerViewKey("status_" + adId);
		
		Object value = Redis.getKey(key);
		if(null == value){
			return false;
		}
		return (boolean)value;
	}
	/**
	 * True only when the container exists, is VISIBLE and has at least one VISIBLE child.
	 */
	public static boolean isBannerShown(){
		ViewGroup container = (ViewGroup) Redis.getKey(BANNER_CONTAINER_LARGE);
		if(container == null) return false;
		if(container.getVisibility() != View.VISIBLE) return false;
		
		for(int i = 0; i < container.getChildCount(); i ++){
			View v = container.getChildAt(i);
			if(v == null) continue;
			if(v.getVisibility() != View.VISIBLE) continue;
			
			return true;
		}
		return false;
	}
	/**
	 * Creates a RelativeLayout that is full width and wrap-content height, and attaches it to the
	 * shared root overlay.
	 */
	private static ViewGroup createView(){
		Activity act = AdSDKApi.GetContext();

        ViewGroup root = getRootView();
		
		RelativeLayout layout = new RelativeLayout(act);

        ViewGroup.LayoutParams containerParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(containerParam);

        root.addView(layout);

		return layout;
	}

    private static ViewGroup getRootView(){

        String key = CUSTOM_VIEW_CONTAINER;
        ViewGroup view = (ViewGroup) Redis.getKey(key);

        if (view == null) {

            view = createRootView();
            Redis.setKey(key, view);

        }

        return view;
    }

    /**
     * Adds a match-parent RelativeLayout through addContentView, so banners are laid over the
     * Activity's own content.
     */
    private static ViewGroup createRootView(){

        Activity act = AdSDKApi.GetContext();

        RelativeLayout root = new RelativeLayout(act);

        ViewGroup.LayoutParams rootParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        act.addContentView(root, rootParam);

        return root;

    }

    /**
     * Posts the hide and cancels any pending rotation. The field is cleared at once, while the
     * view change happens later on the main thread.
     */
    public static void HideBanner(){
		Logger.e("HideBanner>>>>>");
        getHandler().sendEmptyMessage(MSG_HIDE_BANNER);
        getHandler().removeMessages(MSG_REPLACE_BANNER);

		BannerManager.isBannerShown = false;
	}

	/**
	 * When the interval is positive, restarts the rotation timer from now, so each call pushes the
	 * next replacement back a full interval.
	 */
	public static void ResumeBanner(){
        Logger.e("ResumeBanner: "  + bannerHeight);

        getHandler().sendEmptyMessage(MSG_RESUME_BANNER);

		if(needBannerChange()){
            getHandler().removeMessages(MSG_REPLACE_BANNER);
            getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, getBannerChannageTime());
		}
		
		BannerManager.isBannerShown = true;
	}

    /**
     * Interval in milliseconds from remote config, defaulting to 30000; a value of 0 or less turns
     * rotation off.
     */
    private static int getBannerChannageTime(){
        return (int) GPSDK.getRemoteLongParam("banner_change_time", 30000);
    }
    private static boolean needBannerChange(){
        return getBannerChannageTime() > 0;
    }

    private static Handler mHandler = null;
    /**
     * Created lazily on the main looper. All three message codes are handled in dispatchMessage
     * before it is passed on to super.
     */
    private static Handler getHandler(){
        if(mHandler != null) return mHandler;
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void dispatchMessage(Message msg) {

                switch (msg.what){
                    case MSG_HIDE_BANNER:

                        ViewGroup container1 = getBannerContainer();
                        if(container1 == null) return;
                        // Hiding is skipped while the container has no children.
                        if(container1.getChildCount() == 0) return; // 只有有view的时候才关闭
                        container1.setVisibility(View.GONE);

                        break;
                    case MSG_RESUME_BANNER:

                        // Makes the container visible and records the height of its visible
                        // children; when several are visible, the last one's height is kept.
                        ViewGroup container2 = getBannerContainer();
                        if(container2 == null) return;
                        container2.setVisibility(View.VISIBLE);

                        // 更新banner的高度

                        try{
                            for(int i = 0; i < container2.getChildCount(); i ++){
                                View v = container2.getChildAt(i);
                                if(v == null) continue;
                                if(v.getVisibility() != View.VISIBLE) continue;

                                bannerHeight = v.getHeight();
                                Logger.e("currentBannerHeight:" + bannerHeight);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                    case MSG_REPLACE_BANNER:

                        doReplaceBanner();

                        break;
                }

                super.dispatchMessage(msg);
            }
        };
        return mHandler;
    }

    /**
     * Ends at once when rotation is off. While banners are hidden, or while no item is ready, it
     * re-arms the timer for another interval. Otherwise it shows the chosen item through its
     * channel, reuses the previous view's layout params so position and size carry over, and calls
     * ResumeBanner, which re-arms the next rotation.
     */
    private static void doReplaceBanner(){
        Logger.e("doReplaceBanner ：" + BannerManager.isBannerShown);

        if(!needBannerChange()) return;

        ViewGroup container = getBannerContainer();
        for(int i = 0; i < container.getChildCount(); i ++){
            View v = container.getChildAt(i);
            Logger.e("doReplaceBanner : " + i + ", " + v + ", " + v.getVisibility());
        }

        if(!BannerManager.isBannerShown){
            getHandler().removeMessages(MSG_REPLACE_BANNER);
            getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, getBannerChannageTime());
            return;
        }

        ArrayList<PushItem> readys = PushPoolManager.getReadysChannel(PushType.Banner);
        PushItem minDisplayItem = null;
        // An item is chosen only if its count is below the current minimum, so ties keep the
        // earlier item; for example, counts [2,1,1] pick index 1.
        int minDisplayCount = 9999;
        if(readys != null && readys.size() > 0){
            for(int i = 0; i < readys.size(); i ++){
                PushItem item = readys.get(i);
                if(minDisplayCount > item.mCurrentLoopCount){
                    minDisplayCount = item.mCurrentLoopCount;
                    minDisplayItem = item;
                }
            }
        }
        // With no banner ready yet, rotation is retried after another full interval.
        if(minDisplayItem == null){
            getHandler().removeMessages(MSG_REPLACE_BANNER);
            getHandler().sendEmptyMessageDelayed(MSG_REPLACE_BANNER, getBannerChannageTime());
            return;
        }

        // Counted before showing, so the next rotation prefers another item.
        minDisplayItem.mCurrentLoopCount ++;

        BaseChannel currentBannerChannel = BaseChannel.mCurrentBannerChannel;
        BaseChannel displayChannel = minDisplayItem.mChannel.Manager();

        View prelayout = null;
        // If the channel is the same or none is current, the chosen unit's own view supplies the
        // params. If the channel changes, the previous channel's banner view is hidden and its
        // params are used instead.
        if(currentBannerChannel == displayChannel || currentBannerChannel == null){
            prelayout = getBannerView(minDisplayItem.mUnitId);
        }else{
            Logger.e("doReplaceBanner switch banner channel");
            PushItem preItem = currentBannerChannel.getStatus(PushType.Banner).mPushItem;
            if(preItem != null){
                View view = getBannerView(preItem.mUnitId);
                if(view != null) view.setVisibility(View.GONE);

                prelayout = view;
            }
        }

        // 1. 显示现在的广告
        BaseChannel.ChannelStatus cs = displayChannel.getStatus(PushType.Banner);
        // Calls the protected showBanner overload, which records status and schedules a reload but
        // does not reposition the view. The channel's stored position is used, or 0.
        displayChannel.showBanner(cs == null ? 0 : cs.mPosition, minDisplayItem);
        View layout = getBannerView(minDisplayItem.mUnitId);
        layout.setVisibility(View.VISIBLE);
        layout.forceLayout();

        // 2. 位置和大小使用上一个广告的
        if(prelayout != null){
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) prelayout.getLayoutParams();
            if(param != null) layout.setLayoutParams(param);
        }

        // 3. 调整view容器的大小
        ResumeBanner();
        // Recorded after showing, so the next channel switch knows whose view to hide.
        BaseChannel.mCurrentBannerChannel = displayChannel;
    }

}
