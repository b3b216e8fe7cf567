package com.landavan.km.user.view;

/**
 * Hears the send button's run: its start by a tap and its end.
 */
public interface SKStateListener {

	/**
	 * A tap started the run (only when the view handles its own taps).
	 */
	void onSendStart();

	/**
	 * The run ended by itself (or a tap ended it when the view handles its own taps).
	 */
	void onSendStop();
}
