/*
 * Static entry point that a game engine calls to show interstitial, video, native and banner ads,
 * to ask whether ads are ready, to keep VIP and consent flags, and to serve in-house game
 * promotions. Show requests go through doShowLogic. It combines VIP state, the per-position
 * advance config, daily caps, cooldown, a random rate and pool readiness into one FilterFlag. It
 * then either posts the chosen item to AdController on the main-looper handler or reports the
 * outcome to the callback. Callbacks built by CreateNewAdResultCallback clear the playing marks in
 * DataCenter and forward each result as a message to a named game object. initAd must run first,
 * because it triggers data loading and the delayed shell-show log through the same lazily created
 * handler.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.FilterFlag;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushSelectResult;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Every member is static, so the activity, the uid cache, the promotion lists, the rotation cursor
 * and the handler are shared by all callers for the life of the process.
 */
public class AdSDKApi {
    public static boolean isSendLog = true;

    /**
     * Set only by initAd; GetContext sets it back to null once the activity is destroyed so later
     * calls fall through to the other contexts.
     */
    private static Activity mContext = null;
    /**
     * An empty string means the uid has not been fetched yet; getUid keeps asking GPSDK on every
     * call until it gets a non-empty value.
     */
    private static String uid = "";

    /**
     * Makes initAd a one-shot: only its first call stores the context and starts loading.
     */
    private static boolean isInitialized = false; // 是否已初始化
    // 内推数据
    private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
    /**
     * Appended to one entry at a time by addPushData and never cleared here; canAppWallShow
     * reports true as soon as it holds one entry.
     */
    public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
    /**
     * Template and base number stored together by setRewardTipTemplate; nothing in this class
     * reads them back.
     */
    public static String mGMGWallRewardTipFormat = "";
    public static int mGMGWallRwardBasicNum = 0;

    /**
     * Resolves a usable activity in this order: the stored activity if still alive, then
     * SDKMainActivity.mainAct, then Global.gameContext cast to Activity.
     */
    public static Activity GetContext() {
        if (mContext != null) {
            try {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older
                // devices the stored activity is returned without a liveness check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return mContext;
                } else {
                    if (!mContext.isDestroyed()) {
                        return mContext;
                    } else {
                        mContext = null;
                    }
                }
            } catch (Exception | Error e) {
            }
        }

