package com.games.gp.sdks.account;

/**
 * Data the SDK reads from the game.
 */
public interface SDKGetterInf {

	/**
	 * These three reads are the same as in SDKCallbackInf.
	 */
	String getUserData();

	ActivityData GetActivityNeedData();

	String GetActivityNeedDataJson();
}
