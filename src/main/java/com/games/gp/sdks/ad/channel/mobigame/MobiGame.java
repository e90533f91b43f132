/*
 * Fetches one server reply that carries promoted games, an interstitial image and a video, caches
 * the media, and reports the outcome to two listeners on the main looper. LoadGameInfo runs doLoad
 * on a worker thread, and doLoad posts the ad and video results back to the main thread. There
 * notifyAd and notifyVideo turn each result into a ready, no-fill or fail callback. InitAd and
 * InitVideo store the listener, then either report the finished result or start a load. ShowAd and
 * ShowVideo run on the main looper and show only when IsAdReady or IsVideoReady passes, so a
 * listener must be set before showing.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's own ad network: promoted games, an image interstitial and a video, all from
 * /mobi/getGameInfo. Listener calls run on the main looper.
 */
public class MobiGame {

	public interface MobiAdListener {
		void OnAdReady();

		void OnAdFail(String msg);

		void OnNoFill();

		void OnAdStart();

		void OnAdClose();

		void OnAdClick();

		void ImageNotLoaded();
	}

	public interface MobiVideoListener {
		void OnVideoReady();

		void OnVideoFail(String msg);

		void OnNoFill();

		void OnVideoStart();

		void OnVideoClose();

		void OnVideoClick();

		void OnVideoEnd(boolean isSkip);
	}

	private static final String URL_GAME_INFO = "https://api.game-service.example/mobi/getGameInfo";

	// Load state of /mobi/getGameInfo
	private static final int STATE_IDLE = 0, STATE_LOADING = 1, STATE_DONE = 2;
	/**
	 * Goes from IDLE to LOADING in LoadGameInfo, and to DONE only on the main looper once doLoad
	 * has finished. It never returns to IDLE, and LoadGameInfo blocks only LOADING, so a call made
	 * after DONE starts a fresh load.
	 */
	private static int mState = STATE_IDLE;

	// Result of the last load: "" = ready, null = no fill, other = fail message
	private static String mAdResult = null, mVideoResult = null;
	/**
	 * Written by loadAd only on success, so a failed reload keeps the previous image and link
	 * while mAdResult reports the failure.
	 */
	private static String mAdImg = "", mAdLink = "";
	/**
	 * Cache-file paths and the click link from the last successful video load; mVideoImgPath is ""
	 * when no end card was downloaded.
	 */
	private static String mVideoPath = "", mVideoImgPath = "", mVideoLink = "";

	/**
	 * Taken from InitVideo and passed to the video activity by ShowVideo.
	 */
	private static boolean isVideoHorizontal = true;
	private static MobiAdListener mAdListener = null;
	private static MobiVideoListener mVideoListener = null;

	/**
	 * Created lazily on the main looper; every listener callback and both show methods run through
	 * it.
	 */
	private static Handler mHandler = null;

	private static Handler GetHandler() {
		if (mHandler == null)
			mHandler = new Handler(Looper.getMainLooper());
		return mHandler;
	}

