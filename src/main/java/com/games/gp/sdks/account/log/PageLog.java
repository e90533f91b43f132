package com.games.gp.sdks.account.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page (screen change) log. Unset fields go out as 0 or "".
 */
public class PageLog extends BaseLog {

	private int type = 0;
	private String from = "";
	private String to = "";
	private String remark = "";
	private String param = "";
	private String param2 = "";

	@Override
	protected int getLogType() {
		return 8;
	}

	@Override
	protected void putFields(JSONObject params) throws JSONException {
		params.put("type", type);
		params.put("from", from);
		params.put("to", to);
		params.put("remark", remark);
		params.put("param", param);
		params.put("param2", param2);
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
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
