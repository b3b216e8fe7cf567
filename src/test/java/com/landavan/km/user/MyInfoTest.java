/*
 * Runs the profile screen from load to save. The test opens MyInfoActivity from the main screen,
 * checks the loaded fields, switches to edit, changes the name and birthday through a date dialog
 * the test builds itself, is refused a bad email, saves, and then opens a new MyInfoActivity to
 * check that the values came back from the server.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class MyInfoTest extends ScreenDriver {

	// Profile loaded; edit, birthday picker (made as Android's showDialog would), bad email refused, save.
	@Test
	public void myInfoLoadsEditsAndSaves() {
		Activity sk = login(SEEDED_PHONE);
		click(sk, R.id.iv_my_info);
		Activity info = next(sk, MyInfoActivity.class);
		// The profile loads asynchronously, and a non-empty name marks its arrival.
		waitFor(() -> text(info, R.id.et_name).length() > 0);
		assertEquals("李明", text(info, R.id.et_name));
		assertEquals(SEEDED_PHONE, text(info, R.id.et_phone));
		assertEquals("liming@example.com", text(info, R.id.et_email));
		assertEquals("1990-1-5", text(info, R.id.tv_birthday));
		// Fields stay disabled until iv_sub switches to edit mode; the phone stays disabled even
		// then.
		assertFalse(info.findViewById(R.id.et_name).isEnabled());
		click(info, R.id.iv_sub);
		assertTrue(info.findViewById(R.id.et_name).isEnabled());
		assertFalse(info.findViewById(R.id.et_phone).isEnabled());
		type(info, R.id.et_name, "李华");
		Dialog dialog = ((MyInfoActivity) info).onCreateDialog(5, null);
		// Registered under id 5, so the activity's showDialog(5) shows this very instance and the
		// test can reach it.
		ReflectionHelpers.<Map<Integer, Dialog>>getField(shadowOf(info), "dialogForId").put(5, dialog);
		click(info, R.id.tv_birthday);
		assertTrue(dialog.isShowing());
		DatePicker picker = dialog.findViewById(R.id.datePicker1);
		assertEquals(1990, picker.getYear());
		// DatePicker months count from 0, so the January in "1990-1-5" reads as 0.
		assertEquals(0, picker.getMonth());
		assertEquals(5, picker.getDayOfMonth());
		// Month 11 is December, which shows as "1988-12-25".
		picker.updateDate(1988, 11, 25);
		dialog.findViewById(R.id.bt_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1988-12-25", text(info, R.id.tv_birthday));
		// An address without a dot in its domain is refused.
		type(info, R.id.et_email, "lihua@example");
		click(info, R.id.iv_sub);
		assertEquals("邮箱不正确", toast());
		type(info, R.id.et_email, "lihua@example.com");
		click(info, R.id.iv_sub);
		waitFor(() -> "信息更新成功".equals(toast()));
		assertFalse(info.findViewById(R.id.et_name).isEnabled());
		// A new instance reloads from the server, which proves the save was stored.
		Activity again = start(MyInfoActivity.class);
		waitFor(() -> text(again, R.id.et_name).equals("李华"));
		assertEquals("lihua@example.com", text(again, R.id.et_email));
		assertEquals("1988-12-25", text(again, R.id.tv_birthday));
	}
}
