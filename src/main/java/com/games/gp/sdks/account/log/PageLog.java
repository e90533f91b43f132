package com.games.gp.sdks.account.log;

/**
 * A page (screen change) log.
 */
public class PageLog extends BaseLog {

	public PageLog() {
		// Type 8; the only kind with type, from, to and remark.
		super(8,
				"type", 0,
				"from", "",
				"to", "",
				"remark", "",
				"param", "",
				"param2", "");
	}
}
