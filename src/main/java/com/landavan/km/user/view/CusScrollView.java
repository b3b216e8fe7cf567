/*
 * Stacks every child vertically as one full-size page, so a vertical scroll offset of page times
 * height shows that page. onInterceptTouchEvent takes a gesture from the children once it moves
 * past the touch slop; onTouchEvent then follows the finger within the first and last page. On
 * release, targetPage chooses a page from the fling speed and the offset. snapToPage animates
 * there with a Scroller that computeScroll advances frame by frame; currentPage and the listener
 * change when the animation starts, not when it ends.
 */
package com.landavan.km.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Vertical pages: each added child is one page as large as this view, stacked top to bottom. A
 * drag or fling moves to the page above or below; scrollToPage moves there from code. The page
 * listener hears every change of the shown page.
 */
public class CusScrollView extends ViewGroup {

	/**
	 * Milliseconds for a snap animation.
	 */
	private static final int SNAP_DURATION = 400;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private float downY, lastY;
	private boolean dragging = false;
	/**
	 * Read by onSizeChanged to keep the same page in view after a resize.
	 */
	private int currentPage = 0;
	private IntValueListener pageListener;

	public CusScrollView(Context context) {
		super(context);
		init(context);
	}

	public CusScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CusScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setPageListener(IntValueListener listener) {
		pageListener = listener;
	}

	/**
	 * Scrolls to the page (0 is the top one).
	 */
	public void scrollToPage(int page) {
		snapToPage(page);
	}

	private void snapToPage(int page) {
		// Clamps to existing pages, e.g. 3 pages and page 5 give 2; with no children, min gives -1
		// and max raises it to 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scroller.forceFinished(true);
		// Measured from the present offset, so a snap after a drag starts where the finger left
		// off, e.g. height 800, scrollY 1000, page 1 gives dy -200.
		int dy = page * getHeight() - getScrollY();
		scroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
		invalidate();
		// A snap back to the shown page is not reported.
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onValueChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the animation ends; postInvalidate asks for the
		// next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		// Takes both sizes from the specs whatever their mode, so the parent must give real sizes.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i has its top at i times the height, e.g. page 2 at 1600 when the height is
			// 800.
			child.layout(0, i * height, width, (i + 1) * height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scroller.forceFinished(true);
		// Keeps the page in view when the height changes, e.g. page 2 moves from offset 1600 to
		// 1200 when 800 becomes 600.
		scrollTo(0, currentPage * h);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A touch during a page animation takes the page over at once.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent, and the child gets a
		// cancel.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a page animation where it is.
			scroller.forceFinished(true);
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				lastY = y;
			}
			if (dragging) {
				// The top of the last page, e.g. 3 pages of 800 give 1600.
				int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
				// A finger moving up lowers y and so raises the scroll offset.
				int newY = getScrollY() + (int) (lastY - y);
				scrollTo(0, Math.max(0, Math.min(newY, maxY)));
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second; a negative speed is a fling up.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			snapToPage(targetPage(velocity));
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps without a fling, to the nearer page.
			snapToPage(targetPage(0));
			endDrag();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The page a drag ends on: a fling up goes to the next page, a fling down to the previous one,
	 * a slow release to the nearer one.
	 */
	private int targetPage(float velocity) {
		int height = getHeight();
		// Before layout the height is 0 and the divisions below would fail.
		if (height <= 0) {
			return currentPage;
		}
		// The page whose top is at or above the offset, e.g. scrollY 1000 and height 800 give page
		// 1.
		int base = getScrollY() / height;
		// Only during a drag; a tap with no drag uses the nearer-page rule below.
		if (dragging && velocity < -minFlingVelocity) {
			return base + 1;
		} else if (dragging && velocity > minFlingVelocity) {
			return base;
		}
		// Rounds to the nearer page, e.g. height 800: scrollY 1000 gives (1000+400)/800 = 1, and
		// 1300 gives 2.
		return (getScrollY() + height / 2) / height;
	}

	private void endDrag() {
		// Resets the flag so the next gesture's intercept starts fresh.
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
