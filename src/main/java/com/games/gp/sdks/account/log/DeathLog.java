/*
 * Death logs are type 1, with the most fields; each unset one goes out as its listed 0 or "".
 */
package com.games.gp.sdks.account.log;

/**
 * A death (end of a run) log.
 */
public class DeathLog extends BaseLog {

	public DeathLog() {
		// Keys must alternate with their unset values, or the constructor reads past the array.
		super(1,
				"score", 0,
				"distance", 0,
				"dead_road_name", 0,
				"revieve_count", 0,
				"item_costs", "",
				"diamond_num", 0,
				"result", 0,
				"items", "",
				"game_star", 0,
				"coin_collection", 0,
				"game_time", 0,
				"path", 0,
				"hero_id", "",
				"param", "",
				"param2", "");
	}
}
