package com.landavan.km.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One digit box of the lock keypad. It keeps the digit and shows a dot while filled. The listener
 * hears each digit put into the box; emptying the box is not reported, so clearing the boxes after
 * a check does not start another check.
 */
public class PasswordTextView extends TextView {

	private static final String DOT = "\u25CF";

	private String content = "";
	private PasswordTextListener listener;

	public PasswordTextView(Context context) {
		super(context);
		init();
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PasswordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
	}

	/**
	 * The digit in the box, "" when empty.
	 */
	public String getTextContent() {
		return content;
	}

	/**
	 * Puts a digit into the box, or empties it with "".
	 */
	public void setTextContent(String text) {
		content = text == null ? "" : text;
		setText(content.length() > 0 ? DOT : "");
		if (content.length() > 0 && listener != null) {
			listener.onTextChanged(content);
		}
	}

	public void setOnTextChangedListener(PasswordTextListener listener) {
		this.listener = listener;
	}
}
