/*
 * Draws a progress bar along the bottom edge of the view: a translucent track of the chosen
 * height, with white filled over the played share of its width. Each setter stores its value and
 * calls invalidate, so the bar redraws on the next frame.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Thin bar under the video: a dark track with the played part filled in.
 */
public class VideoProgress extends View {

	private int mHeight = 0;
	private int mMaxTimeMillis = 0;
	private int mCurrentTimeMillis = 0;
	private Paint mTrackPaint = new Paint();
	private Paint mPlayedPaint = new Paint();

	public VideoProgress(Context context) {
		super(context);
		mTrackPaint.setColor(0x80000000);
		mPlayedPaint.setColor(Color.WHITE);
	}

	public void setHeight(int height) {
		mHeight = height;
		invalidate();
	}

	public void setMaxTimeMillis(int millis) {
		mMaxTimeMillis = millis;
		invalidate();
	}

	public void setCurrentTimeMillis(int millis) {
		mCurrentTimeMillis = millis;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// With mHeight at 0 the bar fills the whole view height; otherwise it takes the bottom
		// mHeight pixels.
		int height = mHeight > 0 ? mHeight : getHeight();
		int top = getHeight() - height;
		canvas.drawRect(0, top, width, getHeight(), mTrackPaint);
		if (mMaxTimeMillis <= 0)
			return;
		// Played part, at most the full width
		float ratio = Math.min(1f, Math.max(0f, mCurrentTimeMillis / (float) mMaxTimeMillis));
		canvas.drawRect(0, top, width * ratio, getHeight(), mPlayedPaint);
	}
}
