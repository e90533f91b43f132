package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Game-server calls. Each one blocks on the request and returns the reply ("" on failure), so
 * callers run it off the main thread.
 */
public class PlaneBiz {

	/**
	 * Every call posts to HOST plus its path, so one change here moves them all.
	 */
	private static final String HOST = "https://api.game-service.example";
	private static PlaneBiz instance = null;

	private PlaneBiz() {
	}

	public static PlaneBiz getInstance() {
		if (instance == null) {
			instance = new PlaneBiz();
		}
		return instance;
	}

	/**
	 * The login type from the server, -1 when it cannot be read (then it is asked again later).
	 */
	public int getLoginType() {
		try {
			// A failed post gives "", which JSONObject cannot parse; the catch below then returns
			// -1.
			JSONObject json = new JSONObject(post("/game/getLoginType", "app_id", GPSDK.getAppId()));
			JSONObject data = json.optJSONObject("data");
			// The status must be 1 and data must hold login_type; anything less gives -1.
			if (json.optInt("status", 0) == 1 && data != null && data.has("login_type")) {
				return data.getInt("login_type");
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return -1;
	}

	public String getCDKey(String token, String cdkey) {
		return post("/game/getCDKey", "uid", GPSDK.getUid(), "token", token, "cdkey", cdkey);
	}

	public String getPacksList() {
		return post("/game/getPacksList", "app_id", GPSDK.getAppId(), "uid", GPSDK.getUid());
	}

	public String uploadRankScore(int score) {
		return post("/game/uploadRankScore", "uid", GPSDK.getUid(), "nickname", GPSDK.getNickName(), "score", score);
	}

	public String getRanksData() {
		return post("/game/getRanksData", "uid", GPSDK.getUid());
	}

	/**
	 * Uploads the game's own data (SDKGetterInf.getUserData through SDKCallbacks.mInf; "" when no
	 * callbacks are set).
	 */
	public String uploadUserRankData() {
		String data = "";
		if (SDKCallbacks.mInf != null) {
			data = SDKCallbacks.mInf.getUserData();
		}
		// A null from the game goes out as "" so the key is always sent.
		return post("/game/uploadUserRankData", "uid", GPSDK.getUid(), "data", data == null ? "" : data);
	}

	public String getDynamicChargeConfig() {
		return post("/game/getDynamicChargeConfig", "app_id", GPSDK.getAppId());
	}

	public String getLogInit() {
		return post("/log/getLogInit", "app_id", GPSDK.getAppId());
	}

	/**
	 * Asks the server to push a message to this user at the given time.
	 */
	public String sendFCMMessage(String title, String content, Date time) {
		// Formatted in the device's default time zone.
		return post("/push/sendFCMMessage", "uid", GPSDK.getUid(), "title", title, "content", content,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
	}

	public String delPush(String ids) {
		return post("/push/delPush", "uid", GPSDK.getUid(), "ids", ids);
	}

	/**
	 * Posts each key with the value after it; the reply, "" on failure.
	 */
	private String post(String path, Object... keysAndValues) {
		try {
			JSONObject params = new JSONObject();
			// Keys sit at even positions and their values at the next odd one; an odd count
			// throws, and the catch returns "".
			for (int i = 0; i < keysAndValues.length; i += 2) {
				params.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			String ret = HttpClientUtil.postString(HOST + path, "data", params);
			Logger.i("PlaneBiz " + path + " result:" + ret);
			return ret;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}
}
