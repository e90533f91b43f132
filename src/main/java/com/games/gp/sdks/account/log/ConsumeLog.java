package com.games.gp.sdks.account.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A consume (spending) log. Unset fields go out as 0 or "".
 */
public class ConsumeLog extends BaseLog {

	private int itemId = 0;
	private int distance = 0;
	private int maxLevel = 0;
	private int cardNum = 0;
	private int diamondNum = 0;
	private int path = 0;
	private String heroId = "";
	private String param = "";
	private String param2 = "";

	@Override
	protected int getLogType() {
		return 2;
	}

	@Override
	protected void putFields(JSONObject params) throws JSONException {
		params.put("item_id", itemId);
		params.put("distance", distance);
		params.put("max_level", maxLevel);
		params.put("card_num", cardNum);
		params.put("diamond_num", diamondNum);
		params.put("path", path);
		params.put("hero_id", heroId);
		params.put("param", param);
		params.put("param2", param2);
	}

	@Override
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	@Override
	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	@Override
	public void setCardNum(int cardNum) {
		this.cardNum = cardNum;
	}

	@Override
	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	@Override
	public void setPath(int path) {
		this.path = path;
	}

	@Override
	public void setHeroId(String heroId) {
		this.heroId = heroId;
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public void setParam2(String param2) {
		this.param2 = param2;
	}
}
