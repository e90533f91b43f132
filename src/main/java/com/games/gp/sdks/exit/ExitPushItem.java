package com.games.gp.sdks.exit;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One exit promotion: an image and the link (web page or package name) it opens.
 */
public class ExitPushItem
{
	/**
	 * id comes from the caller, not from the JSON.
	 */
	public int id = 0;
	public String linkUrl = "";
	public String imgUrl = "";
	
	/**
	 * Reads "linkUrl" and "imgUrl"; null when the entry lacks either.
	 */
	public static ExitPushItem Parse(int id, JSONObject json)
	{
		if(json == null)
			return null;
		// A non-string value is taken as its text, e.g. 5 becomes "5"; a missing key gives "" and
		// drops the entry.
		String link = json.optString("linkUrl", "");
		String img = json.optString("imgUrl", "");
		if(TextUtils.isEmpty(link) || TextUtils.isEmpty(img))
			return null;
		ExitPushItem item = new ExitPushItem();
		item.id = id;
		item.linkUrl = link;
		item.imgUrl = img;
		return item;
	}
}
