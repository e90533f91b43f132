/*
 * Shows an update offer in an AlertDialog on the main thread; its Update button opens the given
 * url in the browser. updateGame may be called from any thread because it posts the work to the
 * main looper. A forced update shows no Later button, ignores back and outside touches, and keeps
 * its Update button working after the browser has opened.
 */
package com.games.gp.sdks.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.games.gp.sdks.Logger;

/**
 * Offers a new version; its url opens in the browser. is_update 2 forces it: the dialog cannot
 * be closed and stays after the browser opens.
 */
public class GameUpdateUtil {

	private static final int FORCE_UPDATE = 2;
	/**
	 * Created on the first getInstance; that first context is kept for all later dialogs.
	 */
	private static GameUpdateUtil instance = null;
	private Context mContext;

	private GameUpdateUtil(Context context) {
		mContext = context;
	}

	public static GameUpdateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GameUpdateUtil(context);
		}
		return instance;
	}

	public void updateGame(final String url, final int downloadType) {
		Logger.i("updateGame " + url + " type " + downloadType);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only downloadType 2 forces the update; any other value gives the closable
				// dialog.
				showDialog(url, downloadType == FORCE_UPDATE);
			}
		});
	}

	private void showDialog(final String url, boolean force) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setTitle("Update");
			builder.setMessage("A new version is available.");
			builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Tools.callWebBrowser(mContext, url);
				}
			});
			if (!force) {
				// A null listener still closes the dialog when Later is pressed.
				builder.setNegativeButton("Later", null);
			}
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(!force);
			dialog.setCancelable(!force);
			dialog.show();
			// getButton only returns the button once the dialog is shown, so the override has to
			// come after show.
			if (force) {
				// Replaces the button's dismiss, so a forced update stays on screen.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.callWebBrowser(mContext, url);
					}
				});
			}
		} catch (Exception e) {
			// Failures while building or showing the dialog are only logged, and no dialog
			// appears.
			Logger.printStackTrace(e);
		}
	}
}
