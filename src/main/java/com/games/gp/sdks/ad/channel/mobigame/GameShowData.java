/*
 * Holds one promoted game as the server sends it. parse fills every field except IsLogoReady from
 * the JSON object of the same names. toJson writes all eight fields back, including IsLogoReady.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One promoted game from /mobi/getGameInfo. IsLogoReady is set once its icon is cached.
 */
public class GameShowData {
	public int id = 0;
	public String icon = "";
	public String title = "";
	public String description = "";
	public String packageName = "";
	public String downloadUrl = "";
	public boolean IsLogoReady = false;
	public double rewardMul = 0;

	// Reads the fields the server sends (same names as the fields)
	static GameShowData parse(JSONObject json) {
		// A key that is missing or null keeps the field's default of 0 or "", so parse never
		// throws on a partial item.
		GameShowData data = new GameShowData();
		data.id = json.optInt("id", 0);
		data.icon = json.optString("icon", "");
		data.title = json.optString("title", "");
		data.description = json.optString("description", "");
		data.packageName = json.optString("packageName", "");
		data.downloadUrl = json.optString("downloadUrl", "");
		data.rewardMul = json.optDouble("rewardMul", 0);
		return data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("icon", icon);
			json.put("title", title);
			json.put("description", description);
			json.put("packageName", packageName);
			json.put("downloadUrl", downloadUrl);
			json.put("IsLogoReady", IsLogoReady);
			json.put("rewardMul", rewardMul);
		} catch (JSONException e) {
			// A failed put is only printed, and the object is returned with whatever fields were
			// already added.
			e.printStackTrace();
		}
		return json;
	}
}
