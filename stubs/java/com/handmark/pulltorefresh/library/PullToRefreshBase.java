// Replacement for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh):
// here the interface of a refreshable list, with its Mode and OnRefreshListener2.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<V extends View> {

	/** Which pulls refresh: from the start (top), from the end (bottom), both or none. */
	enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	void setMode(Mode mode);

	Mode getMode();

	void setOnRefreshListener(OnRefreshListener2<V> listener);

	/** The refresh the listener was called for has ended. */
	void onRefreshComplete();
}
