package com.landavan.km.user;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * <p>登录事件监听</p>
 */
@SuppressLint("HandlerLeak")
class LoginHandler extends Handler {

	/**
	 * A weak reference means pending delayed messages do not keep a finished activity alive.
	 */
	WeakReference activityRef;

	LoginHandler(LoginActivity activity) {

		activityRef = new WeakReference<LoginActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		LoginActivity ac = (LoginActivity)activityRef.get();
		// Messages that arrive after the activity is gone or finishing are dropped.
		if (ac == null || ac.isFinishing()) {
			return;
		}
		switch (msg.what) {
		// Shows the value, then decrements it and repeats each second until zero. Starting at 60
		// shows 60 down to 1, then re-enables the button a second after 1.
		case 100:
			if (ac.countdown != 0) {
				ac.getCaptchaButton.setText("" + ac.countdown);
				ac.countdown--;
				ac.countdownHandler.sendEmptyMessageDelayed(100, 1000);
			} else {
				ac.getCaptchaButton.setEnabled(true);
				ac.getCaptchaButton.setText(R.string.get_captcha);
			}
			break;
			
		}
	}
	
}
