package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game log. Each kind names its own fields; the setters of the others do nothing.
 */
public abstract class BaseLog {

	private static final String URL_ADD_LOG = "https://api.game-service.example/log/addLog";

	/** 1 death, 2 consume, 3 charge, 8 page. */
	private final int logType;
	/** This kind's fields with their values; unset ones go out as 0 or "". */
	private final JSONObject fields = new JSONObject();

	/**
	 * keysAndDefaults: each field of this kind, then its unset value.
	 */
	protected BaseLog(int logType, Object... keysAndDefaults) {
		this.logType = logType;
		try {
			// Keys sit at even positions and their defaults at the next odd one.
			for (int i = 0; i < keysAndDefaults.length; i += 2) {
				// A key listed twice keeps its later default.
				fields.put((String) keysAndDefaults[i], keysAndDefaults[i + 1]);
			}
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Only a field of this kind is kept; the setters of other kinds' fields do nothing.
	 */
	private void set(String key, Object value) {
		try {
			// Putting null removes the key, after which the field is not sent and later sets of it
			// are ignored.
			if (fields.has(key)) {
				fields.put(key, value);
			}
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Posts the log when LogBiz.canSend allows its type; nothing happens otherwise. The reply ("" if
	 * the log could not be sent) goes to SDKLinkUI.<callback> when a callback is given. A log that
	 * cannot be sent (no network, empty reply) waits in LogCache.
	 */
	public void sendLog(final String callback) {
		try {
			// The type is checked before any work, so an off type costs nothing.
			if (!LogBiz.canSend(logType)) {
				Logger.i("log type " + logType + " is off");
				return;
			}
			final JSONObject params = new JSONObject();
			params.put("log_type", logType);
			params.put("uid", GPSDK.getUid());
			for (Iterator<String> it = fields.keys(); it.hasNext();) {
				String key = it.next();
				// Values are copied on the calling thread, so setters called after sendLog do not
				// change this send.
				params.put(key, fields.get(key));
			}
			// The post blocks, so it runs on its own thread and sendLog returns at once.
			new Thread() {
				@Override
				public void run() {
					String ret = "";
					// Offline, no request is made; the empty reply sends the log to the cache.
					if (Sysgetter.isNetWorking()) {
						ret = post(params);
					}
					// An empty reply counts as not sent.
					if (TextUtils.isEmpty(ret)) {
						LogCache.add(params);
					}
					if (!TextUtils.isEmpty(callback)) {
						// The callback gets "" when the log was not sent.
						UnityHelper.UnitySendMessage("SDKLinkUI", callback, ret);
					}
				}
			}.start();
		} catch (Exception e) {
			// Also a switch array too short for this type.
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Blocking post; the reply, "" on failure.
	 */
	static String post(JSONObject params) {
		// Package-private so LogCache resends through the same address.
		String ret = HttpClientUtil.postString(URL_ADD_LOG, "data", params);
		Logger.i("addLog result:" + ret);
		return ret;
	}

	public void setScore(int score) {
		set("score", score);
	}

	public void setDistance(int distance) {
		set("distance", distance);
	}

	public void setDeadRoadName(int deadRoadName) {
		set("dead_road_name", deadRoadName);
	}

	public void setRevieveCount(int revieveCount) {
		set("revieve_count", revieveCount);
	}

	public void setItemCosts(String itemCosts) {
		set("item_costs", itemCosts);
	}

	public void setDiamondNum(int diamondNum) {
		set("diamond_num", diamondNum);
	}

	public void setResult(int result) {
		set("result", result);
	}

	public void setItems(String items) {
		set("items", items);
	}

	public void setGameStar(int gameStar) {
		set("game_star", gameStar);
	}

	public void setCoinCollection(int coinCollection) {
		set("coin_collection", coinCollection);
	}

	public void setGameTime(int gameTime) {
		set("game_time", gameTime);
	}

	public void setPath(int path) {
		set("path", path);
	}

	public void setHeroId(String heroId) {
		set("hero_id", heroId);
	}

	public void setParam(String param) {
		set("param", param);
	}

	public void setParam2(String param2) {
		set("param2", param2);
	}

	public void setItemId(int itemId) {
		set("item_id", itemId);
	}

	public void setMaxLevel(int maxLevel) {
		set("max_level", maxLevel);
	}

	public void setCardNum(int cardNum) {
		set("card_num", cardNum);
	}

	public void setMoney(float money) {
		// Java's string form, so 9.99f goes out as "9.99".
		set("money", "" + money);
	}

	public void setChargeId(int chargeId) {
		set("charge_id", chargeId);
	}

	public void setLevel(int level) {
		set("level", level);
	}

	public void setType(int type) {
		set("type", type);
	}

	public void setFrom(String from) {
		set("from", from);
	}

	public void setTo(String to) {
		set("to", to);
	}

	public void setRemark(String remark) {
		set("remark", remark);
	}
}
