/*
 * Singleton of helpers that start animations on a view at once: tween rotate, scale and translate,
 * and two endless property animations that move a view around a circle through keyframed
 * translationX and translationY values. The circle methods write centerX, centerY, radius and
 * count into the shared instance before building keyframes. getCircleY reads those fields, so it
 * gives correct points only during those calls. The tween methods catch and print their
 * exceptions; the circle methods do not.
 */
package com.games.gp.sdks.account;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	private static AnimationUtil instance = null;

	private AnimationUtil() {

	}

	public static AnimationUtil getInstance() {
		if (instance == null) {
			instance = new AnimationUtil();
		}
		return instance;
	}

	/**
	 * The pivot is in absolute pixels, half of the width and height passed in, so width 100 and
	 * height 60 rotate about (50, 30) within the view. The linear interpolator keeps the speed
	 * constant, which matters for an endless spin.
	 */
	public void rotateView(View iv, int startValue,int endValue, int rotateTime, int width, int height, boolean isRepeat) {
		try {
			RotateAnimation animation = new RotateAnimation(startValue,endValue,width / 2,height / 2);
			animation.setDuration(rotateTime);
			if (isRepeat) {
				animation.setRepeatCount(Animation.INFINITE);
			}
			AnimationSet animationSet = new AnimationSet(false);
			animation.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(animation);
			if (iv != null) {
				iv.startAnimation(animationSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pivotType is the pivot as a fraction of the view's width and height. Alpha runs
	 * twice as long as the scale, so it falls out of step when repeating.
	 */
	public void scaleView(View iv, float toValue, float pivotType, long time, float alaphValue, boolean isAlpha, boolean isReverse, boolean isRepeat) {
		try {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, toValue, 1.0f, toValue,
					Animation.RELATIVE_TO_SELF, pivotType,
					Animation.RELATIVE_TO_SELF, pivotType);
			scaleAnimation.setDuration(time);
			if (isRepeat) {
				scaleAnimation.setRepeatCount(Animation.INFINITE);
			}
			// REVERSE only takes effect when the repeat count is above zero, so without isRepeat
			// the view scales once.
			if (isReverse) {
				scaleAnimation.setRepeatMode(Animation.REVERSE);
			}
			scaleAnimation.setInterpolator(new LinearInterpolator());
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, alaphValue);
			alphaAnimation.setDuration(2 * time);
			if (isRepeat) {
				alphaAnimation.setRepeatCount(Animation.INFINITE);
			}
			AnimationSet animationSet = new AnimationSet(false);
			// Fill after keeps the final scale and alpha applied once the set ends.
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(false);
			animationSet.addAnimation(scaleAnimation);
			if (isAlpha) {
				animationSet.addAnimation(alphaAnimation);
			}
			if (iv != null) {
				iv.startAnimation(animationSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //平移动画
    public void translateAnimation(View view, float fromXDelta,float toXDelta,float fromYDelta,float toYDelta, int time, boolean isReverse, boolean isRepeat){
		try {
			TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			animation.setDuration(time);
			// The random offset is 0 to 999 ms, so several views started together begin out of
			// step.
			animation.setStartOffset((long) (Math.random() * 1000));// 每个动画出现间隔
			if (isReverse) {
				animation.setRepeatMode(Animation.REVERSE);
			}
			animation.setFillAfter(true);
			animation.setFillBefore(false);
			if (isRepeat) {
				animation.setRepeatCount(Animation.INFINITE);
			}
			
			AnimationSet animationSet = new AnimationSet(false);
			animation.setInterpolator(new LinearInterpolator());
			
			animationSet.addAnimation(animation);
			if (view != null) {
				view.startAnimation(animation);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * These are start points on the circle, as the keyframe formulas give them for frame 0: A is
	 * leftmost at (centerX - radius, centerY), B is (centerX, centerY + radius), C is rightmost,
	 * and D is (centerX, centerY - radius).
	 */
	private static final int LOCATION_A = 0;
	private static final int LOCATION_B = 1;
	private static final int LOCATION_C = 2;
	private static final int LOCATION_D = 3;

	private float centerX = 0;
	private float centerY = 0;
	private float radius = 0;
	private int count;

	/**
	 * value holds centerX, centerY and radius in pixels, used as translation offsets. count is
	 * radius * 4, truncated, and x moves one pixel per keyframe, so each half circle takes 2 *
	 * radius frames. Radius 10 gives 40 frames spaced 0.025 apart; from A with the center at (0,
	 * 0), x runs from -10 to 9 on the +sqrt side, then from 10 back to -9 on the -sqrt side.
	 */
	@SuppressLint("NewApi")
	public void startAnimation(View view, int startLocation, long time,
			float[] value) {
		centerX = value[0];
		centerY = value[1];
		radius = value[2];

		count = (int) (radius * 4);
		Keyframe[] keyframesX = new Keyframe[count];
		Keyframe[] keyframesY = new Keyframe[count];
		// Keyframe fractions start at keyStep, not 0, and reach 1.0 on the last frame, up to float
		// rounding.
		float keyStep = 1.0f / count;

		float key = keyStep;
		for (int i = 0; i < count; i++) {
			if (startLocation == LOCATION_A) {
				if (i < count / 2) {
					keyframesX[i] = Keyframe.ofFloat(key, i + centerX - radius);
					keyframesY[i] = Keyframe.ofFloat(key,
							getCircleY(i + centerX - radius, true));

				} else {
					keyframesX[i] = Keyframe.ofFloat(
							key,
							centerX + radius - (i - 2 * radius));
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX
							+ radius - (i - 2 * radius), false));
				}
			} else if (startLocation == LOCATION_B) {
				if (i < count / 4) {
					keyframesX[i] = Keyframe.ofFloat(key, i + centerX);
					keyframesY[i] = Keyframe.ofFloat(key,
							getCircleY(i + centerX, true));
				} else if (i >= count / 4 && i < count * 3 / 4) {
					keyframesX[i] = Keyframe.ofFloat(key, centerX + 2 * radius- i);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX + 2* radius - i, false));
				} else {
					keyframesX[i] = Keyframe.ofFloat(key, centerX - 4 * radius + i);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX - 4 * radius + i, true));
				}
			} else if (startLocation == LOCATION_C) {
				if (i >= count / 2) {
					keyframesX[i] = Keyframe.ofFloat(key,i + centerX - 3 * radius);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(i + centerX - 3 * radius, true));
				} else {
					keyframesX[i] = Keyframe.ofFloat(key, centerX + radius - i);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX + radius - i, false));
				}
			} else if (startLocation == LOCATION_D) {
				if (i < count / 4) {
					keyframesX[i] = Keyframe.ofFloat(key, centerX - i);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX - i, false));
				} else if (i >= count / 4 && i < count * 3 / 4) {
					keyframesX[i] = Keyframe.ofFloat(key, centerX + i- 2 * radius);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX + i - 2 * radius, true));
				} else {
					keyframesX[i] = Keyframe.ofFloat(key, centerX + 4 * radius- i);
					keyframesY[i] = Keyframe.ofFloat(key, getCircleY(centerX + 4 * radius - i, false));
				}
			}
			key += keyStep;
		}

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(
				"translationX", keyframesX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(
				"translationY", keyframesY);

		// Both properties share one animator, so x and y stay in step, repeating forever at
		// constant speed over time ms per loop.
		ObjectAnimator yxBouncer = ObjectAnimator.ofPropertyValuesHolder(view,
				pvhY, pvhX).setDuration(time);
		yxBouncer.setRepeatCount(Animation.INFINITE);
		yxBouncer.setInterpolator(new LinearInterpolator());
		yxBouncer.start();
	}

	/**
	 * isAdd chooses the sign of the square root. x must lie within radius of centerX, or the
	 * square root is NaN.
	 */
	private float getCircleY(float x, boolean isAdd) {
		// 圆形公式 (x-a)*(x-a) + (y-b)*(y-b) = R * R
		// y = b + sqrt(R * R - (x-a)*(x-a)) OR b - sqrt(R * R - (x-a)*(x-a))

		double y = 0;
		if (isAdd) {
			y = centerY + Math.sqrt(radius * radius - (x - centerX)* (x - centerX));
		} else {
			y = centerY - Math.sqrt(radius * radius - (x - centerX)* (x - centerX));
		}
		return (float) y;
	}

	/**
	 * Places one keyframe per degree, 360 in all, starting at angle startRotate measured from the
	 * positive x axis toward positive y. With radius 50, center (0, 0) and startRotate 0, frame 0
	 * is at (50, 0) and frame 90 is at (0, 50).
	 */
	@SuppressLint("NewApi")
	public void startAnimationRomate(View view, int startLocation, long time,
			float[] value, int startRotate) {
		centerX = value[0];
		centerY = value[1];
		radius = value[2];

		count = 360;
		Keyframe[] keyframesX = new Keyframe[count];
		Keyframe[] keyframesY = new Keyframe[count];
		float keyStep = 1.0f / count;

		float key = keyStep;
		
		// startRotate and the step i are degrees, converted to radians together
		for (int i = 0; i < count; i++) {
			keyframesX[i] = Keyframe
					.ofFloat(
							key,
							centerX
									+ (float) (radius * Math.cos((startRotate + i) * Math.PI / 180)));
			keyframesY[i] = Keyframe
					.ofFloat(
							key,
							centerY
									+ (float) (radius * Math.sin((startRotate + i) * Math.PI / 180)));
			key += keyStep;
		}

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(
				"translationX", keyframesX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(
				"translationY", keyframesY);

		ObjectAnimator yxBouncer = ObjectAnimator.ofPropertyValuesHolder(view,
				pvhY, pvhX).setDuration(time);
		yxBouncer.setRepeatCount(Animation.INFINITE);
		yxBouncer.setInterpolator(new LinearInterpolator());
		yxBouncer.start();
	}
}
