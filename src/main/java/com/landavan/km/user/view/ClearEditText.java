/*
 * Makes the right compound drawable work as a clear button: init picks the icon once, a text
 * watcher shows it only while the field holds text, and a touch released over the right drawable's
 * band empties the field. Emptying goes through setText, so the watcher hides the icon again.
 */
package com.landavan.km.user.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right while it holds text; a tap on the icon empties
 * it. The icon is the layout's right drawable, or the system's clear icon without one.
 */
public class ClearEditText extends EditText {

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable
		// set in the layout.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			// setCompoundDrawables draws nothing without bounds, so the system icon gets a square
			// of one line height, e.g. a 48 px line gives a 48 x 48 px icon.
			clearIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
			int size = getLineHeight();
			clearIcon.setBounds(0, 0, size, size);
		}
		// Matches the icon to any text already in the field before the first edit.
		showClearIcon(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearIcon(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClearIcon(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are passed back as they
		// are.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reads the drawable now shown, so while the icon is hidden a tap there is an ordinary
		// tap.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The band runs from the inner edge of the right drawable area to the right padding,
			// e.g. width 300, padding 10 and a 40 px icon give a total right padding of 50, so x
			// from 250 to 290 clears.
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		// The event still reaches EditText, so focus and cursor handling go on after a clear.
		return super.onTouchEvent(event);
	}
}
