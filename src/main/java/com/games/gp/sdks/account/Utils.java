package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.File;

public class Utils {
	// Meta-data keys of the application in AndroidManifest.xml
	private static final String META_APP_ID = "app_id";
	private static final String META_CHANNEL_ID = "channel_id";
	// Tester mode is on while this marker file exists (Logger.initLog uses another one)
	private static final String TESTER_MARKER = ".aa/aa/aa/tester.txt";

	/**
	 * The application's meta-data, null when it has none.
	 */
	private static Bundle getMetaData(Context context) {
		try {
			// Without GET_META_DATA, metaData comes back null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * A meta-data value as text ("" when absent); aapt stores a number as an integer.
	 */
	private static String getMetaDataString(Context context, String key) {
		Bundle meta = getMetaData(context);
		if (meta == null || meta.get(key) == null) {
			return "";
		}
		// String.valueOf turns a numeric value into text: meta-data 1001 gives "1001".
		return String.valueOf(meta.get(key));
	}

	public static String getAppId(Context context) {
		return getMetaDataString(context, META_APP_ID);
	}

	public static String getChannelId(Context context) {
		return getMetaDataString(context, META_CHANNEL_ID);
	}

	/**
	 * A boolean meta-data value; def when absent.
	 */
	public static boolean getMetaDataBool(Context context, String key, boolean def) {
		Bundle meta = getMetaData(context);
		// getBoolean also gives def when the value is not a boolean.
		return meta == null ? def : meta.getBoolean(key, def);
	}

	/**
	 * The id of the app's resource of that name and type ("layout", "id", "drawable", ...), 0 when
	 * there is none.
	 */
	public static int getId(Context context, String name, String defType) {
		// getIdentifier gives 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			// Gives 0 when the package info cannot be read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return 0;
		}
	}

	/**
	 * Tester mode: the marker file exists under the SDK's storage path.
	 */
	public static boolean isTester() {
		try {
			// Any failure to build the path counts as not a tester.
			return new File(Sysgetter.getPath(TESTER_MARKER)).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Shows msg as a toast, in tester mode only.
	 */
	public static void tryShowTestToast(final String msg) {
		if (!isTester()) {
			return;
		}
		final Context context = AdSDKApi.GetContext();
		if (context == null) {
			return;
		}
		// A toast is shown on the main thread, so callers on worker threads work too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Gives v a solid background of that colour with rounded corners.
	 */
	@SuppressWarnings("deprecation")
	public static void setViewColorDrawable(View v, int argb) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(argb);
		// An 8 dp radius in pixels: density 3.0 gives 24 px.
		drawable.setCornerRadius(8 * v.getResources().getDisplayMetrics().density);
		v.setBackgroundDrawable(drawable);
	}
}
