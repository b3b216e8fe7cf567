package com.landavan.km.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The send button: a round button whose run lasts RUN_TIME and then ends by itself, telling the
 * listener through onSendStop. After setSK(true) the screen's own click handler starts and stops the
 * run; otherwise a tap starts it (onSendStart) or ends it early (onSendStop).
 */
public class SKView extends View {

	/** How long one run lasts. */
	private static final long RUN_TIME = 10000;

	private static final int COLOR_IDLE = 0xFF2D8CF0;
	private static final int COLOR_RUNNING = 0xFFF0902D;

	private boolean sk = false;
	private boolean running = false;
	private SKStateListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Ends the run when its time is up. */
	private final Runnable endRun = new Runnable() {
		@Override
		public void run() {
			if (running) {
				stop();
				if (listener != null) {
					listener.onSendStop();
				}
			}
		}
	};

	public SKView(Context context) {
		super(context);
		init();
	}

	public SKView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SKView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		circlePaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * true: the screen handles taps itself (android:onClick / setOnClickListener).
	 */
	public void setSK(boolean sk) {
		this.sk = sk;
	}

	public void setFinishListener(SKStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a run (again from its full time).
	 */
	public void start() {
		running = true;
		handler.removeCallbacks(endRun);
		handler.postDelayed(endRun, RUN_TIME);
		invalidate();
	}

	/**
	 * Ends the run without telling the listener.
	 */
	public void stop() {
		running = false;
		handler.removeCallbacks(endRun);
		invalidate();
	}

	/**
	 * true when no run is going.
	 */
	public boolean getStop() {
		return !running;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!sk) {
			if (running) {
				stop();
				if (listener != null) {
					listener.onSendStop();
				}
			} else {
				start();
				if (listener != null) {
					listener.onSendStart();
				}
			}
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A run of a screen that is gone ends quietly.
		running = false;
		handler.removeCallbacks(endRun);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (160 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
		if (radius <= 0) {
			return;
		}
		circlePaint.setColor(running ? COLOR_RUNNING : COLOR_IDLE);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		textPaint.setTextSize(radius / 3);
		String word = running ? "发送中" : "刷卡";
		canvas.drawText(word, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
