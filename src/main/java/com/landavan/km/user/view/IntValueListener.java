package com.landavan.km.user.view;

/**
 * Hears a changed number, e.g. the page a CusScrollView shows.
 */
public interface IntValueListener {

	void onValueChanged(int value);
}
