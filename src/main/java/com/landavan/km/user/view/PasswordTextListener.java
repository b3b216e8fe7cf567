package com.landavan.km.user.view;

/**
 * Hears a digit entered into a PasswordTextView.
 */
public interface PasswordTextListener {

	void onTextChanged(String content);
}
