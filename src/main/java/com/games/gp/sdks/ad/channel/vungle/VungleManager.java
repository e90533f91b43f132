/*
 * Adapts the Vungle SDK as a singleton channel for Video and AD units. doInitSDK starts
 * Vungle.init, and either init callback releases a one-shot latch. createAd waits on that latch on
 * a background thread and then posts loadAd to the handler, so loads requested before init
 * completes are deferred rather than dropped. playAd reports display, close, and then completion
 * or skip, and afterwards calls reloadAd for the same unit if the pool allows it. isReady defers
 * to Vungle.canPlayAd.
 */
package com.games.gp.sdks.ad.channel.vungle;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.concurrent.CountDownLatch;

public class VungleManager extends BaseChannel {

    private static VungleManager Instance = new VungleManager();

    private VungleManager() {
        super();
    }

    public static VungleManager getInstance() {
        return Instance;
    }

    /**
     * Static with a count of 1, so the first init callback releases every waiter, and any later
     * await returns at once.
     */
    private static final CountDownLatch mInitLatch = new CountDownLatch(1);

    @Override
    protected void doInitSDK() {
        try {
            String vungleId = getAppId();
            // With no app id the SDK is not started and the latch is never counted down;
            // validateParam rejects this same case.
            if (TextUtils.isEmpty(vungleId)) {
                return;
            }
            printLog(PushType.Null, "vungleId == " + vungleId);
            Vungle.init(vungleId, getActivity().getApplicationContext(), new InitCallback() {

                @Override
                public void onSuccess() {
                    Logger.e("Vungle Init Success");
                    try {
                        mInitLatch.countDown();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        // Failure also counts down, so waiting threads resume and then read
                        // isInitialized(), which reflects the failure.
                        mInitLatch.countDown();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (throwable == null) {
                        Logger.e("Vungle Init onFailure: " + "null" + "..");
                    } else {
                        Logger.e("Vungle Init onFailure:" + throwable.getMessage());
                    }
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    Logger.e("Vungle Init onAutoCacheAdAvailable>> " + placementId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {

        }
    }

    private void waitForInitSuccess(final OnResultListener callback) {
        try {
            // Once the SDK is initialized this takes the fast path; otherwise it blocks until a
            // callback fires, and an interrupted await lands in the catch and reports false.
            if (Vungle.isInitialized()) {
                callback.OnResult(true, null);
            } else {
                mInitLatch.await();
                callback.OnResult(Vungle.isInitialized(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.OnResult(false, null);
        }
    }

    @Override
    protected boolean doLoadUnit(final PushItem item) {
        switch (item.mUnitType) {
            case Video: {
                // Video and AD take the same deferred load path; any other type returns false
                // without loading.
                createAd(item);
                return true;
            }
            case AD: {
                createAd(item);
                return true;
            }
        }
        return false;
    }

    protected void createAd(final PushItem item) {
        // Each unit gets its own thread because await blocks; the success flag is not checked, so
        // loadAd is posted either way and its own callbacks report the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForInitSuccess(new OnResultListener() {
                    @Override
                    public void OnResult(boolean success, Object extra) {
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(item);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void loadAd(final PushItem item) {
        Vungle.loadAd(item.mUnitId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                onAdLoaded(item);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // A failure without a throwable is reported with the fixed message "error_init".
                String msg = throwable == null ? "error_init" : throwable.getMessage();
                onAdLoadFail(item, msg);
            }
        });
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.vungle;
    }

    @Override
    public void reloadAd(final PushItem item) {
        // The pool check gates each reload, and loadAd is called directly without waiting on the
        // latch, because the call shown here comes from onAdEnd, after a play.
        if (!PushPoolManager.checkCanLoadUnit(item)) {
            return;
        }
        loadAd(item);
    }

    @Override
    public void showVideo(int position, final PushItem item) {
        super.showVideo(position, item);
        playAd(item);
    }

    @Override
    public void showAd(int position, final PushItem item) {
        super.showAd(position, item);
        playAd(item);
    }

    private void playAd(final PushItem item) {
        Vungle.playAd(item.mUnitId, null, new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                onAdDisplay(item);
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                // The completed flag decides a skip only for Video units; an AD unit counts as
                // completed even when closed early, so an AD with completed=false still calls
                // onAdCompletion.
                Logger.e("Vungle onAdEnd :" + placementId + "," + completed + "," + isCTAClicked);
                //关闭
                onAdClose(item);
                //判断关闭,是否播放结束
                if (completed || item.mUnitType == PushType.AD) {
                    //播放完成
                    onAdCompletion(item);
                } else {
                    //跳过
                    onAdSkip(item);
                }
                //重新加载广告
                reloadAd(item);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // Play errors are reported through the load-failure path, using "null_play" when
                // no throwable is given.
                String msg = throwable == null ? "null_play" : throwable.getMessage();
                onAdLoadFail(item, msg);
            }
        });
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case Video:
                return true;
            case AD:
                return true;
        }
        return false;
    }

    @Override
    public boolean validateParam(PushType _type) {
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem item) {
        switch (item.mUnitType) {
            case Video:
            case AD:
                // Both Video and AD ask Vungle.canPlayAd; other types always report false.
                return Vungle.canPlayAd(item.mUnitId);
        }
        return false;
    }
}
