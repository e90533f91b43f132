package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Process-wide state.
 */
public class Global {
	// The game's activity
	public static Context gameContext = null;
	// Negative until read from the manifest
	public static int appId = -1;
	// -1 until loaded
	public static int loginType = -1;
	/**
	 * Starts null; code that reads it must allow for that.
	 */
	public static User curAccount = null;
	// Server time and registration time of the login, in seconds
	public static long curTime = 0;
	public static long regTime = 0;
}
