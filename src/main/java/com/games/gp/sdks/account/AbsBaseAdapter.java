/*
 * Base list adapter that reads the display size once, at construction, and derives size factors
 * from it; it also finds the visible row view for an item ID. getView treats child i of the
 * attached list as adapter position hideCount + i, where hideCount comes from the scroll listener.
 * It returns null until both the list and the listener are set.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

public abstract class AbsBaseAdapter extends BaseAdapter {

	protected Context mContext = null;
	protected LoadMoreScrollListener scrollListener = null;
	protected AbsListView listView = null;
	protected SDKDrawableUtil util = null;
	protected int width = -1;
	protected int height = -1;
	protected int iconWidth = 72;
	protected float scale;

	/**
	 * width and height must be assigned before getIconWidth and getScale run, because both read
	 * them; the starting iconWidth of 72 is always replaced here.
	 */
	public AbsBaseAdapter(Context context) {
		mContext = context;
		util = SDKDrawableUtil.getInstance(mContext);
		DisplayMetrics dm = Sysgetter.getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		iconWidth = getIconWidth();
		scale = getScale();
	}

	public void setUser(AbsListView listView) {
		this.listView = listView;
	}

	public void setListener(LoadMoreScrollListener listener) {
		scrollListener = listener;
	}

	public void setUser(AbsListView listView, LoadMoreScrollListener listener) {
		this.listView = listView;
		scrollListener = listener;
	}

	protected View getView(long id) {
		if (scrollListener != null && listView != null) {
			int hideCount = scrollListener.getHideCount();
			try {
				for (int i = 0; listView != null
						&& i < listView.getChildCount(); i++) {
					View view = listView.getChildAt(i);
					int itemId = (int) getItemId(hideCount + i);
					if (itemId == id) {
						return view;
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		return null;
	}

	/**
	 * Scales w by the shorter screen side, and the integer division truncates: on 720x1280 the
	 * side is 720, so w = 100 gives 60 and w = 5 gives 3.
	 */
	protected int adapterWidth(int w) {
		if (width < height) {
			if (width >= 1000) {
				return w;
			} else {
				if (width >= 720 && width < 1000) {
					return w * 6 / 10;
				} else {
					return w * 4 / 10;
				}
			}
		} else {
			if (height >= 1000) {
				return w;
			} else {
				if (height >= 720 && height < 1000) {
					return w * 6 / 10;
				} else {
					return w * 4 / 10;
				}
			}
		}
	}

	/**
	 * Uses width alone whatever the orientation, so a 480-wide screen gets 84.
	 */
	protected int getIconWidth() {
		if (width <= 320) {
			return 60;
		} else if (width <= 480) {
			return 84;
		} else {
			return 108;
		}
	}

	/**
	 * Uses the same tiers as adapterWidth, but landscape gets smaller factors: 1920x1080 gives
	 * 0.8. The result is also stored in scale.
	 */
	protected float getScale() {
		if (width < height) {
			if (width >= 1000) {
				scale = 1.0f;
			} else if (width >= 720 && width < 1000) {
				scale = 0.6f;
			} else {
				scale = 0.4f;
			}
		} else {
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height >= 720 && height < 1000) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}
		}
		return scale;
	}
}
