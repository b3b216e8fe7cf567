// Replacement for the pull-to-refresh library's PullToRefreshListView (com.handmark.pulltorefresh):
// a ListView whose row 0 is a small header. Dragging past the top (pull down) or the bottom (pull
// up) calls the listener once per drag, when the mode allows it; pullDown() and pullUp() do the
// same from code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

	private final TextView header;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<ListView> listener;
	private boolean pulled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		addHeaderView(header, null, false);
	}

	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
		this.listener = listener;
	}

	@Override
	public void onRefreshComplete() {
		header.setText("");
	}

	/** Refresh from the start; false when the mode does not allow it. */
	public boolean pullDown() {
		if (listener == null || (mode != Mode.PULL_FROM_START && mode != Mode.BOTH))
			return false;
		header.setText("正在刷新…");
		listener.onPullDownToRefresh(this);
		return true;
	}

	/** Load more at the end; false when the mode does not allow it. */
	public boolean pullUp() {
		if (listener == null || (mode != Mode.PULL_FROM_END && mode != Mode.BOTH))
			return false;
		listener.onPullUpToRefresh(this);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			pulled = false;
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		if (isTouchEvent && !pulled && deltaY != 0) {
			pulled = true;
			if (deltaY < 0)
				pullDown();
			else
				pullUp();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
