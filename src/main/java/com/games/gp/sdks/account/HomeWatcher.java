/*
 * Watches the system broadcast sent when system dialogs close and reads its "reason" extra to tell
 * a home press from a long press or recent-apps press. startWatch registers the receiver once on
 * the application context. The listener is read on each broadcast, so it can be set before or
 * after startWatch.
 */
package com.games.gp.sdks.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.games.gp.sdks.Logger;

/**
 * Tells its listener about presses of the home key, seen through the system's
 * close-system-dialogs broadcast.
 */
public class HomeWatcher {
	private final Context mContext;
	private final IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private HomeReceiver mReceiver;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		// The application context keeps the registration independent of any single activity.
		mContext = context.getApplicationContext();
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	/**
	 * Registers once; later calls do nothing.
	 */
	public void startWatch() {
		// A second call finds the receiver already made and registers nothing more.
		if (mReceiver != null) {
			return;
		}
		mReceiver = new HomeReceiver();
		// From API 33 a runtime registration takes an export flag; this one passes
		// RECEIVER_EXPORTED.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "homekey": a press; "recentapps" (old systems) or "assist": a long press
			String reason = intent.getStringExtra("reason");
			Logger.i("close system dialogs: " + reason);
			// A broadcast without a reason, or one arriving while no listener is set, is logged
			// and ignored.
			if (reason == null || mListener == null) {
				return;
			}
			if (reason.equals("homekey")) {
				mListener.onHomePressed();
			} else if (reason.equals("recentapps") || reason.equals("assist")) {
				// Any other reason is ignored.
				mListener.onHomeLongPressed();
			}
		}
	}
}
