package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

/**
 * BannerManager's counterpart for native views: one full-screen container over the content,
 * and each unit's view and loaded flag in Redis.
 */
public class NativeManager {

    private static final int MSG_HIDE_NATIVE = 1;
    private static final int MSG_RESUME_NATIVE = 2;

    private static final String NATIVE_CONTAINER = "native_container";

    private static String getNativeViewKey(String tag) {
        // For adId "a1" the keys are "_native_view_a1" and "_native_status_a1", kept apart from
        // other Redis keys.
        return "_native_" + tag;
    }

    public static View getNativeView(String adId) {
        return (View) Redis.getKey(getNativeViewKey("view_" + adId));
    }

    public static void setNativeView(String adId, View view) {
        Redis.setKey(getNativeViewKey("view_" + adId), view);
    }

    /**
     * An unset flag reads as false.
     */
    public static boolean getNativeStatus(String adId) {
        Object value = Redis.getKey(getNativeViewKey("status_" + adId));
        if (value == null) {
            return false;
        }
        // Any stored value that is not a Boolean throws ClassCastException here.
        return (Boolean) value;
    }

    public static void setNativeStatus(String adId, boolean loaded) {
        Redis.setKey(getNativeViewKey("status_" + adId), loaded);
    }

    /**
     * Made on first use and laid over the activity content (main thread).
     */
    public static ViewGroup getNativeContainer() {
        // Cached in Redis, so the container is added to the activity only once.
        ViewGroup view = (ViewGroup) Redis.getKey(NATIVE_CONTAINER);
        if (view == null) {
            // AdSDKApi.GetContext must return the live activity; addContentView needs the main
            // thread.
            Activity act = AdSDKApi.GetContext();
            view = new RelativeLayout(act);
            act.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Redis.setKey(NATIVE_CONTAINER, view);
        }
        return view;
    }

    /**
     * Places the view with its left-bottom corner at (x, y), y counted up from the container's
     * bottom, and gives it that height. The view must be in the container.
     */
    public static void fixNativeView(View view, int x, int y, int height) {
        Logger.e("fixNativeView: " + x + ", " + y + ", " + height);
        // The view needs RelativeLayout.LayoutParams, which it has as a child of the container;
        // otherwise this throws ClassCastException.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // bottomMargin counts from the bottom only while ALIGN_PARENT_BOTTOM is set.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.leftMargin = x;
        param.bottomMargin = y;
        // In pixels: y 100 and height 200 make the view span 100 to 300 px above the bottom.
        param.height = height;
        view.setLayoutParams(param);
    }

    public static void ResumeNative() {
        // Sent through the main-thread handler, so it can be called from any thread.
        getHandler().sendEmptyMessage(MSG_RESUME_NATIVE);
    }

    public static void HideNative() {
        getHandler().sendEmptyMessage(MSG_HIDE_NATIVE);
    }

    private static Handler mHandler = null;

    /**
     * Synchronized so only one handler exists; messages run in the order they were sent.
     */
    private static synchronized Handler getHandler() {
        if (mHandler != null) return mHandler;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Hiding never creates the container.
                ViewGroup container = (ViewGroup) Redis.getKey(NATIVE_CONTAINER);
                switch (msg.what) {
                    case MSG_HIDE_NATIVE:
                        if (container != null) container.setVisibility(View.GONE);
                        break;
                    case MSG_RESUME_NATIVE:
                        // Resuming makes the container if it does not exist yet.
                        getNativeContainer().setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        return mHandler;
    }
}
