/*
 * Drives LoginActivity against the test server. openForm starts the form, reads the device id
 * through AppUtils and waits until the server has issued an image code for that id; tests then
 * type that code from the server. The form and deviceId fields are set only by openForm, and the
 * text helper reads form, so openForm has to run first in any test that uses them. The full
 * success path goes through ScreenDriver's login.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.util.AppUtils;

import org.junit.Test;

public class LoginTest extends ScreenDriver {

	private LoginActivity form;
	private String deviceId;

	private LoginActivity openForm() {
		form = start(LoginActivity.class);
		deviceId = AppUtils.getDeviceId(form);
		// The image code arrives asynchronously, and a null means it has not been issued yet.
		waitFor(() -> server.imageCode(deviceId) != null);
		return form;
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	@Test
	public void loginStoresTokenFetchesKeysAndOpensSendScreen() {
		Activity screen = login(SEEDED_PHONE);
		assertTrue(screen instanceof SKActivity);
		assertNotNull(KMUserApp.prefs.getStringOr(ParamKeys.accessToken, null));
		assertEquals(SEEDED_ID, KMUserApp.prefs.getStringOr(ParamKeys.userId, null));
		assertEquals(SEEDED_PHONE, KMUserApp.prefs.getStringOr(ParamKeys.phoneNum, null));
		// A key code for the user exists only after the post-login key fetch has finished.
		assertNotNull(KMUserApp.settingsHelper.getKeyCode(SEEDED_ID));
		// Push binding is started by a broadcast whose "method" extra is method_bind.
		assertTrue(shadowOf(screen.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "method_bind".equals(i.getStringExtra("method"))));
	}

	@Test
	public void tappingTheImageFetchesANewCode() {
		openForm();
		String first = server.imageCode(deviceId);
		click(form, R.id.iv_verifyCode);
		// The old code stays in place until a new one replaces it, so the wait compares against
		// first rather than checking for null.
		waitFor(() -> !first.equals(server.imageCode(deviceId)));
	}

	// Guards the form's checks: each refuses with its message and sends nothing.
	@Test
	public void inputChecksRefuseBeforeAnyRequest() {
		openForm();
		click(form, R.id.bt_get_captcha);
		assertEquals("请输入手机号码", toast());
		// Ten digits, one short of a full number, so the format check refuses it.
		type(form, R.id.et_phone, "1380013800");
		click(form, R.id.bt_get_captcha);
		assertEquals("手机号码格式不正确", toast());
		type(form, R.id.et_phone, SEEDED_PHONE);
		// Dropping the first character leaves three characters of the four-character code, which
		// triggers the length message.
		type(form, R.id.et_verifyCode, server.imageCode(deviceId).substring(1));
		click(form, R.id.bt_get_captcha);
		assertEquals("请输入4位图形验证码", toast());
		// The refusal comes before any countdown, so the button stays enabled.
		assertTrue(form.findViewById(R.id.bt_get_captcha).isEnabled());
		click(form, R.id.bt_login);
		assertEquals("请输入短信验证码", toast());
		// Eleven digits but with a leading 2, which is still refused as badly formatted.
		type(form, R.id.et_phone, "23800138000");
		type(form, R.id.et_captcha, "123456");
		click(form, R.id.bt_login);
		assertEquals("手机号码格式不正确", toast());
		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(false);
		type(form, R.id.et_phone, SEEDED_PHONE);
		click(form, R.id.bt_login);
		assertEquals("请同意并遵守用户协议", toast());
		// Gives any request time to arrive; no SMS code recorded for the phone shows that nothing
		// was sent.
		pass(1000);
		assertNull(server.lastSmsCode(SEEDED_PHONE));
		assertFalse(form.isFinishing());
	}

	// Guards the refused image code (field cleared, new image) and the 120 s countdown after "get code".
	@Test
	public void refusedImageCodeRefreshesThenCountdownRuns() {
		openForm();
		String code = server.imageCode(deviceId);
		type(form, R.id.et_phone, SEEDED_PHONE);
		// Picks a value sure to differ from the real code: if the code happens to be AAAA, BBBB is
		// typed.
		type(form, R.id.et_verifyCode, code.equals("AAAA") ? "BBBB" : "AAAA");
		click(form, R.id.bt_get_captcha);
		waitFor(() -> "图形验证码错误".equals(toast()));
		assertEquals("", text(R.id.et_verifyCode));
		// A refused code makes the form fetch a new image, so the test waits for the server to
		// issue one.
		waitFor(() -> server.imageCode(deviceId) != null);
		type(form, R.id.et_verifyCode, server.imageCode(deviceId));
		click(form, R.id.bt_get_captcha);
		Button button = form.findViewById(R.id.bt_get_captcha);
		assertFalse(button.isEnabled());
		waitFor(() -> "验证码发送成功".equals(toast()));
		assertNotNull(server.lastSmsCode(SEEDED_PHONE));
		// The countdown starts at 120. After 1000 ms it shows 119, after 118000 ms more it shows 1
		// (120 − 119), and one more second restores the label and enables the button.
		assertEquals("120", text(R.id.bt_get_captcha));
		pass(1000);
		assertEquals("119", text(R.id.bt_get_captcha));
		pass(118000);
		assertEquals("1", text(R.id.bt_get_captcha));
		assertFalse(button.isEnabled());
		pass(1000);
		assertEquals("获取验证码", text(R.id.bt_get_captcha));
		assertTrue(button.isEnabled());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		openForm();
		TextView link = form.findViewById(R.id.tv_user_agreement);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		WebAppActivity web = next(form, WebAppActivity.class);
		assertEquals("file:///android_asset/abc.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Opening the asset throws IOException if abc.html is absent from the assets, so the file
		// must ship with the app.
		web.getAssets().open("abc.html").close();
	}
}
