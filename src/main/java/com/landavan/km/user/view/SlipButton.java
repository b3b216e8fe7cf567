/*
 * Draws a pill-shaped track, green when on and grey when off, with a white knob at its right or
 * left end. A tap goes through performClick, which flips the state, redraws and reports the new
 * state to the listener; setChecked only redraws and tells no one.
 */
package com.landavan.km.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap switches it and tells the listener; setChecked only shows a state.
 */
public class SlipButton extends View {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean checked = false;
	private SlipListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Without this, taps would never reach performClick.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setSlipListener(SlipListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		// Any click listener runs after the flip, so it sees the new state.
		super.performClick();
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
		// Counts as handled even with no listener.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size given by the layout; otherwise 52 x 30 dp, e.g. 156 x 90
		// px at density 3.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// Half the height rounds the track's ends, and the knob sits one radius in from an end,
		// e.g. w 156, h 90: its centre is at 111 when on and 45 when off.
		float radius = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(0xFFFFFFFF);
		float knobX = checked ? w - radius : radius;
		// Two pixels less than the track radius leave a coloured rim around the knob.
		canvas.drawCircle(knobX, radius, radius - 2, paint);
	}
}
