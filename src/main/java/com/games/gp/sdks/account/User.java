package com.games.gp.sdks.account;

/**
 * Login record: what fastLogin returns.
 */
public class User {

	/**
	 * Fields start as "" and 0, the same values toUser gives for missing keys.
	 */
	public String uid = "";
	public String nickname = "";
	public String token = "";
	/** Server time of the login, seconds. */
	public long curTime = 0;
	/** Registration time, seconds. */
	public long regTime = 0;
}
