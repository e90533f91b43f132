package com.games.gp.sdks.account.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A death (end of a run) log. Unset fields go out as 0 or "".
 */
public class DeathLog extends BaseLog {

	private int score = 0;
	private int distance = 0;
	private int deadRoadName = 0;
	private int revieveCount = 0;
	private String itemCosts = "";
	private int diamondNum = 0;
	private int result = 0;
	private String items = "";
	private int gameStar = 0;
	private int coinCollection = 0;
	private int gameTime = 0;
	private int path = 0;
	private String heroId = "";
	private String param = "";
	private String param2 = "";

	@Override
	protected int getLogType() {
		return 1;
	}

	@Override
	protected void putFields(JSONObject params) throws JSONException {
		params.put("score", score);
		params.put("distance", distance);
		params.put("dead_road_name", deadRoadName);
		params.put("revieve_count", revieveCount);
		params.put("item_costs", itemCosts);
		params.put("diamond_num", diamondNum);
		params.put("result", result);
		params.put("items", items);
		params.put("game_star", gameStar);
		params.put("coin_collection", coinCollection);
		params.put("game_time", gameTime);
		params.put("path", path);
		params.put("hero_id", heroId);
		params.put("param", param);
		params.put("param2", param2);
	}

	@Override
	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public void setDeadRoadName(int deadRoadName) {
		this.deadRoadName = deadRoadName;
	}

	@Override
	public void setRevieveCount(int revieveCount) {
		this.revieveCount = revieveCount;
	}

	@Override
	public void setItemCosts(String itemCosts) {
		this.itemCosts = itemCosts;
	}

	@Override
	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	@Override
	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public void setItems(String items) {
		this.items = items;
	}

	@Override
	public void setGameStar(int gameStar) {
		this.gameStar = gameStar;
	}

	@Override
	public void setCoinCollection(int coinCollection) {
		this.coinCollection = coinCollection;
	}

	@Override
	public void setGameTime(int gameTime) {
		this.gameTime = gameTime;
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
