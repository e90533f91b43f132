/*
 * Fetches the combined parameter response for a token and hands its data object to handlers for
 * version update, launch ads, recharge list, mail list and log settings. These handlers write
 * their results to shared preferences, to Constants fields or to other singletons. Only a status
 * of 1 reaches the handlers; any other status or any exception, including an empty response that
 * fails to parse, clears the stored recharge list instead. Each handler catches its own
 * exceptions, so a bad section does not stop the ones after it.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllParamBiz {

	private Context context = null;
	private static AllParamBiz instance = null;
	
	private AllParamBiz(Context context) {
		this.context = context;
	}

	/**
	 * The first context passed is kept in the static instance, and the context passed on any later
	 * call is ignored.
	 */
	public static AllParamBiz getInstance(Context context) {
		if (instance == null) {
			instance = new AllParamBiz(context);
		}
		return instance;
	}
	
	public void getAllParam(String token) {
		try {
			AllParamNet allParamNet = new AllParamNet();
			String ret = allParamNet.getAllParam(token);
			JSONObject retJson = new JSONObject(ret);
			if (retJson.has("status") && retJson.getInt("status") == 1) {
				JSONObject dataJson = retJson.getJSONObject("data");
				checkVersion(dataJson);
				getAdList(dataJson);
				getRechargeList(dataJson);
				getMailList(dataJson);
				getLogInit(dataJson);
				getOtherParams(dataJson);
				return ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearRechargeList();
	}
	
	private void getOtherParams(JSONObject dataJson) {
	}
	
	/**
	 * Parses the value text as a JSON array, copies it into Constants.arrLogInit and stores it
	 * wrapped as {"status":1,"data":[...]}, so "[3,5]" gives arrLogInit {3,5}. An empty array
	 * still writes status 1 but leaves arrLogInit as it was. A missing or empty value writes
	 * status 0 with an empty list.
	 */
	private void getLogInit(JSONObject dataJson) {
		try {
			if (dataJson.has("getLogInit")) {
				String logInit = dataJson.optString("getLogInit", "");
				if (logInit != null && !"".equals(logInit)) {
					JSONObject json = new JSONObject();
					json.put("status", 1);
					JSONArray array = new JSONArray(logInit);
					json.put("data", array);
					
					if (array.length() > 0) {
						Constants.arrLogInit = new int[array.length()];
						for (int i = 0; i < array.length(); i++) {
							Constants.arrLogInit[i] = array.getInt(i);
						}
					}
					Constants.logInitJson = json.toString();
				} else {
					JSONObject json = new JSONObject();
					JSONArray array = new JSONArray();
					json.put("status", 0);
					json.put("data", array);
					Constants.logInitJson = json.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts an update through GameUpdateUtil only when a download URL is present, passing
	 * is_update as the type, or 0 if it is absent. It uses Global.gameContext, not the stored
	 * context.
	 */
	private void checkVersion(JSONObject dataJson) {
		try {
			if (dataJson.has("checkVersion")) {
				JSONObject checkVersionJson = dataJson.optJSONObject("checkVersion");
				if (checkVersionJson != null) {
					String url = "";
					int downloadType = 0;
					if (checkVersionJson.has("download")) {
						url = checkVersionJson.getString("download");
					}
					if (checkVersionJson.has("is_update")) {
						downloadType = checkVersionJson.getInt("is_update");
					}
					if (!"".equals(url)) {
						GameUpdateUtil.getInstance(Global.gameContext).updateGame(url, downloadType);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-empty array goes to GameAdBiz, while an empty or non-array value, or any exception,
	 * blanks init_ad. If the key is absent, nothing is touched.
	 */
	private void getAdList(JSONObject dataJson) {
		try {
			if (dataJson.has("getAdList")) {
				JSONArray adListJson = dataJson.optJSONArray("getAdList");
				if (adListJson != null && adListJson.length() > 0) {
					GameAdBiz.getInstance(context).loadNetData(adListJson);
				} else {
					SharedPreferences spf = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = spf.edit();
					edit.putString("init_ad", "");//没有启动广告
					edit.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SharedPreferences spf = context.getSharedPreferences("init_ad_file", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = spf.edit();
			edit.putString("init_ad", "");//没有启动广告
			edit.commit();
		}
	}
	
	/**
	 * Leaves activity_ad holding either the array's JSON text or, in every other case, an empty
	 * string via clearRechargeList.
	 */
	private void getRechargeList(JSONObject dataJson) {
		SharedPreferences spf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
		try {
			if (dataJson.has("getRecharge")) {
				JSONArray rechargeListJson = dataJson.optJSONArray("getRecharge");
				if (rechargeListJson != null && rechargeListJson.length() > 0) {
					SharedPreferences.Editor edit = spf.edit();
					edit.putString("activity_ad", rechargeListJson.toString());
					edit.commit();
					return ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearRechargeList();
	}
	
	private void clearRechargeList() {
		SharedPreferences spf = context.getSharedPreferences("activity_ad_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString("activity_ad", "");
		edit.commit();
	}
	
	private void getMailList(JSONObject dataJson) {
		try {
			if (dataJson.has("getMailList")) {
				// The array is null when the value is not a JSON array, and it is passed on as it
				// is.
				JSONArray array = dataJson.optJSONArray("getMailList");
				MailBiz.getInstance().getMailList(array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
