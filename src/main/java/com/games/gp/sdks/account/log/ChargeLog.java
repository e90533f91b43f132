/*
 * Charge logs are type 3; only the fields listed here are posted.
 */
package com.games.gp.sdks.account.log;

/**
 * A charge (purchase) log.
 */
public class ChargeLog extends BaseLog {

	public ChargeLog() {
		// money starts as the string "0.0", the same form setMoney sends.
		super(3,
				"money", "0.0",
				"charge_id", 0,
				"level", 0,
				"max_level", 0,
				"path", 0,
				"hero_id", "",
				"param", "",
				"param2", "");
	}
}
