package com.games.gp.sdks.account;

import android.content.Context;

public class Res {
	/**
	 * The app's string resource of that name, "" when there is none.
	 */
	public static String getString(Context context, String name) {
		// getId gives 0 for an unknown name, so getString is never called with 0.
		int id = Utils.getId(context, name, "string");
		return id == 0 ? "" : context.getString(id);
	}
}
