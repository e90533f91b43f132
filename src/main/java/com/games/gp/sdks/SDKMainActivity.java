/*
 * Main Unity activity that boots the SDK modules and carries activity callbacks out to them.
 * onCreate publishes itself as mainAct, asks for permissions, starts FCM, remote config and
 * network checks on background threads, and installs a home-key watcher. After one second it sends
 * launch events and starts the exit push manager, and it initializes the platform last. Activity
 * results go to each registered OnResultListener. Content views are passed through notch fitting
 * first.
 */
package com.games.gp.sdks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.HomeWatcher;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.screen.adapter.ScreenManager;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class SDKMainActivity extends UnityPlayerActivity {
    /**
     * Set elsewhere before a Facebook group visit; onResume reads it and then clears it.
     */
    public static boolean isJumpToFBGroup = false;
    /**
     * Static handle to the live activity, used by anonymous callbacks and other classes.
     */
    public static SDKMainActivity mainAct = null;
    /**
     * Each listener gets every onActivityResult. The add method skips duplicates, but onCreate
     * adds the Facebook listener directly.
     */
    private ArrayList<OnResultListener> mActivityResultCallbacks = new ArrayList<>();
    private Handler mHandler = new Handler();

    public void addActivityResultListener(OnResultListener callback) {
        Logger.e("addActivityResultListener  >>" + callback);
        if (this.mActivityResultCallbacks.contains(callback)) {
            return;
        }
        Logger.e("addActivityResultListener success");
        this.mActivityResultCallbacks.add(callback);
    }

    public void removeActivityResultListener(OnResultListener callback) {
        Logger.e("removeActivityResultListener  >>" + callback);
        this.mActivityResultCallbacks.remove(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any callback or thread below starts, because they all read mainAct.
        mainAct = this;
        // The SDK checks permissions only when Unity's own dialog is skipped and the
        // sdk.SkipPermissionsDialog flag is not also set; otherwise Unity handles them.
        if (Utils.getMetaDataBool(this, "unityplayer.SkipPermissionsDialog", false) && !Utils.getMetaDataBool(this, "sdk.SkipPermissionsDialog", false)) {
            Log.e("Unity", "check permission by sdk");
            PermissionUtils.requestMultiPermissions(this, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.e("Unity", "onPermissionGranted: " + PermissionUtils.hasReadStoragePermission(SDKMainActivity.mainAct));
                    if (!PermissionUtils.hasReadStoragePermission(SDKMainActivity.mainAct)) {
                        // Tells the Unity object SDKLinkUI that storage read access is missing.
                        UnityHelper.UnitySendMessage("SDKLinkUI", "RefuseStoragePermission", "");
                    }
                }
            });
        } else {
            Log.e("Unity", "check permission by unity");
        }
        try {
            // Catches Throwable so that missing Firebase classes or a failed lookup cannot stop
            // the rest of onCreate.
            if (DataCenter.isFcm(this)) {
                Log.e("Unity", "FCM Token:" + FirebaseInstanceId.getInstance().getToken());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseRemoteConfigManager.initModule();
                    }
                }).start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DoInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; it sends a network-type analytics event.
                Sysgetter.getNetworkClass(SDKMainActivity.mainAct);
            }
        }).start();
        OnResultListener facebookListener = FacebookShareManager.Init(this);
        if (facebookListener != null) {
            this.mActivityResultCallbacks.add(facebookListener);
        }
        // Runs one second after onCreate on the main thread. FirstLogin, and fb_IsInstall when
        // Facebook is installed, go only on a first game; ReLogin goes on every launch.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.addGameTimes();
                DataCenter.setFirstEnter();
                if (DataCenter.isFirstGame()) {
                    FirebaseAnalystics.Send("FirstLogin", "");
                    FacebookShareManager.sendEvent("FirstLogin", "");
                    if (GPSDK.isInstallFB()) {
                        FirebaseAnalystics.Send("fb_IsInstall", "");
                    }
                }
                FirebaseAnalystics.Send("ReLogin", "");
                FacebookShareManager.sendEvent("ReLogin", "");
                ExitPushManager.getInstance().Initialize(SDKMainActivity.mainAct);
            }
        }, 1000L);
        // Built and initialized through PlatManager after the other modules have started.
        PlatManager.getPlat().initialize(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Unity", "onRequestPermissionsResult: " + PermissionUtils.hasReadStoragePermission(mainAct));
        // Runs for every permission result, whatever its requestCode, and shows the same refusal
        // message as the onCreate callback.
        if (!PermissionUtils.hasReadStoragePermission(mainAct)) {
            UnityHelper.UnitySendMessage("SDKLinkUI", "RefuseStoragePermission", "");
        }
    }

    private void DoInit() {
        // Gives other SDK code this activity as the game context.
        Global.gameContext = this;
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Flushes cached log data when the user leaves with the home key, short or long
                // press.
                LogCache.flush();
            }

            @Override
            public void onHomeLongPressed() {
                LogCache.flush();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A return after a Facebook group jump is counted once, because the flag is cleared right
        // after.
        if (isJumpToFBGroup) {
            FirebaseAnalystics.Send("JoinFBGrop", "Back");
        }
        isJumpToFBGroup = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners run before super, each one getting the same result object with its success
        // flag set to true.
        if (this.mActivityResultCallbacks != null && this.mActivityResultCallbacks.size() > 0) {
            ActivityResultData resultData = new ActivityResultData();
            resultData.requestCode = requestCode;
            resultData.resultCode = resultCode;
            resultData.intent = data;
            for (int i = 0; i < this.mActivityResultCallbacks.size(); i++) {
                OnResultListener listener = this.mActivityResultCallbacks.get(i);
                if (listener != null) {
                    listener.OnResult(true, resultData);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(View view) {
        // fitNotch may return a wrapper view; if it returns null, the original view is used.
        View nv = ScreenManager.fitNotch(this, view);
        if (nv == null) {
            nv = view;
        }
        super.setContentView(nv);
    }
}
