/*
 * Gives a Unity game a static bridge into Android: it starts the account, ad and payment modules,
 * then runs account, CD key, ranking, pack-list and push requests on new background threads. Their
 * text replies go back to Unity objects by name through UnityHelper.UnitySendMessage. Toasts,
 * dialogs and the startup ad are posted as messages to a Handler cached per Activity on its main
 * looper. Global.gameContext, set by the first initAPI call, must exist before any method that
 * posts to a handler or reads the saved user record. It also wraps Facebook sharing, Firebase
 * remote config and analytics, and a shared listener file.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.PlatManager;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.ui.ComplaintDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class GPSDK {

	/**
	 * Message codes handled by the switch in getHandler; each posting method here picks one.
	 */
	public static final int MSG_SHOW_TOAST = 100;
	private static final int MSG_SHOW_INIT_AD = 8;
	private static final int MSG_SHOW_TIPS_DIALOG = 9;
	private static final int MSG_SHOW_MAIL = 12;
	/**
	 * Copy of the _isHorizontal argument of the last initAPI call, kept in a static field for the
	 * rest of the process.
	 */
	public static boolean staIshorizontal = false;
	private static boolean isInitalized = false;
	/**
	 * Set on the first getAdPage call, even one that finds no network, so the startup ad is
	 * requested at most once per process.
	 */
	private static boolean hasRequestedAdPage = false;
	/**
	 * Used by fastLogin: this flag blocks a second call while one is running, and tryLoginTimes
	 * counts only attempts made while the network was up.
	 */
	private static boolean isLoging = false;
	private static int tryLoginTimes = 0;
	/**
	 * Filled lazily from the helpabout asset by gethelpstr and getaboutstr; an empty value means
	 * not yet read, so it is read again on the next call.
	 */
	private static String helpstr = "";
	private static String aboutstr = "";

	/**
	 * Adapts a Unity object into an SDKCallbackInf. Each event is forwarded as
	 * UnitySendMessage(infImplName, eventName, text), and each data query is answered by getter.
	 * An empty infImplName drops every event, and a null getter makes queries return "" or null.
	 * The full initAPI below then runs with this adapter.
	 */
	public static void initAPI(Activity context, boolean _isHorizontal,
			final SDKGetterInf getter, final String infImplName) {
		SDKCallbackInf impl = new SDKCallbackInf() {

			@Override
			public void onMailCountChanged(int count) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				// Counts go to Unity as decimal text, so 3 arrives as "3".
				UnityHelper.UnitySendMessage(infImplName, "onMailCountChanged",
						"" + count);
			}

			@Override
			public void giveUserReward(String reward) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "giveUserReward",
						reward);
			}

			@Override
			public void reduceUserItems(String items) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "reduceUserItems",
						items);
			}

			@Override
			public void commonMethod(String method, String param) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				// Packs both strings as {"method":method,"param":param}; a failed put is ignored
				// and whatever was added is still sent.
				JSONObject json = new JSONObject();
				try {
					json.put("method", method);
					json.put("param", param);
				} catch (Exception e) {

				}
				UnityHelper.UnitySendMessage(infImplName, "commonMethod",
						json.toString());
			}

			@Override
			public void onGotPackListData(String data) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "onGotPackListData",
						data);
			}

			@Override
			public void onGotCDKey(String data) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "onGotCDKey", data);
			}

			@Override
			public void jumpPage(String data) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "jumpPage", data);
			}

			@Override
			public String getUserData() {
				if (getter == null) {
					return "";
				}
				return getter.getUserData();
			}

			@Override
			public ActivityData GetActivityNeedData() {
				if (getter == null) {
					return null;
				}
				return getter.GetActivityNeedData();
			}

			@Override
			public String GetActivityNeedDataJson() {
				if (getter == null) {
					return "";
				}
				return getter.GetActivityNeedDataJson();
			}


			@Override
			public void UseUIMode(int modeId) {
				if (TextUtils.isEmpty(infImplName)) {
					return;
				}
				UnityHelper.UnitySendMessage(infImplName, "UseUIMode", "" + modeId);
			}
		};
		initAPI(context, _isHorizontal, impl);

	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 *            Android系统Activity上下文
	 * @param _isHorizontal
	 *            当前游戏是否横版
	 * 
	 */

	public static void initAPI(Activity context, boolean _isHorizontal,
			SDKCallbackInf infImpl) {
		Log.e("Unity", "initAPI " + _isHorizontal);
		staIshorizontal = _isHorizontal;
		Logger.initLog(context);
		// Installed before any work starts, so callbacks from the login thread and the pack-list
		// request below reach this implementation.
		SDKCallbacks.mInf = infImpl;
		// Only the first Activity passed in becomes Global.gameContext; later calls keep it, so
		// messages posted from these methods stay tied to that Activity.
		if (Global.gameContext == null) {
			Global.gameContext = context;
		}

		getAppId();

		// -1 marks the login type as unset; it is read once from PlaneBiz and then kept.
		if (Global.loginType == -1) {
			Global.loginType = PlaneBiz.getInstance().getLoginType();
		}
		getHandler(context);
		// The login runs off the main thread, and getAllParam runs after it in the same thread, so
		// it is called only once the login attempt has finished.
		new Thread() {
			@Override
			public void run() {
				GPSDK.fastLogin();
				AllParamBiz.getInstance(Global.gameContext).getAllParam(
						GPSDK.getToken());
			};
		}.start();
		AdSDKApi.initAd(context);
		Payment.InitPay(context);
		getPacksList();
		// getAdPage posts through the handler for Global.gameContext, which was set above.
		getAdPage();
		// Makes sure a handler also exists for Global.gameContext, which differs from context when
		// an earlier initAPI call set it.
		getHandler((Activity) Global.gameContext);
	}

	/**
	 * A Global.appId below 0 means not yet read; the value from Utils.getAppId is parsed once and
	 * kept. If parsing fails, the error is logged and Global.appId is left unchanged, so the unset
	 * value is returned and the next call tries again.
	 */
	public static int getAppId() {
		try {
			if (Global.appId < 0) {
				Global.appId = Integer.valueOf(Utils.getAppId(AdSDKApi
						.GetContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Global.appId;
	}

	/**
	 * 获取游戏昵称
	 * 
	 * @return String游戏昵称
	 */
	public static String getNickName() {
		Logger.i("getNickNameT()");
		// Prefers the in-memory login and falls back to the last saved record; String.valueOf
		// turns a null nickname into the text "null".
		User account = Global.curAccount;
		if (account == null) {
			account = new UserBiz(Global.gameContext).getLastLoginRecord();
		}
		if (account != null) {
			return String.valueOf(account.nickname);
		}
		return "";

	}

	/**
	 * 更新用户信息
	 * 
	 * @param phone
	 *            用户手机号
	 * @param nickname
	 *            用户昵称
	 * @param callback
	 *            回调对象名称
	 */
	public static void updateUserInfo(final String phone,
			final String nickname, final String callback) {
		Logger.i("updateUserInfo");
		// Runs on its own thread. Once the local nickname has been updated, the reply JSON goes to
		// the fixed Unity object SDKLinkUI, with callback used as the method name.
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				String retJson = new UserBiz(Global.gameContext).updateUser(
						nickname, phone, token);
				// 将昵称修改同步至本地
				synLocalNickname(retJson, nickname);
				UnityHelper.UnitySendMessage("SDKLinkUI", callback, retJson);
			};
		}.start();

	}

	/**
	 * 同步昵称
	 * 
	 * @param serverData
	 *            服务器返回json
	 * @param newNickname
	 *            新昵称
	 */
	private static void synLocalNickname(String serverData, String newNickname) {
		// 将昵称修改同步至本地
		try {
			// Only a reply whose status is above zero updates the stored nickname. Status 1 saves
			// newNickname; status 0, a missing status or text that is not JSON leaves the record
			// as it is.
			JSONObject json = new JSONObject(serverData);

			if (!json.has("status")) {
				return;
			}
			int status = json.getInt("status");
			if (status <= 0) {
				return;
			}
			User account = Global.curAccount;
			if (account == null) {
				account = new UserBiz(Global.gameContext).getLastLoginRecord();
			}
			if (account == null) {
				return;
			}
			// The record is changed in place, so Global.curAccount, when set, sees the new name
			// too; the record is then saved.
			account.nickname = newNickname;
			new UserBiz(Global.gameContext).saveLoginRecord(account);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取渠道id
	 * 
	 * @return String渠道Id
	 */
	public static String getChannelId() {
		Logger.i("getChannelId()");
		return Utils.getChannelId(Global.gameContext);
	}

	/**
	 * 获取本地缓存的游戏用户id
	 * 
	 * @return String用户id
	 */
	public static String getUid() {
		// Same lookup as getNickName; any failure while reading the saved record yields "".
		try {
			User account = Global.curAccount;
			if (account == null) {
				account = new UserBiz(Global.gameContext).getLastLoginRecord();
			}
			if (account != null) {
				return String.valueOf(account.uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取CDKey
	 * 
	 * @param cdkey
	 *            CDKey
	 */
	public static void getCDKey(final String cdkey) {
		Logger.i("getCDKeyT" + " cdkey=" + cdkey);
		// The reply goes to SDKCallbacks.onGotCDKey, not to a named object as in
		// getCDKeyWithCallback.
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				String ret = PlaneBiz.getInstance().getCDKey(token, cdkey);
				SDKCallbacks.onGotCDKey(ret);
			};
		}.start();
	}

	/**
	 * 获取CDKey
	 * 
	 * @param cdkey
	 *            CDKey
	 * @param callbackObjectName
	 *            回调对象名称
	 */
	public static void getCDKeyWithCallback(final String cdkey,
			final String callbackObjectName) {
		Logger.i("getCDKeyWithCallback" + " cdkey=" + cdkey);
		// Sends the raw server reply to the OnResult method of callbackObjectName.
		new Thread() {
			@Override
			public void run() {
				String token = getToken();
				String ret = PlaneBiz.getInstance().getCDKey(token, cdkey);
				UnityHelper
						.UnitySendMessage(callbackObjectName, "OnResult", ret);
			};
		}.start();
	}

	/**
	 * 显示SDK广告页面
	 */
	public static void getAdPage() {
		// The flag is set before the network check, so if the first call finds no network the
		// startup ad is not requested again in this process.
		if (hasRequestedAdPage) {
			return;
		}
		hasRequestedAdPage = true;
		Logger.i("getAdPage()");
		if (!Sysgetter.isNetWorking()) {
			Logger.i("GameAd no net");
			return;
		}
		getHandler((Activity) Global.gameContext).sendEmptyMessage(
				MSG_SHOW_INIT_AD);
	}

	/**
	 * 获取礼包列表
	 */
	private static void getPacksList() {
		Logger.i("getPacksList");
		// Called from initAPI; the list is delivered through SDKCallbacks.onGotPackListData.
		new Thread() {
			@Override
			public void run() {
				String ret = PlaneBiz.getInstance().getPacksList();
				SDKCallbacks.onGotPackListData(ret);
			}

		}.start();

	}

	/**
	 * 上传分数
	 * 
	 * @param score
	 *            用户当前分数
	 * @param callbackName
	 *            回调名称
	 */
	public static void uploadRankScoreT(final int score,
			final String callbackName) {
		Logger.i("uploadRankScoreT:" + score + " , " + callbackName);
		// Each of the three ranking calls runs on a new thread and sends the raw reply to
		// SDKLinkUI, using callbackName as the method.
		new Thread() {
			public void run() {
				String ret = PlaneBiz.getInstance().uploadRankScore(score);
				Logger.i("uploadRankScoreT result:" + ret);
				UnityHelper
						.UnitySendMessage("SDKLinkUI", callbackName, ret);
			}
		}.start();
	}

	/**
	 * 获取排行榜数据
	 * 
	 * @param callbackName
	 *            回调名称
	 */
	public static void getRanksDataT(final String callbackName) {
		Logger.i("getRanksDataT:" + callbackName);
		new Thread() {
			public void run() {
				String ret = PlaneBiz.getInstance().getRanksData();
				Logger.i("getRanksDataT result:" + ret);
				UnityHelper
						.UnitySendMessage("SDKLinkUI", callbackName, ret);
			}
		}.start();
	}

	/**
	 * 上传用户排行榜数据
	 * 
	 * @param callbackName
	 *            回调名称
	 */
	public static void uploadUserRankDataT(final String callbackName) {
		Logger.i("uploadUserRankDataT:" + callbackName);
		new Thread() {
			public void run() {
				String ret = PlaneBiz.getInstance().uploadUserRankData();
				Logger.i("uploadUserRankDataT result:" + ret);
				UnityHelper
						.UnitySendMessage("SDKLinkUI", callbackName, ret);
			}
		}.start();
	}

	public static void getDynamicChargeConfig(final String callObjectName) {
		Logger.i("getDynamicChargeConfig:" + callObjectName);
		// Answers the OnResult method of callObjectName with the raw reply.
		new Thread() {
			public void run() {
				String ret = PlaneBiz.getInstance().getDynamicChargeConfig();
				Logger.i("getDynamicChargeConfig result:" + ret);
				UnityHelper.UnitySendMessage(callObjectName, "OnResult", ret);
			}
		}.start();
	}

	/**
	 * 显示收件箱
	 * 
	 * @param listener
	 *            收件箱关闭事件监听器
	 */
	public static void showMailDialog(MailCloseListener listener) {
		// The listener is stored before the message is posted, so it is in place when the dialog
		// shown by the handler closes.
		SDKCallbacks.mMailListener = listener;
		Message msg = new Message();
		msg.what = MSG_SHOW_MAIL;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	/**
	 * 获取未读邮件数
	 */
	public static int getNeverReadMailNum() {
		Logger.i("getNeverReadMailNum");
		return MailBiz.getInstance().getNeverReadMailNum();
	}

	/**
	 * 显示Toast
	 */
	public static void showToastT(String strToast) {
		Logger.i("showToastT " + strToast);
		// Posted so the toast appears on the main looper whatever thread calls this; strToast must
		// not be null, because the handler calls toString on it.
		Message msg = new Message();
		msg.obj = strToast;
		msg.what = MSG_SHOW_TOAST;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	/**
	 * 获取日志初始化信息
	 */
	@Deprecated
	public static String getLogInit() {
		// A non-empty Constants.logInitJson is returned as is; otherwise PlaneBiz is asked on each
		// call, and its result is not stored here.
		if (!"".equals(Constants.logInitJson)) {
			return Constants.logInitJson;
		} else {
			return PlaneBiz.getInstance().getLogInit();
		}
	}

	public static String getToken() {
		// The current login's token, else the last saved login's; "" when there is none.
		User account = Global.curAccount != null ? Global.curAccount
				: new UserBiz(Global.gameContext).getLastLoginRecord();
		return account == null ? "" : account.token;
	}

	/**
	 * Returns null without logging in when a login is already running, when Global.gameContext is
	 * unset, or when the attempt limit is reached. With the network up, three counted attempts
	 * bring tryLoginTimes to 3, and the first check then returns null. Attempts made offline are
	 * not counted and still reach UserBiz.fastLogin.
	 */
	public static Protocol<User> fastLogin() {
		if (Sysgetter.isNetWorking()) {
			if (tryLoginTimes >= 3) {
				return null;
			}
		}
		if (tryLoginTimes > 3) {
			return null;
		}
		if (isLoging) {
			return null;
		}
		// Cleared again before each return below, so the next call is not blocked.
		isLoging = true;
		if (!checkIsInit()) {
			isLoging = false;
			return null;
		}
		if (Sysgetter.isNetWorking()) {
			tryLoginTimes++;
		}
		Protocol<User> data = new UserBiz(Global.gameContext).fastLogin();
		isLoging = false;
		return data;
	}

	private static boolean checkIsInit() {
		return Global.gameContext != null;
	}

	/**
	 * Posts text for showTipsDialog to show on the main looper; call this rather than
	 * showTipsDialog from other threads.
	 */
	public static void showDialog(String str) {
		Message msg = new Message();
		msg.what = MSG_SHOW_TIPS_DIALOG;
		msg.obj = str;
		getHandler((Activity) Global.gameContext).sendMessage(msg);
	}

	/**
	 * Nothing is sent while offline or for URLs containing addIosLog; otherwise the code is sent
	 * as text, so 404 becomes "404".
	 */
	public static void sendUrlLog(String url, int code) {
		if (!Sysgetter.isNetWorking()) {
			return;
		}
		if (url.contains("addIosLog")) {
			return;
		}
		Analystics.Send("UrlCheck", url, "" + code);
	}

	/**
	 * facebook 包接口
	 */
	public static void loginFBWithCallback(final String objectname) {

		// The result is cast to FBUser. A user is sent to Unity through its toString and logged as
		// fb_login "1"; null sends "" and logs "0".
		_Callback callback = new _Callback() {

			@Override
			public void OnResult(Object obj) {
				FacebookShareManager.FBUser user = (FacebookShareManager.FBUser) obj;
				if (user != null) {
					UnityHelper.UnitySendMessage(objectname, "OnResult",
							user.toString());

					AdLogManager.sendNotAdLog("fb_login", 1, "1");
				} else {
					UnityHelper.UnitySendMessage(objectname, "OnResult", "");
					AdLogManager.sendNotAdLog("fb_login", 1, "0");
				}

			}
		};
		FacebookShareManager.Login(callback);

	}

	public static void getFBFriends(String callbackName) {
		FacebookShareManager.GetFirends(callbackName);

	}

	public static void sendImageMessageToFB(String imagePath) {
	}

	public static void uploadScoreToFBWithCallback(String objectname, int score) {
	}

	public static void getFacebookFriendsScoreWithCallback(String objectname) {
	}

	public static void jumpToFBPage(String pageId) {
		// Links containing /groups/ set the activity flag and record a JoinFBGrop Jump event
		// before the page opens.
		if (pageId.contains("/groups/")) {
			SDKMainActivity.isJumpToFBGroup = true;
			FirebaseAnalystics.Send("JoinFBGrop", "Jump");
		}
		FacebookShareManager.jumpToFBPage(pageId);
	}

	public static boolean isInstallFB() {
		// Checks through Tools.isInstall for the package com.facebook.katana.
		return Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
	}

	public static void sendGameRequest(String objectname, String message) {
		// Unity receives "1" on success and "0" on failure through OnResult.
		FacebookShareManager.sendGameRequest(message, new OnShareResult() {

			@Override
			public void OnSuccess(Object result) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
			}

			@Override
			public void OnFailed(Object result) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
			}
		});
	}

	public static void sendJoinGroupPageShow() {
		FirebaseAnalystics.Send("JoinFBGrop", "Show");
	}

	public static void shareFBWithCallback(final String objectname,
			final boolean slient, String imagePath) {
		// Both outcomes reply to objectname with "1" or "0" and log fb_share with 1 for silent or
		// 0 for normal. On failure Firebase gets result.toString(), so the failure result must not
		// be null.
		OnShareResult callback = new OnShareResult() {
			@Override
			public void OnSuccess(Object result) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
				AdLogManager.sendNotAdLog("fb_share", slient ? 1 : 0, "1");
				FirebaseAnalystics.Send("fb_share", "success");
			}

			@Override
			public void OnFailed(Object result) {
				UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
				AdLogManager.sendNotAdLog("fb_share", slient ? 1 : 0, "0");

				FirebaseAnalystics.Send("fb_share", result.toString());
			}

		};

		if (slient) {
			ShareFBSlient(callback, imagePath);
		} else {
			shareFB(callback, imagePath);
		}
	}

	public static void sendFBValueEvent(String eventName, double data) {
		FacebookShareManager.sendFBValueEvent(eventName, data);
	}

	public static void sendFBEvent(String eventName, String jsonData) {
		FacebookShareManager.sendEvent(eventName, jsonData);
	}

	public static void shareFB(OnShareResult callback, String imagePath) {
		FacebookShareManager.share(imagePath, callback);
	}

	public static void ShareFBSlient(OnShareResult callback, String imagePath) {
		FacebookShareManager.shareSilent(imagePath, callback);
	}

	// twitter
	public static void shareTwitterWithCallback(final String objectname,
			String text, final String imgPath) {
	}

	public static void shareTwitter(OnShareResult callback, String text,
			String imgPath) {
	}

	public static void exitGame() {
		// Cached log entries are written out before the exit work is posted.
		LogCache.flush();
		Handler handler = getHandler((Activity) Global.gameContext);
		handler.post(new Runnable() {
			public void run() {
				// The platform exit handler runs first on the main looper; ExitPushManager runs
				// its exit flow only when that handler returns false.
				boolean exitSuccess = PlatManager.getPlat().exitGame(
						AdSDKApi.GetContext());
				if (!exitSuccess) {
					ExitPushManager.getInstance().exitGame();
				}
			}
		});

	}

	/**
	 * Reads the whole helpabout asset as UTF-8, sizing the buffer from available() and filling it
	 * with one read; any error yields null.
	 */
	private static String gethelpabout() {

		try {
			InputStream in = AdSDKApi.GetContext().getAssets()
					.open("helpabout");

			int length = in.available();

			byte[] buffer = new byte[length];

			in.read(buffer);
			in.close();

			return new String(buffer, "UTF-8");

		} catch (Throwable e) {

			e.printStackTrace();

			return null;

		}

	}

	public static String gethelpstr() {
		if (TextUtils.isEmpty(helpstr)) {
			// The asset is laid out as help=...about=...end. With "help=Hi about=Bye end", start
			// is 0 + 5 = 5 and "about" is at 8, so helpstr is "Hi ". The asset is read again for
			// each indexOf and substring call.
			int start = gethelpabout().indexOf("help=");
			int end = gethelpabout().indexOf("about");

			start = start + "help=".length();
			helpstr = gethelpabout().substring(start, end);
		}
		return helpstr;
	}

	public static String getaboutstr() {
		if (TextUtils.isEmpty(aboutstr)) {

			// In the same text "about=" is at 8, so start is 14, and the first "end" is at 18,
			// which gives "Bye ".
			int start = gethelpabout().indexOf("about=");
			int end = gethelpabout().indexOf("end");
			start = start + "about=".length();
			aboutstr = gethelpabout().substring(start, end);
		}
		return aboutstr;
	}

	public static void showActivityDialog() {
		// Counts opens of the complaint dialog in shared preferences, so a stored 2 becomes 3. The
		// dialog is then shown on the UI thread, so this can be called from any thread.
		int time = DataCenter.GetIntFromSp("_complaint_times", 0);
		FirebaseAnalystics.Send("GP_COMMONT_Complaint", "");
		DataCenter.SetIntToSp("_complaint_times", ++time);
		AdSDKApi.GetContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ComplaintDialog dialog = new ComplaintDialog(
						AdSDKApi.GetContext());
				dialog.show();
			}
		});

	}

	public static void jumpToGP() {
		int time = DataCenter.GetIntFromSp("_goto_gp_times", 0);
		FirebaseAnalystics.Send("GP_COMMNOT_JumpGp", "");
		DataCenter.SetIntToSp("_goto_gp_times", ++time);
		Uri uri = Uri.parse("market://details?id="
				+ AdSDKApi.GetContext().getPackageName());
		Tools.startIntent(AdSDKApi.GetContext(), uri, "com.android.vending");
	}

	/**
	 * Registers this app in the shared file .joym/listeners.txt under the SD card path, one
	 * appName|package|pid entry per line. The file is read in full first and then rewritten from
	 * the collected lines. With pid 456, an existing "Game|com.x|123" for package com.x becomes
	 * "Game|com.x|456"; if no line matches, "Game|com.x|456" is appended.
	 */
	public static void addMemListener() {
		Logger.e("addMemListener");
		BufferedReader reader = null;
		FileReader fr = null;
		String pkgName = AdSDKApi.GetContext().getPackageName();
		File file = null;
		ArrayList<String> lines = new ArrayList<String>();
		try {
			PackageManager mgr = AdSDKApi.GetContext().getPackageManager();
			ApplicationInfo info = mgr.getApplicationInfo(pkgName, 0);
			String appName = info.loadLabel(mgr).toString();
			String dir = Sysgetter.getSDCardPathOnly(".joym/");
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			dir += "listeners.txt";
			file = new File(dir);
			boolean newLisener = true;
			if (file.exists()) {
				fr = new FileReader(file);
				reader = new BufferedReader(fr);
				String line;
				// Matching is by substring, so any line that contains the package name anywhere
				// counts as this app's entry.
				while ((line = reader.readLine()) != null) {
					// 已登记的包名只更新进程号
					if (line.contains(pkgName) && line.split("\\|").length > 2) {
						String[] strs = line.split("\\|");
						// A registered line holds name|package|pid. Only the third field is
						// replaced; a line with fewer than three fields is kept as it is.
						strs[2] = "" + android.os.Process.myPid();
						line = TextUtils.join("|", strs);
						newLisener = false;
					}
					lines.add(line);
				}
			} else {
				// A missing file is created empty, so the new entry becomes its only line.
				file.createNewFile();
			}
			if (newLisener) {
				String newLine = appName + "|" + pkgName + "|"
						+ android.os.Process.myPid();
				lines.add(newLine);
			}

		} catch (Exception e) {
			Logger.e("addMemListener Exception:" + e.getMessage());
			e.printStackTrace();
			// A failed read leaves the file as it is.
			return;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		BufferedWriter writer = null;
		FileWriter fw = null;
		try {
			// false truncates the file, so it ends up holding exactly the collected lines.
			fw = new FileWriter(file, false);
			writer = new BufferedWriter(fw);
			for (int i = 0; i < lines.size(); i++) {
				writer.write(lines.get(i));
				writer.newLine();
			}
			writer.flush();
		} catch (Exception e) {
			Logger.e("addMemListener Exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * sendTime must match yyyy-MM-dd HH:mm:ss and is read in the device's default time zone. A
	 * parse error is caught here, so no request is made and callObjectName gets no reply.
	 */
	public static void sendPushAtTime(final String title,
			final String content, final String sendTime,
			final String callObjectName) {
		try {
			Logger.i("sendPushAtTime : title[" + title + "] content["
					+ content + "]at " + sendTime);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			final Date time = format.parse(sendTime);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String ret = PlaneBiz.getInstance().sendFCMMessage(title,
							content, time);
					Logger.i("sendPushAtTime result:" + ret);
					// With an empty callObjectName the reply is only logged.
					if (!TextUtils.isEmpty(callObjectName)) {
						UnityHelper.UnitySendMessage(callObjectName,
								"OnResult", ret);
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ids is passed to PlaneBiz as given; the reply goes to the OnResult method of callObjectName
	 * only when a name is set.
	 */
	public static void delPush(final String ids, final String callObjectName) {
		try {
			Logger.i("delPushAtTime : ids[" + ids + ", callObjectName"
					+ callObjectName + "]");
			new Thread(new Runnable() {

				@Override
				public void run() {
					String ret = PlaneBiz.getInstance().delPush(ids);
					Logger.i("delPushAtTime result:" + ret);
					if (!TextUtils.isEmpty(callObjectName)) {
						UnityHelper.UnitySendMessage(callObjectName,
								"OnResult", ret);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes key and defaultVal straight to FirebaseRemoteConfigManager, as do the three typed
	 * variants below.
	 */
	public static String getRemoteStringParam(String key, String defaultVal) {
		return FirebaseRemoteConfigManager.getString(key, defaultVal);
	}

	public static boolean getRemoteBooleanParam(String key, boolean defaultVal) {
		return FirebaseRemoteConfigManager.getBoolean(key, defaultVal);
	}

	public static long getRemoteLongParam(String key, long defaultVal) {
		return FirebaseRemoteConfigManager.getLong(key, defaultVal);
	}

	public static double getRemoteDoubleParam(String key, double defaultVal) {
		return FirebaseRemoteConfigManager.getDouble(key, defaultVal);
	}
	
	public static String getCountryCode(){
		return PlatManager.getPlat().getCountryCode();
	}

	/**
	 * Builds a modal tips dialog that back and outside touches cannot close, only Confirm. It is
	 * created on the calling thread, which is why showDialog reaches it through the handler.
	 */
	public static void showTipsDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Global.gameContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle("Tips");
		builder.setMessage(msg);
		builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.show();
	}



	/**
	 * Holds one Handler per Activity, each bound to that Activity's main looper; getHandler
	 * creates it on the first request and reuses it afterward.
	 */
	private static final HashMap<Activity,Handler>handlers=new HashMap<>();
	/**
	 * Dispatches on msg.what: the startup ad, a long toast of msg.obj, the tips dialog for
	 * msg.obj, or the mail dialog. Each case uses Global.gameContext rather than act, and other
	 * codes are ignored.
	 */
	public static Handler getHandler(Activity act)
	{
		Handler mHandler= handlers.get(act);
		if(mHandler==null)
		{
			mHandler=new Handler(act.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {

						case MSG_SHOW_INIT_AD:
							GameAdBiz.getInstance(Global.gameContext).showInitAd();
							break;

						case MSG_SHOW_TOAST:
							Toast.makeText(Global.gameContext, msg.obj.toString(),
									Toast.LENGTH_LONG).show();
							break;

						case MSG_SHOW_TIPS_DIALOG:

							showTipsDialog(msg.obj.toString());
							break;
						case MSG_SHOW_MAIL:
							new MailDialog(Global.gameContext).show();
							break;
					}
				}
			};
			handlers.put(act,mHandler);
		}
		return mHandler;
	}


}
