/*
 * Loads the ad configuration and dispatches ad playback for the rest of the SDK. The configuration
 * comes from the server, else a cached copy, else a bundled default; it is turned into channel
 * configs and ad units in PushPoolManager and LoaderManager. Every show call and every play-result
 * call becomes a Message on one Handler bound to the main looper, so channel display calls and
 * caller callbacks run on the UI thread. A config is stored under its type and position when
 * shown, and OnPlaySuccess and OnPlayFailed look it up under the same key to reach the caller's
 * callback.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.loader.LoaderManager;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.PopType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************************
 * 管理所有的广告加载和播放
 ************************************************************/
public class AdController {
	/**
	 * Created on the first getInstance call and returned to every caller after that.
	 */
	private static AdController instance = null;
	public static AdController getInstance(){
		if(instance == null)
		{
			instance = new AdController();
		}
		
		return instance;
	}
	
	private AdController()
	{
	}
	
	/**
	 * Holds the last config shown for each type and position pair; showing again with the same
	 * pair replaces the entry, so later results reach the most recent caller.
	 */
	private ConcurrentHashMap<String, PushAdConfig> mConfigMap = new ConcurrentHashMap<String, PushAdConfig>();

	private void AddPushConfig(PushAdConfig config) {

		if(config == null)
		{
			return;
		}
		Logger.e("AddPushConfig " + config.realAdType + ", " + config.position);
		// The key joins the type's string form and the position with "_"; GetConfig builds the
		// same form, so a result only matches when its PushType prints the same as realAdType.
		String key = config.realAdType + "_" + config.position;
		mConfigMap.put(key, config);
	}
	
	/**
	 * Returns null when nothing was shown for the pair; the handler then drops the result because
	 * it checks for a null config.
	 */
	private PushAdConfig GetConfig(PushType type, int position) {
		Logger.e("OnPlaySuccess " + type + ", " + position);
		String key = type + "_" + position;
		if(mConfigMap.containsKey(key))
		{
			return mConfigMap.get(key);
		}
		
		return null;
	}

