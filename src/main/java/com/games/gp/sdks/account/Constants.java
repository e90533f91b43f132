package com.games.gp.sdks.account;

public class Constants {
	// Switches of log types 1.., null while unknown (all logs off)
	public static int[] arrLogInit = null;
	// The log switches as the server sent them, "" while unknown
	public static String logInitJson = "";

	/**
	 * Folder of downloaded web pages, relative to the storage root (Sysgetter.getPath).
	 */
	public static String getWebPagePath() {
		// Ends with '/' so a file name can be appended directly.
		return ".gpsdk/webpage/";
	}
}
