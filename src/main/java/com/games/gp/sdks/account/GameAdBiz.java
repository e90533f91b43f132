package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launch ad. The list from the all-params reply is kept in init_ad_file / init_ad and its
 * first image is downloaded, so the ad shows at a later launch. Each item: {"id", "imgUrl",
 * "linkUrl"}; the link is a web address or a package opened in the store.
 */
public class GameAdBiz {

	private static final String SP_FILE = "init_ad_file";
	private static final String KEY_AD = "init_ad";
	/**
	 * Keeps the first context passed in; later calls ignore their argument.
	 */
	private static GameAdBiz instance = null;
	private Context mContext;

	private GameAdBiz(Context context) {
		mContext = context;
	}

	public static GameAdBiz getInstance(Context context) {
		if (instance == null) {
			instance = new GameAdBiz(context);
		}
		return instance;
	}

	/**
	 * Stores the list and downloads the first ad's image. Blocks, so it runs off the main thread.
	 */
	public void loadNetData(JSONArray adList) {
		SharedPreferences spf = mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
		// commit, not apply, so the list is on disk before the download starts. A null list clears
		// the stored one.
		spf.edit().putString(KEY_AD, adList == null ? "" : adList.toString()).commit();
		// Read back from storage, so this picks the same ad that showInitAd will pick.
		JSONObject ad = firstAd();
		if (ad != null) {
			Bitmap bitmap = new ImageDownloader(mContext).getPic(ad.optString("imgUrl", ""));
			Logger.i("GameAd image downloaded:" + (bitmap != null));
			// Only the stored file is needed now.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Shows the stored launch ad when its image is already on the device; nothing otherwise.
	 * Runs on the UI thread.
	 */
	public void showInitAd() {
		try {
			JSONObject ad = firstAd();
			if (ad == null) {
				Logger.i("GameAd none");
				return;
			}
			// This never downloads, since it runs on the UI thread; an image not yet cached just
			// means no ad at this launch.
			Bitmap bitmap = new ImageDownloader(mContext).getPicWithoutDownload(ad.optString("imgUrl", ""));
			if (bitmap == null) {
				Logger.i("GameAd image not downloaded");
				return;
			}
			final String link = ad.optString("linkUrl", "");
			// Translucent theme, so the game stays visible around the image.
			final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
			FrameLayout root = new FrameLayout(mContext);
			ImageView image = new ImageView(mContext);
			image.setImageBitmap(bitmap);
			image.setAdjustViewBounds(true);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Tools.openLink(mContext, link);
				}
			});
			root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			Button close = new Button(mContext);
			close.setText("Close");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			dialog.setContentView(root);
			dialog.show();
		} catch (Exception e) {
			// Any failure, such as a malformed stored list, only means no ad is shown.
			Logger.printStackTrace(e);
		}
	}

	/**
	 * The first stored ad that has an image, or null.
	 */
	private JSONObject firstAd() {
		try {
			SharedPreferences spf = mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
			String text = spf.getString(KEY_AD, "");
			if (TextUtils.isEmpty(text)) {
				return null;
			}
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject ad = array.optJSONObject(i);
				// Items without imgUrl are skipped: [{"id":1},{"id":2,"imgUrl":"u"}] picks the
				// second one.
				if (ad != null && !TextUtils.isEmpty(ad.optString("imgUrl", ""))) {
					return ad;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}
}