        if (SDKMainActivity.mainAct != null) {
            return SDKMainActivity.mainAct;
        }
        return (Activity) Global.gameContext;
    }

    /**
     * Defaults to 1, so the status reads true until setGDPRStatus(false) has stored 0.
     */
    public static boolean getGDPRStatus() {
        return DataCenter.GetIntFromSp("gdpr_status___", 1) == 1;
    }

    public static void setGDPRStatus(boolean status) {
        DataCenter.SetIntToSp("gdpr_status___", status ? 1 : 0);
    }

    /**
     * Defaults to 0, so this reads false until setIsAlreadyGDPR stores 1; nothing here resets it.
     */
    public static boolean getIsAlreadyGDPR() {
        return DataCenter.GetIntFromSp("confirm_gdpr_status___", 0) == 1;
    }

    public static void setIsAlreadyGDPR() {
        DataCenter.SetIntToSp("confirm_gdpr_status___", 1);
    }

    /**
     * The runnable is posted 1 ms later on the main looper. It first asks for the shell-show log,
     * then loads network data only when PushPoolManager reports no data for PushType.Null.
     */
    public static void initAd(final Activity context) {
        if (isInitialized) return;
        isInitialized = true;
        Logger.i("initAd");
        mContext = context;

        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetHandler().sendEmptyMessage(MSG_SEND_SHOW_LOG_DELAY);
                if (PushPoolManager.checkHasData(PushType.Null)) {
                    return;
                }

                GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
            }
        }, 1);
    }

    /**
     * Caches the first non-empty uid from GPSDK; SendShellShowLogDelay relies on an empty result
     * to keep retrying.
     */
    private static String getUid() {
        if (!"".equals(uid)) return uid;
        uid = GPSDK.getUid();

        Logger.e("uid = " + uid);
        return uid;
    }

    /**
     * Null or empty input leaves the current entries untouched; otherwise the same list object is
     * emptied and refilled, so callers holding it see the new contents.
     */
    public static void SetInnerPushDatas(List<GameShowData> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        innerPushDatas.clear();
        innerPushDatas.addAll(datas);
    }

    /**
     * data must be non-null because its icon is logged before the add; duplicates are not
     * filtered.
     */
    public static void addPushData(GameShowData data) {
        Logger.d("addPushData=>" + data.icon);
        allPushDatas.add(data);
    }

    public static List<GameShowData> getAllPushDatas() {
        return allPushDatas;
    }

    public static void setRewardTipTemplate(String templete, int basicNum) {
        Logger.d("setRewardTipTemplate:" + templete + " , " + basicNum);
        mGMGWallRewardTipFormat = templete;
        mGMGWallRwardBasicNum = basicNum;
    }

    /**
     * Id of the entry returned by the last justOne call to GetPushData; it starts at 0 and drives
     * the round-robin rotation.
     */
    private static int curPushDataId = 0;

    /**
     * Builds a queue of entries whose logo is ready and whose package is not installed, then
     * returns the whole queue or one entry in rotation. Example with queue ids [3, 5, 8]: a cursor
     * of 5 yields 8, a cursor of 8 finds no successor and wraps to 3, and a cursor of 0 (not in
     * the queue) also yields 3.
     */
    public static List<GameShowData> GetPushData(boolean justOne, int inntPosition) {
        if (innerPushDatas == null || innerPushDatas.size() == 0) {
            Logger.i("没有内推数据");
            return null;
        } else {
            // The request log is sent before filtering, so a request counts even when every entry
            // is later filtered out and null is returned.
            AdLogManager.sendNotAdLog("gp_promote_request", inntPosition, "");
        }

        List<GameShowData> queue = new ArrayList<GameShowData>();
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData pushData = innerPushDatas.get(i);
            if (pushData.IsLogoReady) {
                if (Tools.isInstall(GetContext(), pushData.packageName)) {
                    Logger.i(Tools.getRealPackageName(pushData.packageName) + " 本机已经安装，不需要推送");
                } else {
                    queue.add(pushData);
                }
            }
        }

        if (queue.size() == 0) {
            Logger.i("没有可推广的内推数据");
            return null;
        }

        if (!justOne) {
            return queue;
        }

        GameShowData result = null;
        List<GameShowData> list = new ArrayList<GameShowData>();
        boolean next = false;
        // Finds the entry after the one matching curPushDataId; if the match is last or absent,
        // result stays null and the wrap below takes over.
        for (int i = 0; i < queue.size(); i++) {
            GameShowData data = queue.get(i);
            if (next) {
                result = data;
                break;
            }
            if (data.id == curPushDataId) {
                next = true;
            }
        }

        // Wrap-around: fall back to the first queued entry, which also covers the first call.
        if (result == null) {
            result = queue.get(0);
        }
        if (result != null) {
            curPushDataId = result.id;
        }

        list.add(result);
        return list;
    }

    /**
     * Serialises the selection as a JSON array; a null selection gives an empty array "[]" rather
     * than null.
     */
    public static String GetPushDataJson(boolean justOne, int inntPosition) {
        List<GameShowData> list = GetPushData(justOne, inntPosition);
        JSONArray data = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GameShowData gameShowData = list.get(i);
                data.put(gameShowData.toJson());
            }
        }
        return data.toString();
    }

    public static void SendGamePromotionLog(int inntPosition, String cb) {
        AdLogManager.sendNotAdLog("gp_promote_show", inntPosition, cb);
    }

    public static void CallPushEvent(int id, int inntPosition) {
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData gameShowData = innerPushDatas.get(i);
            if (gameShowData.id != id) {
                continue;
            }
            if (gameShowData.downloadUrl.startsWith("http")) {
                Tools.callWebBrowser(Global.gameContext, gameShowData.downloadUrl);
                AdLogManager.sendNotAdLog("gp_promote_click", inntPosition, "web");
            } else {
                Uri uri = Uri.parse("market://details?id=" + gameShowData.downloadUrl);
                Tools.startIntent(Global.gameContext, uri, "com.android.vending");
                AdLogManager.sendNotAdLog("gp_promote_click", inntPosition, "gp");
            }
            break;
        }

    }

    /**
     * Message codes handled by the handler from GetHandler; initAd and SendShellShowLogDelay post
     * them.
     */
    private static final int MSG_SEND_SHOW_LOG_DELAY = 4;
    private static final int MSG_LOAD_DATAS = 6;

    /**
     * Must be set to true elsewhere for the shell-show log to go out; SendShellShowLogDelay clears
     * it after sending, so one true value yields at most one log.
     */
    public static boolean needSendShellShowLog = false;

    private static Handler mHander = null;

    /**
     * While no uid is available it re-posts itself every 5000 ms. Once a uid exists it drops any
     * queued retries and sends the log on a new thread so the network call stays off the main
     * looper.
     */
    private static void SendShellShowLogDelay() {
        if (!needSendShellShowLog) return;

        if ("".equals(getUid())) {
            GetHandler().sendEmptyMessageDelayed(MSG_SEND_SHOW_LOG_DELAY, 5000);
            return;
        }
        GetHandler().removeMessages(MSG_SEND_SHOW_LOG_DELAY);

        if (needSendShellShowLog) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ADNet.getInstance().SendAdResult("shell_show", PushType.Null, 0, "");
                }
            }).start();
        }
        needSendShellShowLog = false;
    }

    /**
     * Removing the queued MSG_LOAD_DATAS first stops a pending message from starting a second
     * load. The network load runs on a new thread, while MobiGame.LoadGameInfo runs on the calling
     * thread.
     */
    public static void LoadData() {
        Logger.d("===>LoadData<===");
        GetHandler().removeMessages(MSG_LOAD_DATAS);

        new Thread(new Runnable() {
            @Override
            public void run() {
            AdController.getInstance().loadNetData();
            }
        }).start();

        MobiGame.LoadGameInfo();
    }

    /**
     * VIP users get OnVIPSkip with the AD type instead of an interstitial, even when the request
     * came from a video position and was converted. Otherwise the show is posted to the main
     * looper after 1 ms.
     */
    private static void ShowAd(PushAdConfig config) {
        if (IsVip()) {
            if (config.callback != null) {
                config.callback.OnVIPSkip(PushType.AD.value);
            }
        } else {
            config.realAdType = PushType.AD;
            GetHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdController.getInstance().showAd(config);
                }
            }, 1);

        }
    }

    /**
     * There is no VIP check here, so video requests are shown to VIP users.
     */
    private static void ShowVideo(PushAdConfig config) {
        config.realAdType = PushType.Video;

        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        }, 1);

    }

    public static void SetIsVip(boolean bvip) {
        DataCenter.SetIntToSp("is_ad_vip", bvip ? 1 : 0);

    }

    public static boolean IsVip() {
        return DataCenter.GetIntFromSp("is_ad_vip", 0) == 1;
    }

    /* 接口 */
    // 展示广告，position >= 0 为插屏，< 0 为视频
    public static void ShowWithCallbackName(final int position, final String callbackName) {
        // The sign of position fixes the type reported in every callback message, whatever kind of
        // ad is finally shown.
        final PushType _type = position >= 0 ? PushType.AD : PushType.Video;

        AdResultCallback callback = CreateNewAdResultCallback(_type, callbackName);

        // Show, and therefore all the pool lookups, runs on the main looper rather than on the
        // caller's thread.
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                Show(position, callback);
            }
        });
    }

    // 根据广告类型，检测是否有广告可以播放
    public static boolean hasAdType(int _type) {
        // typeVal is converted with PushType.Parse and checked against today's remaining plays for
        // that type.
        return PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(_type));
    }

    /// <summary>
    /// 是否可以展示 GMG Wall
    /// </summary>
    /// <returns>如果可以展示则返回true</returns>
    public static boolean canAppWallShow() {
        // Looks only at allPushDatas, not at the filtered list that GetPushData uses, so installed
        // games still count here.
        List<GameShowData> datas = getAllPushDatas();
        if (datas != null && datas.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The dialog is created on the main looper with the context from GetContext, and the click
     * event is logged once per call.
     */
    public static void showAppWall() {
        GetHandler().post(new Runnable() {
            @Override
            public void run() {

                ExitMoreDialog exmdialog = new ExitMoreDialog(GetContext(), null);
                exmdialog.show();
                Analystics.Send("GMGWall", "click", "");
            }
        });
    }

    /**
     * 获取所有的视频类型的轮询广告位
     */
    public static String getVideoPosInfo() {
        // Returns the video positions as a JSON array string, for example positions -1 and -3 give
        // "[-1,-3]". It returns an empty string when no list exists or serialisation throws.
        ArrayList<Integer> vpos = PushPoolManager.findAllAdvancePos(PushType.Video);
        if (vpos == null) return "";
        try {
            JSONArray js = new JSONArray();
            for (int i = 0; i < vpos.size(); i++) {
                js.put(vpos.get(i));
            }

            return js.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Runs on every OnSuccess, so every successful show raises the persisted counter, whatever its
     * type. VideoLike is sent only once ever, when the counter reaches 3 or more within 24 hours
     * (86,400,000 ms) of the first entry. Example: a third success 10 hours after first entry
     * sends it, while a third success after 30 hours never does, because later successes are
     * outside the window too.
     */
    private static void checkIsVideoLiker() {
        try {
            Date now = new Date();
            Date firstEnter = DataCenter.getFirstEnterTime();
            boolean inRange = true;
            if (now.getTime() - firstEnter.getTime() <= 1000 * 60 * 60 * 24) {
                inRange = true;
            } else {
                inRange = false;
            }

            int times = DataCenter.GetIntFromSp("video_success_times__", 0);
            times++;
            // The counter is written before the range check, so successes outside the 24-hour
            // window are counted as well.
            DataCenter.SetIntToSp("video_success_times__", times);
            if (inRange && times >= 3) {
                int alreadySent = DataCenter.GetIntFromSp("__VideoLike__Send__", 0);
                if (alreadySent != 1) {
                    // The sent flag is stored before the events go out, so an exception in either
                    // sender still prevents a second attempt.
                    DataCenter.SetIntToSp("__VideoLike__Send__", 1);
                    FirebaseAnalystics.Send("VideoLike", "");
                    FacebookShareManager.sendEvent("VideoLike", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接口实现
    private static AdResultCallback CreateNewAdResultCallback(final PushType _type, final String callbackName) {
        // Each handler except OnPlaying clears the playing mark that matches the adType argument,
        // so Native and Banner results clear no mark. It then sends a message named after the
        // handler to the object callbackName. The payload is the captured _type value, not adType,
        // so a video request shown as an interstitial clears the AD mark but reports the Video
        // type.
        return new AdResultCallback() {
            @Override
            public void OnSuccess(int adType) {
                Logger.e("OnSuccess " + adType + ", " + callbackName + ", " + _type);
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", "" + _type.value);

                // Placed after the result message so a failure in the counting code cannot hold
                // back the game's OnSuccess.
                checkIsVideoLiker();
            }

            @Override
            public void OnVIPSkip(int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnVIPSkip", "" + _type.value);
            }

            @Override
            public void OnFail(int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnFail", "" + _type.value);

            }

            @Override
            public void OnSkip(int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnSkip", "" + _type.value);

            }

            @Override
            public void OnNoData(int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnNoData", "" + _type.value);
            }

            @Override
            public void OnPlaying(int adType) {
                // No mark is cleared because the earlier ad of this type is still on screen.
                UnityHelper.UnitySendMessage(callbackName, "OnPlaying", "" + _type.value);
            }

            @Override
            public void OnLimit(int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                UnityHelper.UnitySendMessage(callbackName, "OnLimit", "" + _type.value);

            }

            @Override
            public void OnCD(float remain, int adType) {
                if (adType == PushType.AD.value) {
                    DataCenter.setIsADPlaying(false);
                } else if (adType == PushType.Video.value) {
                    DataCenter.setIsVideoPlaying(false);
                }

                // The payload joins the type value and the remaining time with an underscore, in
                // the form "<type value>_<remain>".
                UnityHelper.UnitySendMessage(callbackName, "OnCD", _type.value + "_" + remain);

            }

            @Override
            public void OnGMGWallReward(float multiple) {
                // The wall reward always clears the video mark and reports the video type, followed
                // by the multiple.
                DataCenter.setIsVideoPlaying(false);

                UnityHelper.UnitySendMessage(callbackName, "OnGMGWallReward", PushType.Video.value + "_" + multiple);
            }
        };
    }

    // 展示广告，position >= 0 为插屏，< 0 为视频
    public static void Show(int position, AdResultCallback callback) {
        // Exceptions from the selection logic are printed and swallowed, so a throw before
        // dispatch means the callback receives no result at all.
        try {
            doShowLogic(position, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 核心展示逻辑
     */
    private static void doShowLogic(int _position, AdResultCallback _callback) {
        // Works in four stages: derive a pool type, channel and flag from VIP state and the
        // advance config; pick an item from the pool; block the request if an ad of the same kind
        // is already playing; then call exactly one callback or schedule the show. Analytics and
        // the test toast follow.
        Logger.e("游戏请求在位置[" + _position + "] 展示广告");

        // Callbacks always receive this request-based type (interstitial for position >= 0, video
        // for < 0), even when another kind is served.
        final int gameType = _position >= 0 ? PushType.AD.value : PushType.Video.value;
        FilterFlag flagValue = FilterFlag.READY;

        // 初始化数据
        PushType _finalPoolType = PushType.Null;
        ChannelType _signChannel = ChannelType.Null;
        ADAdvanceConfig data = null;

        // 判断是否是VIP
        if (IsVip() && _position >= 0) {
            flagValue = FilterFlag.VIP;
        } else {
            // 读取高级选项
            data = PushPoolManager.findAdvanceConfig(_position);
            Logger.e("位置(" + _position + ") 的高级选项配置为: " + data);
            // A missing config fails an interstitial position with NO_ADVANCE. A video position
            // keeps READY and defaults to the Video pool.
            if (data == ADAdvanceConfig.NOT_FOUND) {
                // 该位置没有找到高级选项

                if (_position >= 0) {
                    flagValue = FilterFlag.NO_ADVANCE;
                    _finalPoolType = PushType.Null;
                } else {
                    _finalPoolType = PushType.Video;
                }


            } else {
                // 找到了高级选项
                _finalPoolType = data.getPushType();
                _signChannel = data.getSignChannel();

                // 如果达到了最大数
                if (data.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(_position) >= data.maxPlayTimeOneDay) {
                    flagValue = FilterFlag.PALY_TIMES_LIMIT;
                } else {
                    // 首先判断是否是常规广告类型，也就是插屏类型
                    if (_finalPoolType == PushType.AD) {
                        // Cooldown applies only when a video position is configured to serve
                        // interstitials and useCd is set. The rate roll draws 0 to 999 and passes
                        // when below mPushRate, so 300 passes about 30% of the time, 1000 or more
                        // always passes and 0 never does.
                        if (_position < 0 && data.useCd && PushController.getNextRevert2AdTimeRemain() > 0) {
                            // 视频CD期间
                            flagValue = FilterFlag.CD;
                        } else {
                            // 如果不在CD期间，则进行几率判定
                            int rate = new Random().nextInt(1000);
                            if (rate < data.mPushRate) {
                                //几率通过了
                            } else {
                                flagValue = FilterFlag.RATE_SKIP;
                            }
                        }
                    }
                    // A request already rejected by cooldown or rate skips the readiness checks.
                    if (flagValue == FilterFlag.CD || flagValue == FilterFlag.RATE_SKIP) {
                        // 已经报错，不执行后续逻辑
                    } else {
                        // 几率通过了的才进行后续逻辑
                        // 判断是否配置了特殊渠道
                        if (_signChannel != ChannelType.Null) {
                            // 配置了特殊渠道，判断该渠道是否有准备好，如果没有，忽略
                            if (!PushPoolManager.checkChannelCanPlay(_signChannel, _finalPoolType)) {
                                Logger.d("在位置(" + _position + ") 希望播放[" + data.getSignChannel() + ", " + data.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                                _signChannel = ChannelType.Null;
                                _finalPoolType = _position >= 0 ? PushType.AD : PushType.Video;
                            }
                        }
                        // 判断是否有准备好的
                        if (!PushPoolManager.checkIsPushTypeHasReady(_finalPoolType)) {
                            // 如果该类型没有准备好的广告，重置为游戏默认广告类型
                            _finalPoolType = _position >= 0 ? PushType.AD : PushType.Video;
                            Logger.e("在位置 " + _position + " [" + _finalPoolType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                        }
                        // Having no data at all for the chosen type ends config processing with
                        // NO_CONFIG and a Null pool type.
                        if (!PushPoolManager.checkHasData(_finalPoolType)) {
                            _finalPoolType = PushType.Null;
                            flagValue = FilterFlag.NO_CONFIG;
                        }
                    }
                }
            }
        }

        Logger.e("位置(" + _position + ")在高级选项检测后 [" + _finalPoolType + ", " + _signChannel + ", " + flagValue + "]");

        PushSelectResult sItem = null;
        boolean movedVideoToFullScreen = false;

        // 根据广告类型，找到对应的广告
        if (flagValue != FilterFlag.PALY_TIMES_LIMIT && flagValue != FilterFlag.CD && flagValue != FilterFlag.RATE_SKIP && (flagValue == FilterFlag.READY || _position < 0)) {
            sItem = PushPoolManager.findNextPushItem(_finalPoolType, _signChannel);
            // 视频的时候，在没有视频的情况下，会将视频替换成插屏
            if (sItem.mPushItem == null && _position < 0) {
                if (!PushController.canAutoConvertVideoToAD()) {
                    GPSDK.showToastT("The AD is in preparation");
                    flagValue = FilterFlag.NO_READY;
                } else {
                    sItem = PushPoolManager.findNextPushItem(PushType.AD, ChannelType.Null);
                    if (sItem.mPushItem != null) {
                        _finalPoolType = PushType.AD;
                        movedVideoToFullScreen = true;
                    }
                }
            }

            // Reached after any conversion attempt, so a conversion that also found nothing still
            // ends as NO_READY.
            if (sItem.mPushItem == null) {
                // 该类型没有准备好
                flagValue = FilterFlag.NO_READY;
                _finalPoolType = PushType.Null;
            } else {
                flagValue = FilterFlag.READY;
            }
        }


        // 在进入广告展示前，需要检测是否有当前类型的广告正在播放
        // 如果正在播放，则需要改为使用flag = 播放中，免得同时两个广告的插屏同时执行
        if (_finalPoolType != PushType.Null) {
            // The marks are cleared by the callbacks from CreateNewAdResultCallback; a set mark
            // turns this request into PLAYING, so two ads of the same kind never run at once.
            if (((_finalPoolType == PushType.AD && DataCenter.getIsADPlaying()) || (_finalPoolType == PushType.Video && DataCenter.getIsVideoPlaying()))) {
                _finalPoolType = PushType.Null;
                flagValue = FilterFlag.PLAYING;
            }
        }

        Logger.e("位置(" + _position + ")最后筛选结果为 [" + _finalPoolType + ", " + _signChannel + ", " + flagValue + "]");

        String debugFlag = "";
        // Every flag except READY reports straight to the callback with gameType; READY reports
        // later through ShowAd or ShowVideo. debugFlag becomes the label sent to analytics.
        switch (flagValue) {
            case NO_ADVANCE:
                debugFlag = "no_advance";
                if (_callback != null) {
                    _callback.OnFail(gameType);
                }
                break;
            case RATE_SKIP:
                debugFlag = "no_rate";
                if (_callback != null) {
                    _callback.OnFail(gameType);
                }
                break;
            case NO_CONFIG:
                debugFlag = "no_data";
                if (_callback != null) {
                    _callback.OnFail(gameType);
                }
                break;
            case NO_READY:
                debugFlag = "no_ready";
                if (_callback != null) {
                    _callback.OnFail(gameType);
                }
                break;
            case CD:
                debugFlag = "cding";
                if (_callback != null) {
                    // CD is only set for video positions, so gameType here is always the Video
                    // type; the remaining time is divided by 1000 before it is passed on.
                    _callback.OnCD(PushController.getNextRevert2AdTimeRemain() / 1000, gameType);
                }
                break;
            case PLAYING:
                debugFlag = "playing";
                if (_callback != null) {
                    _callback.OnPlaying(gameType);
                }
                break;
            case VIP:
                debugFlag = "vip";
                if (_callback != null) {
                    _callback.OnVIPSkip(gameType);
                }
                break;
            case PALY_TIMES_LIMIT:
                debugFlag = "limit";
                if (_callback != null) {
                    _callback.OnLimit(gameType);
                }
                break;
            case READY:
                debugFlag = "play";
                PushAdConfig _config = new PushAdConfig();
                _config.callback = _callback;
                _config.position = _position;
                _config.mItem = sItem.mPushItem;

                // 统计是否成功执行了转换广告
                if (!movedVideoToFullScreen && data != null && (data.getRealPushType() != PushType.Null || data.getRealSignChannel() != ChannelType.Null)) {
                    // 转换了
                    if ((data.getRealPushType() == PushType.Null || data.getRealPushType() == _config.mItem.mUnitType) &&
                            (data.getRealSignChannel() == ChannelType.Null || data.getRealSignChannel() == _config.mItem.mChannel)) {
                        data.setConvertSuccess();
                    }
                }

                // Routing follows the item's unit type, not the request's sign, so a video request
                // can end up in ShowAd and its VIP check.
                if (_config.mItem.mUnitType == PushType.AD) {
                    // 展示插屏
                    ShowAd(_config);
                    // The two timestamps differ: one marks an automatic video-to-interstitial
                    // fallback, the other a config-directed switch where the item came from the AD
                    // pool.
                    if (movedVideoToFullScreen) {
                        debugFlag = "swith_screenad";
                        PushController.setLastVideoAutoConvertToADTime();
                    } else if (_position < 0 && _config.mItem.mPoolType == PushType.AD) {
                        debugFlag = "swith_screenad";
                        PushController.setLastVideoToAdTime();
                    }
                } else {
                    // 展示视频
                    ShowVideo(_config);
                    // An interstitial position served from the video pool is labelled as a switch;
                    // no timestamp is stored for this direction.
                    if (_position >= 0 && _config.mItem.mPoolType == PushType.Video) {
                        debugFlag = "swith_videoad";
                    }
                }
                break;
        }

        // The test toast shows pool type, unit type, channel and today's plays against the unit's
        // daily maximum, or just the label when no item was picked.
        if (sItem != null && sItem.mPushItem != null) {
            Utils.tryShowTestToast("(GP) " + _position + " [" + sItem.mPushItem.mPoolType + ", " +
                    sItem.mPushItem.mUnitType + ", " +
                    sItem.mPushItem.mChannel + ", " +
                    PushController.getPushItemAlreadyPlayTimesToday(sItem.mPushItem) + "/" +
                    sItem.mPushItem.mUnitMaxTimeOneDay + ", " +
                    debugFlag + "]");
        } else {
            Utils.tryShowTestToast("(GP) " + _position + " 请求广告[" + debugFlag + "]");
        }
		
		// 日志统计
        if (_position == 0) {
            return;
        }
        FirebaseAnalystics.Send(_position >= 0 ? "ScreenAdRequest" : "VideoRequest", debugFlag);
        FacebookShareManager.sendEvent(_position >= 0 ? "ScreenAdRequest" : "VideoRequest", debugFlag);
    }


    /**
     * showPosFlag plays no part; the call is forwarded unchanged to the five-argument overload.
     */
    public static void ShowNative(int showPosFlag, int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName) {
        ShowNative(xOfLeftBottom, yOfLeftBottom, height, bgColor, callbackName);
    }

    /**
     * Checks in order: VIP, data for the Native type, readiness, then the next item. Every failure
     * reports OnFail with the Native type, and a found item is shown after a 1 ms post with the
     * fixed position -10000. The finally block sends the analytics and toast once per call, even
     * when an exception was thrown.
     */
    public static void ShowNative(int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName) {
        final PushType nativeType = PushType.Native;

        AdResultCallback callback = CreateNewAdResultCallback(nativeType, callbackName);
        Logger.e("ShowNative>>>" + xOfLeftBottom + ", " + yOfLeftBottom + ", " + height);

        String debugFlag = "play";
        try {
            if (IsVip()) {
                debugFlag = "vip";
                if (callback != null) {
                    callback.OnVIPSkip(nativeType.value);
                }
            } else {
                if (!PushPoolManager.checkHasData(nativeType)) {
                    debugFlag = "no_data";
                    if (callback != null) {
                        callback.OnFail(nativeType.value);
                    }
                } else if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Native)) {
                    debugFlag = "no_ready";
                    if (callback != null) {
                        callback.OnFail(nativeType.value);
                    }
                } else {
                    PushSelectResult sItem = PushPoolManager.findNextPushItem(nativeType, ChannelType.Null);
                    if (sItem.mPushItem == null) {
                        debugFlag = "no_ready";
                        if (callback != null) {
                            callback.OnFail(nativeType.value);
                        }
                    } else {
                        final PushAdConfig _config = new PushAdConfig();
                        _config.callback = callback;
                        _config.position = -10000;
                        _config.bgColor = bgColor;
                        _config.xOfLeftBottom = xOfLeftBottom;
                        _config.yOfLeftBottom = yOfLeftBottom;
                        _config.height = height;
                        _config.realAdType = nativeType;
                        _config.mItem = sItem.mPushItem;

                        GetHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdController.getInstance().showNative(_config);
                            }
                        }, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FirebaseAnalystics.Send("NativeRequest", debugFlag);
            FacebookShareManager.sendEvent("NativeRequest", debugFlag);
            Utils.tryShowTestToast("(GP) 请求原生广告[" + debugFlag + "]");
        }
    }

    public static void HideNative() {
        NativeManager.HideNative();
    }

    /**
     * Both string-callback overloads wrap callbackName in a Banner-typed callback; this one passes
     * an empty colour, which leads to white.
     */
    public static void ShowBanner(int sofBanner, boolean atbottom, String callbackName) {
        AdResultCallback callback = CreateNewAdResultCallback(PushType.Banner, callbackName);
        ShowBanner(sofBanner, "", atbottom, callback);
    }

    public static void ShowBanner(int sofBanner, String bgColor_argb, boolean atbottom, String callbackName) {
        AdResultCallback callback = CreateNewAdResultCallback(PushType.Banner, callbackName);
        ShowBanner(sofBanner, bgColor_argb, atbottom, callback);
    }

    /**
     * Follows the same check order as ShowNative, but a missing pool reports OnNoData instead of
     * OnFail. sofBanner is stored as the config position, and analytics run in finally exactly as
     * for native ads.
     */
    public static void ShowBanner(int sofBanner, String bgColor_argb, boolean atbottom, final AdResultCallback callback) {
        String debugFlag = "play";
        try {
            if (IsVip()) {
                Logger.d("check is vip");
                debugFlag = "vip";
                if (callback != null) {
                    callback.OnVIPSkip(PushType.Banner.value);
                }
            } else {
                if (!PushPoolManager.checkHasData(PushType.Banner)) {
                    Logger.d("check has no data");
                    debugFlag = "no_data";
                    if (callback != null) {
                        callback.OnNoData(PushType.Banner.value);
                    }

                } else if (!PushPoolManager.checkIsPushTypeHasReady(PushType.Banner)) {
                    debugFlag = "no_ready";

                    Logger.d("check has no ready");
                    if (callback != null) {
                        callback.OnFail(PushType.Native.value);
                    }
                } else {
                    PushSelectResult sItem = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null);
                    if (sItem.mPushItem == null) {
                        debugFlag = "no_ready";
                        Logger.d("check has no push item");
                        if (callback != null) {
                            callback.OnFail(PushType.Native.value);
                        }
                    } else {
                        final PushAdConfig _config = new PushAdConfig();
                        _config.callback = callback;
                        _config.position = sofBanner;
                        _config.realAdType = PushType.Banner;
                        _config.atBottom = atbottom;
                        // A "0x" prefix is rewritten to "#", so "0xFF202020" becomes "#FF202020"
                        // for Color.parseColor. Null, empty or unparsable input, including an
                        // uppercase "0X" prefix, falls back to white.
                        if (bgColor_argb != null && !TextUtils.isEmpty(bgColor_argb)) {
                            try {
                                if (bgColor_argb.startsWith("0x")) {
                                    bgColor_argb = "#" + bgColor_argb.substring(2);
                                }
                                _config.bgColor = Color.parseColor(bgColor_argb);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _config.bgColor = Color.WHITE;
                            }
                        } else {
                            _config.bgColor = Color.WHITE;
                        }
                        Log.i("Unity", "bgColor=" + _config.bgColor);

                        _config.mItem = sItem.mPushItem;

                        GetHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdController.getInstance().showBanner(_config);
                            }
                        }, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FirebaseAnalystics.Send("BannerRequest", debugFlag);
            FacebookShareManager.sendEvent("BannerRequest", debugFlag);
            Utils.tryShowTestToast("(GP) 请求Banner广告[" + debugFlag + "]");
        }
    }

    public static void HideBanner() {
        BannerManager.HideBanner();
    }

    public static void ResumeBanner() {
        BannerManager.ResumeBanner();
    }

    public static boolean HasBannerShow() {
        return BannerManager.isBannerShown();
    }

    /**
     * The result depends only on typeVal: it is true when no ad of that type is left to play
     * today.
     */
    public static boolean isLimit(int atPos, int typeVal) {
        // 判断该类型广告是否达到今天的展示上限
        return !PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(typeVal));
    }

    /**
     * Answers asynchronously through an OnResult message of "1" or "0". It checks only whether a
     * next Video item exists, ignoring VIP state, the advance config and the playing marks; any
     * exception yields "0".
     */
    public static void isVideoReadyT(final String objName) {
        Logger.e("call isVideoAdReadyT:" + objName);
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.e("call isVideoAdReady");
                    PushSelectResult sItem = PushPoolManager.findNextPushItem(PushType.Video, ChannelType.Null);
                    boolean showSuc = sItem != null && sItem.mPushItem != null;

                    Logger.e("游戏检测是否可以立即展示广告：" + showSuc);
                    UnityHelper.UnitySendMessage(objName, "OnResult", showSuc ? "1" : "0");
                    Utils.tryShowTestToast("(GP) 请求是否有准备好的视频:" + showSuc);
                } catch (Exception e) {
                    e.printStackTrace();
                    UnityHelper.UnitySendMessage(objName, "OnResult", "0");
                }
            }
        });
    }

    /**
     * Repeats the config stage of doShowLogic without the rate roll, the cooldown, the item lookup
     * or the playing check. Here VIP and a missing config give "0" for every position, negative
     * ones included, and "1" is sent only when the flag stays READY.
     */
    public static void isAdReadyT(final int _position, final String objName) {
        Logger.e("游戏请求在位置[" + _position + "] 展示广告");
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FilterFlag flagValue = FilterFlag.READY;

                    // 初始化数据
                    PushType _finalPoolType = PushType.Null;
                    ChannelType _signChannel = ChannelType.Null;

                    // 判断是否是VIP
                    if (IsVip()) {
                        flagValue = FilterFlag.VIP;
                    } else {
                        // 读取高级选项
                        ADAdvanceConfig data = PushPoolManager.findAdvanceConfig(_position);
                        Logger.e("位置(" + _position + ") 的高级选项配置为: " + data);
                        if (data == ADAdvanceConfig.NOT_FOUND) {
                            // 该位置没有找到高级选项
                            flagValue = FilterFlag.NO_ADVANCE;
                            _finalPoolType = PushType.Null;
                        } else {
                            // 找到了高级选项
                            _finalPoolType = data.getPushType();
                            _signChannel = data.getSignChannel();

                            // 如果达到了最大数
                            if (data.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(_position) >= data.maxPlayTimeOneDay) {
                                flagValue = FilterFlag.PALY_TIMES_LIMIT;
                            } else {
                                // 判断是否配置了特殊渠道
                                if (_signChannel != ChannelType.Null) {
                                    // 配置了特殊渠道，判断该渠道是否有准备好，如果没有，忽略
                                    if (!PushPoolManager.checkChannelCanPlay(_signChannel, _finalPoolType)) {
                                        Logger.d("在位置(" + _position + ") 希望播放[" + data.getSignChannel() + ", " + data.getPushType() + "]，但是没有准备好，按正常逻辑执行");
                                        _signChannel = ChannelType.Null;
                                        _finalPoolType = _position >= 0 ? PushType.AD : PushType.Video;
                                    }
                                }
                                // 判断是否有准备好的
                                if (!PushPoolManager.checkIsPushTypeHasReady(_finalPoolType)) {
                                    // 如果该类型没有准备好的广告，重置为游戏默认广告类型
                                    _finalPoolType = _position >= 0 ? PushType.AD : PushType.Video;
                                    Logger.e("在位置 " + _position + " [" + _finalPoolType + "] 类型广告没有准备好，重置为游戏默认广告类型");
                                }
                                if (!PushPoolManager.checkHasData(_finalPoolType)) {
                                    _finalPoolType = PushType.Null;
                                    flagValue = FilterFlag.NO_CONFIG;
                                }
                            }
                        }
                    }


                    UnityHelper.UnitySendMessage(objName, "OnResult", flagValue == FilterFlag.READY ? "1" : "0");
                    Utils.tryShowTestToast("(GP) 请求是否有准备好的插屏:" + (flagValue == FilterFlag.READY));
                } catch (Exception e) {
                    UnityHelper.UnitySendMessage(objName, "OnResult", "0");
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logMessage(String msg) {
        Logger.e(msg);
    }

    //获取banner高度
    public static int getBannerHeight() {
        // Returns 0 whenever BannerManager reports no banner shown, whatever height it last
        // stored.
        Logger.e("getBannerHeight: " + BannerManager.isBannerShown + ", " + BannerManager.bannerHeight);
        if (!BannerManager.isBannerShown) {
            return 0;
        } else {
            return BannerManager.bannerHeight;
        }
    }

    /**
     * Created on first use and bound to the main looper, so its messages and posted runnables
     * always run on the main thread. Only the two message codes above are handled; other codes go
     * straight to the base class.
     */
    private static Handler GetHandler() {
        if (mHander == null) {
            mHander = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_DATAS: {
                            LoadData();
                            break;
                        }

                        case MSG_SEND_SHOW_LOG_DELAY: {
                            SendShellShowLogDelay();
                            break;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHander;
    }
}
