package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.util.AppUtils;

import org.junit.Test;

public class LoginTest extends ScreenDriver {

	@Test
	public void loginStoresTokenFetchesKeysAndOpensSendScreen() {
		Activity screen = login(SEEDED_PHONE);
		assertTrue(screen instanceof SKActivity);
		assertNotNull(KMUserApp.prefs.getStringOr(ParamKeys.accessToken, null));
		assertEquals(SEEDED_ID, KMUserApp.prefs.getStringOr(ParamKeys.userId, null));
		assertEquals(SEEDED_PHONE, KMUserApp.prefs.getStringOr(ParamKeys.phoneNum, null));
		assertNotNull(KMUserApp.settingsHelper.getKeyCode(SEEDED_ID));
	}
}
