/*
 * Consume logs are type 2; setters for unlisted fields, such as score, do nothing here.
 */
package com.games.gp.sdks.account.log;

/**
 * A consume (item use) log.
 */
public class ConsumeLog extends BaseLog {

	public ConsumeLog() {
		super(2,
				"item_id", 0,
				"distance", 0,
				"max_level", 0,
				"card_num", 0,
				"diamond_num", 0,
				"path", 0,
				"hero_id", "",
				"param", "",
				"param2", "");
	}
}
