package com.games.gp.sdks.account;

/**
 * The game's side of the SDK: events sent to the game and data read from it.
 */
public interface SDKCallbackInf {

	void onMailCountChanged(int count);

	void giveUserReward(String reward);

	void reduceUserItems(String items);

	void commonMethod(String method, String param);

	void onGotPackListData(String data);

	void onGotCDKey(String data);

	void jumpPage(String data);

	/**
	 * Read by PlaneBiz.uploadUserRankData; a null return is sent as "".
	 */
	String getUserData();

	ActivityData GetActivityNeedData();

	String GetActivityNeedDataJson();

	void UseUIMode(int modeId);
}
