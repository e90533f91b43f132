package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.gp.sdks.Logger;

import java.io.InputStream;

/**
 * Drawables from the app's assets.
 */
public class SDKDrawableUtil {
	private static SDKDrawableUtil instance = null;
	private final Context mContext;

	private SDKDrawableUtil(Context context) {
		// Keeps the application context so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized SDKDrawableUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SDKDrawableUtil(context);
		}
		return instance;
	}

	/**
	 * The image at assetPath, as packed in the apk ("assets/ad/x.png") or inside the assets folder
	 * ("ad/x.png"); null when it cannot be read.
	 */
	public Drawable getDrawable(String assetPath) {
		String path = assetPath;
		// AssetManager paths are relative to the assets folder: "assets/ad/x.png" becomes
		// "ad/x.png".
		if (path.startsWith("assets/")) {
			path = path.substring("assets/".length());
		}
		InputStream in = null;
		try {
			in = mContext.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot decode, and then so does this method.
			return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (Exception e) {
			Logger.e("asset not read: " + assetPath + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					// A failed close is ignored because the bitmap is already decoded.
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
