package com.games.gp.sdks.account;

/**
 * Holds the game's callbacks; the forwarders do nothing while none is set.
 */
public class SDKCallbacks {

	/**
	 * The game sets this; while it is null, the forwarders below do nothing.
	 */
	public static SDKCallbackInf mInf = null;
	public static MailCloseListener mMailListener = null;

	public static void onGotCDKey(String data) {
		if (mInf != null) {
			mInf.onGotCDKey(data);
		}
	}

	public static void onGotPackListData(String data) {
		if (mInf != null) {
			mInf.onGotPackListData(data);
		}
	}
}
