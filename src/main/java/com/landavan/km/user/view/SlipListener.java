package com.landavan.km.user.view;

/**
 * Hears the user switch a SlipButton on or off.
 */
public interface SlipListener {

	void onCheckedChanged(boolean isChecked);
}