	/**
	 * The playing flag is cleared by a delayed task after 5 seconds whether or not the ad has
	 * finished; the display itself is queued to the main thread.
	 */
	public void showAd(final PushAdConfig config)
	{
		AddPushConfig(config);
		DataCenter.setIsADPlaying(true);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DataCenter.setIsADPlaying(false);
			}
		}, 5 * 1000);

		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}
	
	/**
	 * Same pattern as showAd, but the video flag stays set for a 10 second window.
	 */
	public void showVideo(final PushAdConfig config)
	{
		AddPushConfig(config);
		DataCenter.setIsVideoPlaying(true);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DataCenter.setIsVideoPlaying(false);
			}
		}, 10 * 1000);

		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}
	
	/**
	 * Banner and native shows set no playing flag and schedule no reset.
	 */
	public void showBanner(final PushAdConfig config)
	{
		AddPushConfig(config);
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}
	
	public void showNative(final PushAdConfig config)
	{
		AddPushConfig(config);
		getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
	}


	/**
	 * Runs on the main thread from MSG_PLAY; it resolves the channel from the item and calls the
	 * show method that matches mUnitType, and any other unit type does nothing. Both config and
	 * config.mItem must be non-null.
	 */
	private final void displayAd(PushAdConfig config) {

		Logger.e("展示广告 [" + config.position + ", " + config.mItem + "]");
		BaseChannel channel = ChannelManager.getChannel(config.mItem.mChannel);
		switch (config.mItem.mUnitType) {
			case AD:
				channel.showAd(config.position, config.mItem);
				break;
			case Video:
				channel.showVideo(config.position, config.mItem);
				break;
			case Native:
				channel.showNative(config.xOfLeftBottom,config.yOfLeftBottom,config.height,config.position,config.bgColor, config.mItem);
				break;
			case Banner:
				channel.showBanner(config.position,config.bgColor,config.atBottom, config.mItem);
				break;
		}
	}

	/**
	 * Routes the toast through the main-thread handler so this can be called from any thread.
	 */
	private void showToast(String msg) {
		Message message = new Message();
		message.what = MSG_SHOW_TOAST;
		message.obj = msg;
		getHandler().sendMessage(message);
	}

	/**
	 * Called with the type and position of a finished play; when no config was recorded, the
	 * message carries null and the handler ignores it.
	 */
	public void OnPlayFailed(PushType type, int position) {
		PushAdConfig config = GetConfig(type, position);

		Message msg = new Message();
		msg.what = MSG_PLAY_FAILED;
		msg.obj = config;

		getHandler().sendMessage(msg);
	}

	public void OnPlaySuccess(PushType adType, int position) {
		PushAdConfig config = GetConfig(adType, position);

		Message msg = new Message();
		msg.what = MSG_PLAY_SUCCESS;
		msg.obj = config;

		getHandler().sendMessage(msg);
	}

	private static final int MSG_PLAY = 2;
	private static final int MSG_DATA_COMPLETED = 4;
	private static final int MSG_PLAY_FAILED = 5;
	private static final int MSG_PLAY_SUCCESS = 6;
	private static final int MSG_PLAY_MAX_LIMIT = 9;
	private static final int MSG_SHOW_TOAST = 10;
	private static final int MSG_PLAY_SKIP = 57;


	private boolean isLoadingData = false;
	/**
	 * isLoadingData guards against re-entry; it is reset in dealAdData's finally, and whenever no
	 * configuration is parsed (none found, no status 1, or an exception), so a later load can run.
	 */
	public void loadNetData()
	{

		Logger.d("loadNetData...:" + isLoadingData);
		if(isLoadingData)
		{
			Logger.d("正在请求数据中，不需要重复请求...");
			return ;
		}

		isLoadingData = true;
		try
		{
			// The server response is tried first; an empty result falls through to the cache, then
			// to the bundled default.
			String ret = ADNet.getInstance().LoadServerAdConfig();
			Logger.e("loadNetData => " + ret);
			String cacheAdConfigKey = "ad_config_cache_pre";
			// When the server response is empty, failure is reported only if the network is up, so
			// being offline is not counted as a config failure; a non-empty response is cached and
			// reported as a success.
			if(TextUtils.isEmpty(ret))
			{
				ret = DataCenter.GetStringFromSp(cacheAdConfigKey, "");
				Logger.d("缓存中读取到配置:" + ret);
				if(Sysgetter.isNetWorking())
				{
					NetChecker.SendAdConfigResult(false);
				}

			}else{
				DataCenter.SetStringToSp(cacheAdConfigKey, ret);
				NetChecker.SendAdConfigResult(true);
			}


			if(TextUtils.isEmpty(ret))
			{
				ret = DataCenter.loadDefaultAdConfig();
				Logger.d("本地默认配置:" + ret);
			}

			// With all three sources empty, a reload is scheduled after 30 seconds if
			// PushController allows it, and the flag is cleared so that reload can enter.
			if(TextUtils.isEmpty(ret))
			{
				Logger.d("没有获取到服务器数据");
				if(PushController.canReloadConfig())
				{
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							PushController.tryReloadAdConfig();
						}
					}, 30 * 1000);
				}
				isLoadingData = false;
				return ;
			}

			final JSONObject retJson = new JSONObject(ret);
			// Only status 1 is parsed; a missing or different status just clears the flag.
			if(retJson.has("status"))
			{
				int status = JsonUtils.GetInt(retJson, "status", 0);
				if(status == 1) {
					// The GDPR prompt decision starts from the server's is_eu being 1; a stored
					// true GDPR status suppresses it, and testers always get it. For example,
					// is_eu 1 with a stored status of false and no earlier answer shows the
					// dialog.
					boolean gdprStatus = JsonUtils.GetInt(retJson, "is_eu", 0) == 1;
					if (AdSDKApi.getGDPRStatus()) {
						gdprStatus = false;
					}
					//测试用
					if (Utils.isTester()) {
						gdprStatus = true;
					}
					if (gdprStatus && !AdSDKApi.getIsAlreadyGDPR()) {
						// The dialog is built on the main thread. isLoadingData stays true until
						// the user answers and dealAdData's finally resets it, so loads in the
						// meantime are rejected.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								new ServerDialog(AdSDKApi.GetContext(), new OnShareResult() {
									@Override
									public void OnSuccess(Object msg) {
										// Either answer records that the question was asked and
										// then parses the config; the answer only decides the
										// stored GDPR status.
										AdSDKApi.setGDPRStatus(true);
										AdSDKApi.setIsAlreadyGDPR();
										dealAdData(retJson);
									}

									@Override
									public void OnFailed(Object msg) {
										AdSDKApi.setGDPRStatus(false);
										AdSDKApi.setIsAlreadyGDPR();
										dealAdData(retJson);
									}
								}).show();
							}
						});
					} else {
						dealAdData(retJson);
					}

				} else {
					isLoadingData = false;
				}
			} else {
				isLoadingData = false;
			}
		}catch(Exception e)
		{
			Logger.printStackTrace(e);
			isLoadingData = false;
		}
	}


	/**
	 * Parses the coverParam array into advance configs, then each data entry into one ad pool with
	 * its pop order and units.
	 */
	private void dealAdData(JSONObject retJson) {
		try
		{
			if(retJson.has("coverParam"))
			{

				JSONArray advanceArray = retJson.optJSONArray("coverParam");
				if(advanceArray != null && advanceArray.length() > 0)
				{
					for(int i = 0; i < advanceArray.length(); i++) {
						JSONObject json = advanceArray.getJSONObject(i);
						List<ADAdvanceConfig> item = ADAdvanceConfig.Parse(json);
						if(item == null || item.size() == 0) {
							continue;
						}

						for(int k = 0; k < item.size(); k ++)
						{
							PushPoolManager.addAdvanceConfig(item.get(k));
						}
					}

				}

			}

			JSONArray dataArray = retJson.optJSONArray("data");
			if(dataArray != null && dataArray.length() > 0)
			{
				for(int i = 0; i < dataArray.length(); i++)
				{
					JSONObject json = dataArray.getJSONObject(i);
					Logger.e("parse data:" + json.toString());
					PushType mPushType = PushType.Parse(json.optInt("ad_type", -1));
					if (mPushType == PushType.Null) {
						Logger.e("ad_type is null");
						continue;
					}
					JSONArray adDetailsArray = json.optJSONArray("ad_detail");
					if (adDetailsArray == null) {
						Logger.e("ad_detail is null");
						continue;
					}
					// pop_type 0 selects 概率; any other value, including a missing one (default 1),
					// selects 顺序.
					int popType = json.optInt("pop_type", 1);
					PopType pt = PopType.顺序;
					if (popType == 0) {
						pt = PopType.概率;
					}

					PushPoolManager.setPopType(mPushType, pt);
					// Groups the units that still have plays left today; each item's mPoolType is
					// this entry's mPushType, so the map holds at most one list.
					HashMap<PushType, ArrayList<PushItem>> caches = new HashMap<>();
					for(int k = 0; k < adDetailsArray.length(); k ++)
					{
						String adDetailItem = adDetailsArray.getString(k);
						if(TextUtils.isEmpty(adDetailItem)) {
							Logger.e("adDetailItem is empty");
							continue;
						}
						if(!adDetailItem.contains("|")) {
							Logger.e("adDetailItem do not contain split");
							continue;
						}

						// A limit of -1 keeps trailing empty fields, so a string with seven pipes
						// still counts 8 fields. The fields are: 0 channel, 1 priority or rate, 2
						// daily max, 3 per-loop max, 4 unit type, 5 app id, 6 unit id, 7 app key.
						String[] detailStrs = adDetailItem.split("\\|", -1);
						if(detailStrs.length < 8) {
							Logger.e("detailStrs lenght error: " + detailStrs.length);
							continue;
						}

						ChannelType channelType = ChannelType.paresType(detailStrs[0].trim());
						if (channelType == ChannelType.Null) {
							Logger.e("channelType is null");
							continue;
						}
						// A non-numeric numeric field throws NumberFormatException, which ends the
						// whole parse in the catch below; the remaining entries are skipped and
						// MSG_DATA_COMPLETED is not sent.
						PushType pushType = PushType.Parse(Integer.parseInt(detailStrs[4].trim()));
						if (pushType == PushType.Null) {
							Logger.e("pushType is null");
							continue;
						}
						// When PushPoolManager has no config for this channel yet, one is built
						// from this unit's app id and app key.
						PushChannelItem item = PushPoolManager.getPushChannelConfig(channelType);
						if (item == null) {
							item = new PushChannelItem();
							item.mChannel = channelType;
							item.mAppId = detailStrs[5].trim();
							if (detailStrs.length >= 8) {
								item.mAppKey = detailStrs[7].trim();
							}
							PushPoolManager.addPushChannelConfig(item);
						}
						final PushItem pushItem = new PushItem();
						pushItem.mChannel = channelType;
						pushItem.mPoolType = mPushType;
						pushItem.mUnitType = pushType;
						pushItem.mPriorityOrRate = Integer.parseInt(detailStrs[1].trim());
						pushItem.mUnitId = detailStrs[6].trim();
						pushItem.mUnitMaxTimeOneDay = Integer.parseInt(detailStrs[2].trim());
						pushItem.mUnitMaxTimeOneLoop = Integer.parseInt(detailStrs[3].trim());
						// The unit is added to the pool even when its daily plays are used up;
						// only the loader queue skips it.
						PushPoolManager.addPushItem(mPushType, pushItem);

						if (!PushController.isPushItemHasPlayTimeToday(pushItem)) {
							Logger.e(pushItem + "   ==>已经没有播放的次数了, 不添加到缓存池");
							continue;
						}

						if(!caches.containsKey(pushItem.mPoolType))
						{
							caches.put(pushItem.mPoolType, new ArrayList<PushItem>());
						}

						caches.get(pushItem.mPoolType).add(pushItem);

					}

					final PopType sortType = pt;
					for (PushType type : caches.keySet()) {
						ArrayList<PushItem> items = caches.get(type);
						// 概率 sorts by mPriorityOrRate from high to low and any other order from
						// low to high. For example, values 5, 1, 3 become 5, 3, 1 under 概率 and 1,
						// 3, 5 otherwise.
						Collections.sort(items, new Comparator<PushItem>() {
							@Override
							public int compare(PushItem o1, PushItem o2) {
								if (sortType == PopType.概率) {
									return o2.mPriorityOrRate - o1.mPriorityOrRate;
								}
								return o1.mPriorityOrRate - o2.mPriorityOrRate;
							}
						});

						for (int l = 0; l < items.size(); l ++) {
							LoaderManager.addUnitItem(items.get(l));
						}
					}

					if(mPushType == PushType.AD) {
						// ad_cd is given in seconds and stored in milliseconds, so 30 becomes
						// 30000; it is only read for the AD pool.
						PushController.setVideoRevert2ADCDTime(json.optInt("ad_cd", 0) * 1000);
					}

				}

				// Sent only when the data array is non-empty, after every unit is queued, so
				// LoaderManager.startInit sees the full set.
				getHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
			}
		}catch(Exception e)
		{
			Logger.e("parse error");
			Logger.printStackTrace(e);
		}finally{
			// Runs after a successful parse and after an exception, which reopens loadNetData.
			isLoadingData = false;
		}
	}
	private Handler mHandler = null;
	/**
	 * Creates the main-looper handler on first use; every message in this class is handled here.
	 */
	private Handler getHandler()
	{
		if(mHandler != null)
		{
			return mHandler;
		}

		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				PushAdConfig config = null;

				// The config is taken only when obj is a PushAdConfig; toast messages carry a
				// String.
				if (msg.obj instanceof PushAdConfig) {
					config = (PushAdConfig) msg.obj;
				}
				switch (msg.what) {
					case MSG_SHOW_TOAST:
						Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case MSG_PLAY:
						AdController.this.displayAd((PushAdConfig) msg.obj);
						break;
					case MSG_DATA_COMPLETED:
						LoaderManager.startInit();
						break;
					case MSG_PLAY_FAILED:
						// Results without a recorded config or callback return early, which also
						// skips super.handleMessage.
						if (config == null || config.callback == null) {
							return;
						}
						Logger.d("播放失败");
						config.callback.OnFail(config.realAdType.value);
						break;
					case MSG_PLAY_SUCCESS:
						if (config == null || config.callback == null) {
							return;
						}

						// Today's play count is raised before the caller is told of the success.
						PushController.addPlaySuccessTimesToDay(config.position, config.mItem);
						Logger.d("播放成功 >>" + config.realAdType);
						config.callback.OnSuccess(config.realAdType.value);
						break;
					case MSG_PLAY_MAX_LIMIT:
						if (config == null || config.callback == null) {
							return;
						}
						config.callback.OnLimit(config.realAdType.value);
						break;
					case MSG_PLAY_SKIP:
						if (config == null || config.callback == null) {
							return;
						}
						Logger.d("播放跳过");
						config.callback.OnSkip(config.realAdType.value);
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		return mHandler;
	}
}
