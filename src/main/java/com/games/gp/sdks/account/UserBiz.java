package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Device login and the saved login record.
 */
public class UserBiz {

	private static final String SP_FILE = "gp_user_file";
	private static final String KEY_RECORD = "login_record";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String URL_FAST_LOGIN = "https://api.game-service.example/user/fastLogin";
	private static final String URL_UPDATE_USER = "https://api.game-service.example/user/updateUser";

	private Context mContext;

	public UserBiz(Context context) {
		mContext = context;
	}

	/**
	 * Logs this device in. On status 1 the user becomes Global.curAccount, the server times go to
	 * Global.curTime and regTime, and the record is saved. Never null; a failed request gives
	 * status 0 and no data.
	 */
	public Protocol<User> fastLogin() {
		Protocol<User> result = new Protocol<User>();
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			params.put("channel_id", Utils.getChannelId(mContext));
			params.put("device_id", getDeviceId());
			// A failed post gives "", which makes the parse below throw; the result then keeps
			// status 0.
			String ret = HttpClientUtil.postString(URL_FAST_LOGIN, "data", params);
			Logger.i("fastLogin result:" + ret);
			JSONObject json = new JSONObject(ret);
			// A reply without status counts as 0, a failure.
			result.status = json.optInt("status", 0);
			JSONObject data = json.optJSONObject("data");
			if (result.status == 1 && data != null) {
				User user = toUser(data);
				result.data = user;
				// The globals are set before the save, so a failed save (only logged) still leaves
				// the user logged in.
				Global.curAccount = user;
				Global.curTime = user.curTime;
				Global.regTime = user.regTime;
				// The record uses the reply's key names, so toUser reads both.
				saveLoginRecord(user);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return result;
	}

	/**
	 * The saved record, or null when there is none.
	 */
	public User getLastLoginRecord() {
		try {
			String text = getSp().getString(KEY_RECORD, "");
			if (TextUtils.isEmpty(text)) {
				return null;
			}
			// A record that is not valid JSON throws, is logged and gives null.
			return toUser(new JSONObject(text));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * A user from the login reply's data, or from the saved record: both have the same keys.
	 */
	private static User toUser(JSONObject json) {
		User user = new User();
		user.uid = json.optString("uid", "");
		user.nickname = json.optString("nickname", "");
		user.token = json.optString("token", "");
		user.curTime = json.optLong("cur_time", 0);
		user.regTime = json.optLong("reg_time", 0);
		return user;
	}

	public void saveLoginRecord(User user) {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", user.uid);
			json.put("nickname", user.nickname);
			json.put("token", user.token);
			json.put("cur_time", user.curTime);
			json.put("reg_time", user.regTime);
			// commit writes at once and blocks the caller until the file is written.
			getSp().edit().putString(KEY_RECORD, json.toString()).commit();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Posts the new nickname and phone for the current user; returns the reply ("" on failure).
	 */
	public String updateUser(String nickname, String phone, String token) {
		try {
			JSONObject params = new JSONObject();
			params.put("uid", GPSDK.getUid());
			params.put("token", token);
			params.put("nickname", nickname);
			params.put("phone", phone);
			return HttpClientUtil.postString(URL_UPDATE_USER, "data", params);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return "";
	}

	/**
	 * A random id made once and kept.
	 */
	private String getDeviceId() {
		SharedPreferences sp = getSp();
		String id = sp.getString(KEY_DEVICE_ID, "");
		// The id is made on the first login only; later calls read the stored one until app data
		// is cleared.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			// Committed before it is returned, so the id sent is the one kept.
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	private SharedPreferences getSp() {
		return mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	}
}
