/*
 * Plays a video ad full screen with a MediaPlayer drawing into a SurfaceView, then shows an end
 * image that opens a web page or a market listing. onCreate reads paths and orientation from the
 * intent extras and builds the views. The surface callback starts Play while still WAITING.
 * Preparing seeks, the seek callback starts playback and notifies the listener, and a handler loop
 * moves the progress bar. Completion, a player error, a skip or a failed step all go through
 * OnComplete, which records the outcome and releases the player. onDestroy later reports that
 * outcome and a close to the listener taken from MobiGame.GetVideoListener.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.File;
import java.io.InputStream;

public class MobiVideoActivity extends Activity {

	/**
	 * Intent extra keys; the orientation extra is read as a boolean where true means landscape.
	 */
	public static final String PARAM_VIDEO_PATH = "video_path";
	public static final String PARAM_IMAGE_PATH = "img_path";
	public static final String PARAM_LINK_PATH = "link_path";
	public static final String PARAM_ORIENTATION = "orientation";

	private SurfaceView mAdView = null;
	private MediaPlayer mPlayer = null;

	private boolean isMute = true;

	private SurfaceHolder mHolder = null;
	private VideoProgress process = null;
	private RelativeLayout rlAdPlay = null, rlAdDesc = null;// 播放广告，结束页面
	private ImageView imgClose = null, imgLogo = null;
	private Bitmap mBitmap;
	private ImageView imgMute;

	private String mVideoPath = "", mLinkPath = "", mImagePath = "";
	/**
	 * WAITING until prepared, PLAYING after onPrepared, PAUSE from onPause, FINISHED once
	 * OnComplete has run; surfaceCreated and the close button both branch on it.
	 */
	private PlayStatus mStatus = PlayStatus.WAITING;
	/**
	 * Playback position saved by onPause; onPrepared seeks back to it, and -1 means start from
	 * zero.
	 */
	private int mPositionOnPause = -1;

	private MobiGame.MobiVideoListener mListener = null;

	/**
	 * Outcome written by OnComplete and read in onDestroy, so the listener hears the result only
	 * when the activity goes away.
	 */
	private boolean isComplete = false, isError = false, isSkip = false;
	private String errorMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the screen stays landscape, but with extras a missing orientation key
		// yields portrait, because getBoolean defaults to false.
		boolean isHorizontal = true;
		if (bundle != null) {
			mVideoPath = bundle.getString(PARAM_VIDEO_PATH);
			mImagePath = bundle.getString(PARAM_IMAGE_PATH);
			mLinkPath = bundle.getString(PARAM_LINK_PATH);
			isHorizontal = bundle.getBoolean(PARAM_ORIENTATION, false);
		}
		mListener = MobiGame.GetVideoListener();

		Window window = this.getWindow();
		// requestFeature has to run before setContentView, which InitUI calls later.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (isHorizontal) {
			if(getRequestedOrientation() !=  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if(getRequestedOrientation() !=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		window.getAttributes().dimAmount = 1.0f;

		InitUI();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mListener != null) {
			// End or failure is reported only if OnComplete ran; OnVideoClose is sent in every
			// case.
			if (isComplete) {
				if (isError)
					mListener.OnVideoFail(errorMsg);
				else
					mListener.OnVideoEnd(isSkip);
			}
			mListener.OnVideoClose();
		}

		if (mPlayer == null)
			return;

		try {
			// The player is released when it is still WAITING, PLAYING or PAUSE. After OnComplete
			// it is already null.
			if (mStatus == PlayStatus.WAITING || mStatus == PlayStatus.PLAYING || mStatus == PlayStatus.PAUSE) {
				if (mPlayer.isPlaying())
					mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a playing video is paused: its position is kept for the resume path and progress
		// updates stop.
		if (mStatus == PlayStatus.PLAYING) {
			try {
				if (mPlayer == null)
					return;

				mPlayer.pause();
				mPositionOnPause = mPlayer.getCurrentPosition();
				mStatus = PlayStatus.PAUSE;
				mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			} catch (Exception ex) {
				Log("onPause E:" + ex.getMessage());
				ex.printStackTrace();
				// A failure while pausing ends playback as an error.
				OnComplete(false, true, "暂停播放报错");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs 10 ms later on the main thread. Before the first surface exists mPlayer is null and
		// nothing happens. After a pause the old player is released and Play builds a new one that
		// seeks back to mPositionOnPause.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (mPlayer == null)
						return;

					if (mStatus == PlayStatus.PAUSE) {
						// Play creates a new MediaPlayer, so the paused one is released first.
						mPlayer.release();
						Play(mVideoPath);
					}
				} catch (Exception ex) {
					Log("onResume E:" + ex.getMessage());
					ex.printStackTrace();
					OnComplete(false, true, "恢复播放报错");
				}
			}
		}, 10);

	}

	/**
	 * Left empty so the back key does not close the ad; the close image on the end page is the way
	 * out.
	 */
	@Override
	public void onBackPressed() {

	}

	private void InitUI() {
		RelativeLayout root = new RelativeLayout(this);
		root.setKeepScreenOn(true);

		rlAdPlay = new RelativeLayout(this);
		LayoutParams rlAdPlayParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlAdPlay.setLayoutParams(rlAdPlayParam);

		mAdView = new SurfaceView(this);
		LayoutParams mAdViewParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mAdView.setLayoutParams(mAdViewParam);

		// 2 dp converted to pixels, e.g. 6 px at density 3.0.
		int progressHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());

		process = new VideoProgress(this);
		process.setHeight(progressHeight);
		LayoutParams processParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, progressHeight);
		processParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		imgMute = new ImageView(this);
		LayoutParams imgMuteParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgMuteParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgMuteParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgMuteParam.setMargins(0, 0, 20, 20);
		imgMute.setLayoutParams(imgMuteParam);
		imgMute.setImageResource(Utils.getId(this, "muteon", "drawable"));

		imgMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMute)
					mPlayer.setVolume(0f, 0f);
				else
					mPlayer.setVolume(1f, 1f);
				isMute = !isMute;

				if (isMute)
					imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteon", "drawable"));
				else
					imgMute.setImageResource(Utils.getId(MobiVideoActivity.this, "muteoff", "drawable"));
			}
		});

		rlAdPlay.addView(mAdView);
		rlAdPlay.addView(process, processParam);
		rlAdPlay.addView(imgMute);

		rlAdDesc = new RelativeLayout(this);
		LayoutParams rlAdDescParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlAdDesc.setLayoutParams(rlAdDescParam);

		imgLogo = new ImageView(this);
		LayoutParams imgLogoParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imgLogo.setLayoutParams(imgLogoParam);

		rlAdDesc.addView(imgLogo);

		root.addView(rlAdPlay);
		root.addView(rlAdDesc);

		// The end page stays hidden until OnComplete finds an end image.
		rlAdDesc.setVisibility(View.GONE);
		rlAdPlay.setVisibility(View.VISIBLE);

		imgClose = new ImageView(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The close button is a tenth of the screen in each direction, e.g. 192 x 108 px on a 1920
		// x 1080 display.
		LayoutParams imgCloseParam = new LayoutParams(dm.widthPixels / 10,
				dm.heightPixels / 10);
		imgCloseParam.setMargins(0, 20, 20, 0);
		imgCloseParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgCloseParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgClose.setImageDrawable(loadImage("draw_btn_close.png"));
		imgClose.setLayoutParams(imgCloseParam);

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the end page appears the status is FINISHED and the activity closes; in
				// any other state the click ends playback as a skip.
				if (mStatus == PlayStatus.FINISHED)
					finish();
				else
					OnComplete(true, false, "跳过观看");
			}
		});

		rlAdDesc.addView(imgClose);

		imgLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Links starting with "http" open in a browser with the game context and links
					// starting with "www" with the ad SDK context. Anything else is taken as a
					// package name and opened as a market URI targeting the com.android.vending
					// package.
					if (mLinkPath.startsWith("http")) {
						Tools.callWebBrowser(Global.gameContext, mLinkPath);
					} else if (mLinkPath.startsWith("www")) {
						Tools.callWebBrowser(AdSDKApi.GetContext(), mLinkPath);
					} else {
						Uri myMarketUri = Uri.parse("market://details?id="
								+ mLinkPath);
						Tools.startIntent(Global.gameContext, myMarketUri,
								"com.android.vending");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// When launching throws, the click is not reported to the listener.
					return;
				}

				if (mListener != null)
					mListener.OnVideoClick();
			}
		});

		setContentView(root);

		mHolder = mAdView.getHolder();
		mHolder.setKeepScreenOn(true);
		// The surface callback is what starts playback; the player cannot draw until the surface
		// exists.
		mHolder.addCallback(new SurfaceListener());
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setKeepScreenOn(true);
	}

	/**
	 * Reads the image from the app's assets under "ad/" and returns null on failure, leaving the
	 * close image blank.
	 */
	private Drawable loadImage(String pic) {
		Drawable draw = null;
		try {
			InputStream is = getAssets().open("ad/" + pic);
			draw = new BitmapDrawable(is);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return draw;

	}

	private class SurfaceListener implements Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Only the first surface starts playback; after a pause, onResume restarts the video
			// instead.
			if (mStatus != PlayStatus.WAITING)
				return;

			Play(mVideoPath);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	private void Play(String videoFileLocation) {

		Log("Play:" + videoFileLocation);

		// A new player is built on each call, so callers release the previous one first.
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			// URLs starting with "http" go through a Uri with this context; everything else is
			// opened as a file path.
			if (videoFileLocation.startsWith("http"))
				mPlayer.setDataSource(this, Uri.parse(videoFileLocation));
			else
				mPlayer.setDataSource(videoFileLocation);
		} catch (Exception ex) {
			File videoFile = new File(videoFileLocation);
			// A local file that fails as a data source is scheduled for deletion when the VM
			// exits, and playback ends as an error.
			videoFile.deleteOnExit();
			Log(videoFileLocation + " , setDataSource Exception=>"
					+ ex.getMessage());
			ex.printStackTrace();
			OnComplete(false, true, "设置播放源报错");
			return;
		}

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The display is attached only once the player is prepared, and the seek resumes
				// at the saved position or at 0.
				mPlayer.setDisplay(mHolder);

				if (mPositionOnPause > 0) {
					mPlayer.seekTo(mPositionOnPause);
				} else {
					mPlayer.seekTo(0);
				}

				mStatus = PlayStatus.PLAYING;

				// The progress bar's maximum is the clip duration in milliseconds.
				process.setMaxTimeMillis(mPlayer.getDuration());
				mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}
		});

		mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Blocks the callback thread for 100 ms before starting playback and reporting the
				// start.
				SystemClock.sleep(100);

				mPlayer.start();

				if (mListener != null)
					mListener.OnVideoStart();
			}
		});

		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				OnComplete(false, false, "播放完成");
			}
		});

		mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log("onError:" + what + " , " + extra);
				// The error code what becomes the failure message passed on to OnVideoFail.
				OnComplete(false, true, "" + what);
				return false;
			}
		});

		try {
			// The listeners are set first: prepare() is synchronous and calls onPrepared.
			mPlayer.prepare();
		} catch (Exception ex) {
			Log("prepare Exception=>" + ex.getMessage());
			ex.printStackTrace();
			OnComplete(false, true, "准备播放报错");
		}
	}

	/**
	 * Only message type used by mHandler.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				process.setCurrentTimeMillis(mPlayer.getCurrentPosition());
				if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
					mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}
				break;
			}
		}
	};

	/**
	 * Records the outcome, stops and releases the player, and marks FINISHED in finally even if
	 * releasing throws. It then looks up the end image via ImageDownloader.getLocalPic. With no
	 * image it finishes at once; otherwise it swaps the play page for the end page and waits for
	 * the close button.
	 */
	private void OnComplete(boolean isSkip, boolean isError, String errorMsg) {

		Log("OnComplete:" + isSkip + " , " + errorMsg);

		isComplete = true;
		this.isSkip = isSkip;
		this.isError = isError;
		this.errorMsg = errorMsg;

		try {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			if (mPlayer != null)
				mPlayer.release();

			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mStatus = PlayStatus.FINISHED;
		}

		// 播放完成
		ImageDownloader downloader = new ImageDownloader(this);
		mBitmap = downloader.getLocalPic(mImagePath);
		if (mBitmap == null) {
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			finish();
		} else {
			imgLogo.setImageBitmap(mBitmap);
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
			rlAdDesc.setVisibility(View.VISIBLE);
			rlAdPlay.setVisibility(View.GONE);
		}
	}

	private void Log(String msg) {
		// Logged at error level under the tag "Unity" with an "m:" prefix.
		Log.e("Unity", "m:" + msg);
	}

	private enum PlayStatus {
		WAITING, PLAYING, PAUSE, FINISHED
	}
}
