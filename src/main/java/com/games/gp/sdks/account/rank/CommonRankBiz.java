/*
 * Lazily made singleton that hands each rank call unchanged to its single CommonRankNet and
 * returns that reply string as it is.
 */
package com.games.gp.sdks.account.rank;

/**
 * The rank calls of RankAPI, each handed to CommonRankNet (blocking; "" on failure).
 */
public class CommonRankBiz {

	private static CommonRankBiz instance = null;
	/**
	 * Made once with the singleton, so every call shares this one net object.
	 */
	private CommonRankNet net = new CommonRankNet();

	private CommonRankBiz() {
	}

	public static CommonRankBiz getInstance() {
		if (instance == null) {
			instance = new CommonRankBiz();
		}
		return instance;
	}

	public String setPvpArchive(String jsonData) {
		return net.setPvpArchive(jsonData);
	}

	public String getPvpArchive(String rankType) {
		return net.getPvpArchive(rankType);
	}

	/**
	 * start, end and getOld pass through untouched; no range is checked here.
	 */
	public String getPvpRank(String rankType, int start, int end, boolean getOld) {
		return net.getPvpRank(rankType, start, end, getOld);
	}

	public String setPvpRank(String rankType, float scoreChange) {
		return net.setPvpRank(rankType, scoreChange);
	}

	public String getPvpRival(String rankType, String fuid) {
		return net.getPvpRival(rankType, fuid);
	}

	/**
	 * Exposed as getPvpNearUsers but calls the net's getNearUsers.
	 */
	public String getPvpNearUsers(String rankType, float rankScore) {
		return net.getNearUsers(rankType, rankScore);
	}

	public String setRanks(String rankType, float score, float scoreExt, String blackList) {
		return net.setRanks(rankType, score, scoreExt, blackList);
	}

	public String getRanks(String rankType, int limit, String blackList) {
		return net.getRanks(rankType, limit, blackList);
	}
}
