package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;

import org.junit.Test;

public class StartAgainTest extends ScreenDriver {

	private static String prompt(NumLockActivity lock) {
		return ((TextView) lock.findViewById(R.id.tv_info)).getText().toString();
	}

	// Guards the stored token skipping the form, and the key fetch repeated only until IS_KEY is set.
	@Test
	public void storedTokenOpensSendScreenAndFetchesKeysUntilFetched() {
		login(SEEDED_PHONE);
		KMUserApp.prefs.putBoolean("IS_KEY", false);
		LoginActivity again = start(LoginActivity.class);
		assertTrue(again.isFinishing());
		next(again, SKActivity.class);
		waitFor(() -> KMUserApp.prefs.getBoolean("IS_KEY", false));
		assertTrue(KMUserApp.settingsHelper.getKeyCode(SEEDED_ID) != null);
		LoginActivity third = start(LoginActivity.class);
		assertFalse(KMUserApp.registering);
		next(third, SKActivity.class);
	}

	// Guards the lock: type 1 (enter) with a stored lock password, type 0 (set) when the password is missing.
	@Test
	public void lockPasswordOpensNumLock() {
		login(SEEDED_PHONE);
		KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, true);
		KMUserApp.prefs.putString(ParamKeys.numkey, "1234");
		NumLockActivity lock = next(start(LoginActivity.class), NumLockActivity.class);
		assertEquals(1, lock.getIntent().getIntExtra(ParamKeys.type, -1));
		assertEquals("请输入密码", prompt(lock));
		KMUserApp.prefs.putString(ParamKeys.numkey, null);
		lock = next(start(LoginActivity.class), NumLockActivity.class);
		assertEquals("请设置密码", prompt(lock));
	}
}
