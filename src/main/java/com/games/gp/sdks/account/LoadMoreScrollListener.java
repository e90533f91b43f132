package com.games.gp.sdks.account;

import android.widget.AbsListView;

/**
 * Follows a list's scrolling for its adapter.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	private int hideCount = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Updated on every scroll callback, e.g. 5 when rows 0–4 are out of view above.
		hideCount = firstVisibleItem;
	}

	/**
	 * Rows scrolled out above the first visible one.
	 */
	public int getHideCount() {
		return hideCount;
	}
}
