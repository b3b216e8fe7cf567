/*
 * Exercises the numeric lock screen. enter taps digit keys on a NumLockActivity and returns the
 * prompt, so each call checks the state after a whole entry. The first test sets a code through
 * the TradePwdActivity switch, checks that a new LoginActivity goes to the lock, and then removes
 * the code. The second test writes the lock flag and key straight into prefs and makes three wrong
 * entries.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.service.PushHelper;

import org.junit.Test;

public class LockPasswordTest extends ScreenDriver {

	/**
	 * Indexed by digit value, so enter accepts only the digits 0 to 5; a '6' would index past the
	 * array's end.
	 */
	static final int[] KEYS = { R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5 };

	/**
	 * With an empty string no key is pressed, which reads the current prompt.
	 */
	static String enter(Activity lock, String digits) {
		for (char c : digits.toCharArray())
			click(lock, KEYS[c - '0']);
		return ((TextView) lock.findViewById(R.id.tv_info)).getText().toString();
	}

	// Set (confirm, a mismatch restarts), unlock at start, remove.
	@Test
	public void setUnlockAtStartAndRemove() {
		Activity sk = login(SEEDED_PHONE);
		click(sk, R.id.iv_set_pwd);
		Activity trade = next(sk, TradePwdActivity.class);
		click(trade, R.id.slipButton1);
		Activity lock = next(trade, NumLockActivity.class);
		assertEquals("请设置密码", enter(lock, ""));
		assertEquals("请确认密码", enter(lock, "1234"));
		assertEquals("两次密码不一致，请重设", enter(lock, "1235"));
		assertEquals("请确认密码", enter(lock, "5432"));
		// The second matching entry completes setup, and its prompt is not read because the lock
		// screen finishes.
		enter(lock, "5432");
		assertEquals("设置成功", toast());
		assertTrue(lock.isFinishing());
		assertTrue(KMUserApp.prefs.getBoolean(ParamKeys.isSetPwd, false));
		Activity start = start(LoginActivity.class);
		Activity unlock = next(start, NumLockActivity.class);
		assertEquals(View.GONE, unlock.findViewById(R.id.iv_back).getVisibility());
		assertEquals("请输入密码", enter(unlock, "5432"));
		next(unlock, SKActivity.class);
		// Reuses the earlier trade screen. With a code already stored, the switch now opens the
		// lock to remove the code.
		click(trade, R.id.slipButton1);
		Activity remove = next(trade, NumLockActivity.class);
		// A wrong code during removal is counted in the same way as at unlock.
		assertEquals("密码错误1次", enter(remove, "1234"));
		enter(remove, "5432");
		assertTrue(remove.isFinishing());
		assertFalse(KMUserApp.prefs.getBoolean(ParamKeys.isSetPwd, true));
		assertNull(KMUserApp.prefs.getStringOr(ParamKeys.numkey, null));
		next(start(LoginActivity.class), SKActivity.class);
	}

	// Three wrong entries log out: token and lock cleared, push stopped, every screen finished.
	@Test
	public void threeWrongEntriesLogOut() {
		Activity sk = login(SEEDED_PHONE);
		assertTrue(PushHelper.isBound(sk));
		// Sets the lock directly in prefs with key 1234, skipping the setup screens.
		KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, true);
		KMUserApp.prefs.putString(ParamKeys.numkey, "1234");
		Activity unlock = next(start(LoginActivity.class), NumLockActivity.class);
		assertEquals("密码错误1次", enter(unlock, "1111"));
		assertEquals("密码错误2次", enter(unlock, "2222"));
		// The third wrong entry differs from the stored key only in its last digit.
		enter(unlock, "1233");
		assertEquals("密码错误次数过多，请重新登录", toast());
		assertNull(KMUserApp.prefs.getStringOr(ParamKeys.accessToken, null));
		assertNull(KMUserApp.prefs.getStringOr(ParamKeys.numkey, null));
		assertFalse(KMUserApp.prefs.getBoolean(ParamKeys.isSetPwd, true));
		assertFalse(PushHelper.isBound(sk));
		assertTrue(sk.isFinishing());
		assertTrue(unlock.isFinishing());
		next(unlock, LoginActivity.class);
		// After logout a pushed system message leaves the UNREAD count at 0.
		push("{\"type\":\"sysmsg\"}");
		assertEquals(0, KMUserApp.prefs.getInt("UNREAD", 0));
	}
}
