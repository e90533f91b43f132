package com.games.gp.sdks.account.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A charge (purchase) log. Unset fields go out as 0 or "".
 */
public class ChargeLog extends BaseLog {

	private float money = 0f;
	private int chargeId = 0;
	private int level = 0;
	private int maxLevel = 0;
	private int path = 0;
	private String heroId = "";
	private String param = "";
	private String param2 = "";

	@Override
	protected int getLogType() {
		return 3;
	}

	@Override
	protected void putFields(JSONObject params) throws JSONException {
		// Java's string form, so 9.99f goes out as "9.99".
		params.put("money", "" + money);
		params.put("charge_id", chargeId);
		params.put("level", level);
		params.put("max_level", maxLevel);
		params.put("path", path);
		params.put("hero_id", heroId);
		params.put("param", param);
		params.put("param2", param2);
	}

	@Override
	public void setMoney(float money) {
		this.money = money;
	}

	@Override
	public void setChargeId(int chargeId) {
		this.chargeId = chargeId;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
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
