/*
 * Tests the feedback screen opened from the screen shown after login. A valid submit sends the
 * opinion, email, shown device info and version to the test server. It also thanks the user and
 * closes the screen. A blank opinion or a malformed email is refused with a message and nothing is
 * sent.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.landavan.jni.NativeAction;

import org.junit.Test;

import java.util.Map;

public class FeedbackTest extends ScreenDriver {

	Activity feedback() {
		Activity sk = login(SEEDED_PHONE);
		click(sk, R.id.iv_feedback);
		return next(sk, FeedBackActivity.class);
	}

	Map<String, String> send(Activity screen) {
		click(screen, R.id.bt_submit);
		waitFor(screen::isFinishing);
		assertEquals("您的意见已提交，谢谢！", toast());
		// Exactly one submission is recorded per send.
		assertEquals(1, server.feedback().size());
		return server.feedback().get(0);
	}

	// The opinion and email arrive at the server with the device info the screen shows.
	@Test
	public void feedbackArrivesWithDeviceInfo() {
		Activity screen = feedback();
		String info = ((TextView) screen.findViewById(R.id.tv_device_info)).getText().toString();
		// The shown info ends with the app version joined to the native core version; the same
		// text is sent as SystemInfo.
		assertTrue(info, info.endsWith("客户端版本:1.0-" + NativeAction.CoreVersion()));
		type(screen, R.id.et_opinion, "希望增加夜间模式");
		type(screen, R.id.et_email, "li@example.com");
		Map<String, String> sent = send(screen);
		assertEquals("希望增加夜间模式", sent.get("Content"));
		assertEquals("li@example.com", sent.get("email"));
		assertEquals(info, sent.get("SystemInfo"));
		assertEquals("1.0", sent.get("Version"));
	}

	// The opinion is required (blank refused), a bad email is refused, an empty one is accepted.
	@Test
	public void opinionRequiredAndEmailOptionalButChecked() {
		Activity screen = feedback();
		// Spaces alone count as no opinion.
		type(screen, R.id.et_opinion, "   ");
		click(screen, R.id.bt_submit);
		assertEquals("给点意见吧！", toast());
		type(screen, R.id.et_opinion, "好用");
		type(screen, R.id.et_email, "li@");
		click(screen, R.id.bt_submit);
		assertEquals("邮箱格式不正确！", toast());
		// Neither refusal reached the server.
		assertEquals(0, server.feedback().size());
		type(screen, R.id.et_email, "");
		// An empty email passes the check and is sent as an empty value.
		assertEquals("", send(screen).get("email"));
	}
}
