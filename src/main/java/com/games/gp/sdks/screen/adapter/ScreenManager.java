package com.games.gp.sdks.screen.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;

public class ScreenManager {
    /**
     * On a display with a cutout, the window spreads over the whole screen and the returned black
     * frame holds contentView padded by the cutout's safe insets, so nothing is drawn under the
     * notch. Without a cutout (or before API 29), returns contentView itself.
     */
    public static View fitNotch(Activity activity, View contentView) {
        // Display.getCutout exists only from API 29; earlier devices keep the plain view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || activity == null || contentView == null) {
            return contentView;
        }
        DisplayCutout cutout;
        try {
            cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return contentView;
        }
        // A null cutout means the display has none.
        if (cutout == null) {
            return contentView;
        }
        Logger.i("fitNotch " + cutout);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Short-edge mode lets the window reach into the cutout; the padding below keeps the
        // content out of it again.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        // The black frame shows in the inset strips, e.g. a 90 px top inset leaves a 90 px black
        // band above the content.
        frame.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        // contentView must not have a parent yet, or addView throws.
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
