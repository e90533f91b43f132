package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Logs that could not be sent, kept in memory until flush().
 */
public class LogCache {

	/**
	 * Every read and write of this list happens inside synchronized (waiting).
	 */
	private static final List<JSONObject> waiting = new ArrayList<JSONObject>();

	static void add(JSONObject params) {
		synchronized (waiting) {
			waiting.add(params);
		}
	}

	/**
	 * Sends what waits on a worker thread; a log that fails again waits again. Nothing happens
	 * offline or when nothing waits.
	 */
	public static void flush() {
		if (!Sysgetter.isNetWorking()) {
			return;
		}
		final List<JSONObject> logs;
		synchronized (waiting) {
			if (waiting.isEmpty()) {
				return;
			}
			// Copying and clearing under the lock means logs added while this batch sends wait for
			// the next flush.
			logs = new ArrayList<JSONObject>(waiting);
			waiting.clear();
		}
		Logger.i("LogCache flush " + logs.size());
		new Thread() {
			@Override
			public void run() {
				for (JSONObject params : logs) {
					if (TextUtils.isEmpty(BaseLog.post(params))) {
						// A failed log waits again for a later flush; this loop does not retry it.
						add(params);
					}
				}
			}
		}.start();
	}
}
