/*
 * Tests how the app handles tokens the server has expired. A refused card list request finishes
 * the screen, shows KmServer.TOKEN_EXPIRED, clears the stored token and opens the login form. A
 * key fetch refused at start also clears the token and leaves IS_KEY false.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.landavan.km.user.bean.ParamKeys;

import org.junit.Test;

import kmserver.KmServer;

public class TokenExpiryTest extends ScreenDriver {

	@Test
	public void expiredTokenClearsItAndOpensTheLoginForm() {
		Activity sk = login(SEEDED_PHONE);
		server.expireTokens();
		click(sk, R.id.bt_card);
		MyCardActivity cards = next(sk, MyCardActivity.class);
		waitFor(cards::isFinishing);
		assertEquals(KmServer.TOKEN_EXPIRED, toast());
		assertNull(KMUserApp.prefs.getStringOr(ParamKeys.accessToken, null));
		LoginActivity form = next(cards, LoginActivity.class);
		assertFalse(form.isFinishing());
		assertNotNull(form.findViewById(R.id.et_phone));
	}

	// Guards the key fetch refused for an expired token at start: the stored token is cleared.
	@Test
	public void keyFetchWithExpiredTokenClearsIt() {
		login(SEEDED_PHONE);
		server.expireTokens();
		// IS_KEY false forces the key fetch on the next start, which the server now refuses.
		KMUserApp.prefs.putBoolean("IS_KEY", false);
		next(start(LoginActivity.class), SKActivity.class);
		waitFor(() -> KMUserApp.prefs.getStringOr(ParamKeys.accessToken, null) == null);
		assertFalse(KMUserApp.prefs.getBoolean("IS_KEY", false));
	}
}
