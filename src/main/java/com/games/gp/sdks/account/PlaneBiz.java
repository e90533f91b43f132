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
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			JSONObject json = new JSONObject(post("/game/getLoginType", params));
			JSONObject data = json.optJSONObject("data");
			if (json.optInt("status", 0) == 1 && data != null && data.has("login_type")) {
				return data.getInt("login_type");
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return -1;
	}

	public String getCDKey(String token, String cdkey) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("token", token);
			params.put("cdkey", cdkey);
			return post("/game/getCDKey", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String getPacksList() {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			params.put("uid", GPSDK.getUid());
			return post("/game/getPacksList", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String uploadRankScore(int score) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("nickname", GPSDK.getNickName());
			params.put("score", score);
			return post("/game/uploadRankScore", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String getRanksData() {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			return post("/game/getRanksData", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * Uploads the game's own data (SDKGetterInf.getUserData through SDKCallbacks.mInf; "" when no
	 * callbacks are set).
	 */
	public String uploadUserRankData() {
		try {
			String data = "";
			if (SDKCallbacks.mInf != null) {
				data = SDKCallbacks.mInf.getUserData();
			}
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("data", data == null ? "" : data);
			return post("/game/uploadUserRankData", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String getDynamicChargeConfig() {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			return post("/game/getDynamicChargeConfig", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String getLogInit() {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			return post("/log/getLogInit", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * Asks the server to push a message to this user at the given time.
	 */
	public String sendFCMMessage(String title, String content, Date time) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("title", title);
			params.put("content", content);
			params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
			return post("/push/sendFCMMessage", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	public String delPush(String ids) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("ids", ids);
			return post("/push/delPush", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	private String post(String path, JSONObject params) {
		String ret = HttpClientUtil.postString(HOST + path, "data", params);
		Logger.i("PlaneBiz " + path + " result:" + ret);
		return ret;
	}
}
