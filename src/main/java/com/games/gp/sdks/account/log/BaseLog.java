package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game log. Each kind overrides the setters of its own fields; the others do nothing.
 */
public abstract class BaseLog {

	private static final String URL_ADD_LOG = "https://api.game-service.example/log/addLog";

	/** 1 death, 2 consume, 3 charge, 8 page. */
	protected abstract int getLogType();

	protected abstract void putFields(JSONObject params) throws JSONException;

	/**
	 * Posts the log when LogBiz.canSend allows its type; nothing happens otherwise. The reply ("" if
	 * the log could not be sent) goes to SDKLinkUI.<callback> when a callback is given. A log that
	 * cannot be sent (no network, empty reply) waits in LogCache.
	 */
	public void sendLog(final String callback) {
		try {
			if (!LogBiz.canSend(getLogType())) {
				Logger.i("log type " + getLogType() + " is off");
				return;
			}
			final JSONObject params = new JSONObject();
			params.put("log_type", getLogType());
			params.put("uid", GPSDK.getUid());
			putFields(params);
			new Thread() {
				@Override
				public void run() {
					String ret = "";
					if (Sysgetter.isNetWorking()) {
						ret = post(params);
					}
					if (TextUtils.isEmpty(ret)) {
						LogCache.add(params);
					}
					if (!TextUtils.isEmpty(callback)) {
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
		String ret = HttpClientUtil.postString(URL_ADD_LOG, "data", params);
		Logger.i("addLog result:" + ret);
		return ret;
	}

	public void setScore(int score) {
	}

	public void setDistance(int distance) {
	}

	public void setDeadRoadName(int deadRoadName) {
	}

	public void setRevieveCount(int revieveCount) {
	}

	public void setItemCosts(String itemCosts) {
	}

	public void setDiamondNum(int diamondNum) {
	}

	public void setResult(int result) {
	}

	public void setItems(String items) {
	}

	public void setGameStar(int gameStar) {
	}

	public void setCoinCollection(int coinCollection) {
	}

	public void setGameTime(int gameTime) {
	}

	public void setPath(int path) {
	}

	public void setHeroId(String heroId) {
	}

	public void setParam(String param) {
	}

	public void setParam2(String param2) {
	}

	public void setItemId(int itemId) {
	}

	public void setMaxLevel(int maxLevel) {
	}

	public void setCardNum(int cardNum) {
	}

	public void setMoney(float money) {
	}

	public void setChargeId(int chargeId) {
	}

	public void setLevel(int level) {
	}

	public void setType(int type) {
	}

	public void setFrom(String from) {
	}

	public void setTo(String to) {
	}

	public void setRemark(String remark) {
	}
}