	/**
	 * Fetches games, interstitial and video on a new thread; a call while a load runs is ignored.
	 * Listeners given to InitAd/InitVideo are told the result when it ends.
	 */
	public static void LoadGameInfo() {
		// The test and the switch to LOADING happen under the class lock, so two threads cannot
		// both start a load.
		synchronized (MobiGame.class) {
			if (mState == STATE_LOADING)
				return;
			mState = STATE_LOADING;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				doLoad();
			}
		}).start();
	}

	private static void doLoad() {
		// Both results start as a failure message, so an exception before a loader returns gives
		// OnAdFail or OnVideoFail, not no fill.
		String adResult = "load failed", videoResult = "load failed";
		try {
			Context context = AdSDKApi.GetContext();
			JSONObject params = new JSONObject();
			params.put("app_id", GPSDK.getAppId());
			String ret = HttpClientUtil.postString(URL_GAME_INFO, "data", params);
			Logger.d("mobi getGameInfo => " + ret);
			JSONObject json = new JSONObject(ret);
			// A missing status reads as 0, so any reply without status 1 is treated as a failure.
			if (json.optInt("status", 0) != 1)
				throw new Exception("status " + json.optInt("status", 0));
			JSONObject data = json.optJSONObject("data");
			if (data == null)
				throw new Exception("no data");

			ImageDownloader downloader = new ImageDownloader(context);
			// Games, then the ad, then the video: an exception in an earlier step leaves the later
			// results at "load failed".
			loadGames(downloader, data.optJSONArray("games"));
			adResult = loadAd(downloader, data.optJSONObject("ad"));
			videoResult = loadVideo(context, data.optJSONObject("video"));
		} catch (Exception e) {
			Logger.e("mobi LoadGameInfo E:" + e.getMessage());
		}

		// The results, the DONE state and the callbacks all change together on the main looper,
		// the same thread that ShowAd and ShowVideo use.
		final String _adResult = adResult, _videoResult = videoResult;
		GetHandler().post(new Runnable() {
			@Override
			public void run() {
				mAdResult = _adResult;
				mVideoResult = _videoResult;
				mState = STATE_DONE;
				notifyAd();
				notifyVideo();
			}
		});
	}

	private static void loadGames(ImageDownloader downloader, JSONArray array) {
		if (array == null)
			return;
		List<GameShowData> games = new ArrayList<GameShowData>();
		// Entries that are not JSON objects are skipped; the rest keep their server order.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			GameShowData game = GameShowData.parse(item);
			// The icon counts as ready only when it is non-empty and getPic returns a bitmap.
			if (!"".equals(game.icon) && downloader.getPic(game.icon) != null)
				game.IsLogoReady = true;
			games.add(game);
		}
		// The whole new list replaces the inner push data. Each game is then appended to the app
		// wall only if no entry in getAllPushDatas has the same id. For example, if that list
		// holds ids 3 and 5, new games 5 and 7 add only 7.
		AdSDKApi.SetInnerPushDatas(games);
		List<GameShowData> all = AdSDKApi.getAllPushDatas();
		for (GameShowData game : games) {
			// The app wall list keeps one entry per id
			boolean has = false;
			for (GameShowData old : all) {
				if (old.id == game.id)
					has = true;
			}
			if (!has)
				AdSDKApi.addPushData(game);
		}
	}

	/** Returns "" when ready, null for no fill, a message on failure. */
	private static String loadAd(ImageDownloader downloader, JSONObject ad) {
		// A missing ad object or an empty img is no fill (null), not a failure.
		if (ad == null || "".equals(ad.optString("img", "")))
			return null;
		String img = ad.optString("img", "");
		// If the image cannot be fetched, the result is a failure and the previous mAdImg and
		// mAdLink are left unchanged.
		if (downloader.getPic(img) == null)
			return "image download failed";
		mAdImg = img;
		mAdLink = ad.optString("link", "");
		return "";
	}

	/** Returns "" when ready, null for no fill, a message on failure. */
	private static String loadVideo(Context context, JSONObject video) {
		if (video == null || "".equals(video.optString("video", "")))
			return null;
		// Files go to a mobigame folder in the app cache and are named after the URL's last path
		// segment, so two URLs with the same last segment share one file.
		String dir = new File(context.getCacheDir(), "mobigame").getAbsolutePath();
		String url = video.optString("video", "");
		String path = new File(dir, fileName(url, "video.mp4")).getAbsolutePath();
		// A failed video download returns a message and keeps the previous paths.
		if (!HttpClientUtil.download(url, path))
			return "video download failed";

		// The end card is optional: without it the player closes when the video ends
		String imgPath = "";
		String img = video.optString("img", "");
		if (!"".equals(img)) {
			// The end_ prefix keeps the card's file name apart from the video's name in the same
			// folder.
			String p = new File(dir, "end_" + fileName(img, "card.png")).getAbsolutePath();
			if (HttpClientUtil.download(img, p))
				imgPath = p;
		}
		mVideoPath = path;
		mVideoImgPath = imgPath;
		mVideoLink = video.optString("link", "");
		return "";
	}

	/**
	 * Example: a URL whose path ends in /v/ad1.mp4 gives ad1.mp4; a URL with no path segment gives
	 * def.
	 */
	private static String fileName(String url, String def) {
		String name = Uri.parse(url).getLastPathSegment();
		return name == null || "".equals(name) ? def : name;
	}

	/**
	 * With no listener yet, nothing is sent; the stored result is reported later when InitAd posts
	 * notifyAd.
	 */
	private static void notifyAd() {
		if (mAdListener == null)
			return;
		if (mAdResult == null)
			mAdListener.OnNoFill();
		else if ("".equals(mAdResult))
			mAdListener.OnAdReady();
		else
			mAdListener.OnAdFail(mAdResult);
	}

	private static void notifyVideo() {
		if (mVideoListener == null)
			return;
		if (mVideoResult == null)
			mVideoListener.OnNoFill();
		else if ("".equals(mVideoResult))
			mVideoListener.OnVideoReady();
		else
			mVideoListener.OnVideoFail(mVideoResult);
	}

	/**
	 * Keeps the listener; reports at once when data is loaded, otherwise when the load (started
	 * here if none runs) ends.
	 */
	public static void InitAd(boolean isHorizontal, MobiAdListener listener) {
		// The interstitial is a full-screen dialog over the current activity: no orientation needed
		mAdListener = listener;
		// If data is already loaded, the report is posted rather than called directly, so it
		// always arrives on the main looper. Otherwise LoadGameInfo starts a load, or is ignored
		// while one runs, and the finished load notifies the listener stored above.
		if (mState == STATE_DONE) {
			GetHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyAd();
				}
			});
		} else {
			LoadGameInfo();
		}
	}

	/**
	 * Works like InitAd, and also records the orientation that ShowVideo passes to the player
	 * activity.
	 */
	public static void InitVideo(boolean isHorizontal, MobiVideoListener listener) {
		isVideoHorizontal = isHorizontal;
		mVideoListener = listener;
		if (mState == STATE_DONE) {
			GetHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyVideo();
				}
			});
		} else {
			LoadGameInfo();
		}
	}

	// Ready only once InitAd/InitVideo gave a listener: the channel then hears start and close
	public static boolean IsAdReady() {
		return "".equals(mAdResult) && mAdListener != null;
	}

	public static boolean IsVideoReady() {
		// Also checks that the cached video file still exists on disk, because the result can be
		// "" while the file is gone.
		return "".equals(mVideoResult) && new File(mVideoPath).exists() && mVideoListener != null;
	}

	public static MobiVideoListener GetVideoListener() {
		return mVideoListener;
	}

	/**
	 * Shows the interstitial image full screen: a tap opens the link, the close image dismisses.
	 */
	public static void ShowAd() {
		GetHandler().post(new Runnable() {
			@Override
			public void run() {
				// The listener is captured when the ad is shown, so a later InitAd does not
				// redirect this dialog's click and close callbacks.
				final MobiAdListener listener = mAdListener;
				Activity context = AdSDKApi.GetContext();
				// getPicWithoutDownload reads only what is already cached. If the ad is not ready
				// or the bitmap is missing, only ImageNotLoaded is sent: there is no OnAdStart and
				// no OnAdClose.
				Bitmap bitmap = IsAdReady() ? new ImageDownloader(context).getPicWithoutDownload(mAdImg) : null;
				if (bitmap == null) {
					Logger.e("mobi ad image not loaded");
					if (listener != null)
						listener.ImageNotLoaded();
					return;
				}
				final String link = mAdLink;

				final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				// Not cancelable, so the back key does nothing. Only the close image dismisses the
				// dialog, and the dismiss listener then sends OnAdClose.
				dialog.setCancelable(false);
				RelativeLayout root = new RelativeLayout(context);
				root.setBackgroundColor(Color.BLACK);

				ImageView imgAd = new ImageView(context);
				imgAd.setImageBitmap(bitmap);
				imgAd.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				imgAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap opens the link through Global.gameContext and reports a click, but
						// leaves the dialog open.
						Tools.openLink(Global.gameContext, link);
						if (listener != null)
							listener.OnAdClick();
					}
				});
				root.addView(imgAd);

				ImageView imgClose = new ImageView(context);
				// The close button is a square one tenth of the screen width. For example, a 1080
				// px wide screen gives 108 px, placed 20 px from the top and right edges.
				int size = context.getResources().getDisplayMetrics().widthPixels / 10;
				LayoutParams closeParam = new LayoutParams(size, size);
				closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParam.setMargins(0, 20, 20, 0);
				imgClose.setLayoutParams(closeParam);
				// If the asset is missing, the close button has no picture but stays clickable at
				// the same size.
				try {
					InputStream is = context.getAssets().open("ad/draw_btn_close.png");
					imgClose.setImageDrawable(new BitmapDrawable(context.getResources(), is));
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				root.addView(imgClose);

				dialog.setContentView(root);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (listener != null)
							listener.OnAdClose();
					}
				});
				dialog.show();
				// OnAdStart is sent after show(), and only when the dialog was actually built.
				if (listener != null)
					listener.OnAdStart();
			}
		});
	}

	/**
	 * Starts MobiVideoActivity with the downloaded video, the end-card image and the link.
	 */
	public static void ShowVideo() {
		GetHandler().post(new Runnable() {
			@Override
			public void run() {
				// When not ready, the listener gets a fail and then a close, so a caller waiting
				// for close still finishes.
				if (!IsVideoReady()) {
					Logger.e("mobi video not ready");
					if (mVideoListener != null) {
						mVideoListener.OnVideoFail("video not ready");
						mVideoListener.OnVideoClose();
					}
					return;
				}
				Activity context = AdSDKApi.GetContext();
				Intent intent = new Intent(context, MobiVideoActivity.class);
				// The end-card path is "" when no card was downloaded.
				intent.putExtra(MobiVideoActivity.PARAM_VIDEO_PATH, mVideoPath);
				intent.putExtra(MobiVideoActivity.PARAM_IMAGE_PATH, mVideoImgPath);
				intent.putExtra(MobiVideoActivity.PARAM_LINK_PATH, mVideoLink);
				intent.putExtra(MobiVideoActivity.PARAM_ORIENTATION, isVideoHorizontal);
				context.startActivity(intent);
			}
		});
	}
}
