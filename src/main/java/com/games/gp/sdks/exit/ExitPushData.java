package com.games.gp.sdks.exit;

import java.util.ArrayList;

/**
 * Exit promotion data: items to show in the exit dialog, and more games.
 */
public class ExitPushData
{
	/**
	 * Both lists start as null, not empty, so readers must check for null.
	 */
	public ArrayList<ExitPushItem> items = null;
	public ArrayList<ExitPushItem> mores = null;
}
