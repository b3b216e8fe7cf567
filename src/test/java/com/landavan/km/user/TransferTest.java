/*
 * Tests transfers of balance to another phone on DonationActivity, opened from the card's more
 * screen. One test completes a transfer and follows it to the shop screen and the records. The
 * other checks the amount field's filtering, each refusal toast, and the contact picker. The
 * Contacts provider stands in for the phone's contacts and answers the picked data URI.
 */
package com.landavan.km.user;

import static com.landavan.km.user.PointsExchangeTest.card;
import static com.landavan.km.user.PointsExchangeTest.open;
import static com.landavan.km.user.PointsExchangeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransferTest extends ScreenDriver {

	/**
	 * Registered under the contacts authority before the pick result is delivered. Every query,
	 * whatever its URI, returns one row whose data1 column holds a formatted number. The write
	 * methods change nothing.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			c.addRow(new Object[] { "+86 139-0013-9000" });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The balance must be loaded before any check against it can run.
	 */
	private DonationActivity donation(Activity more) {
		DonationActivity d = open(more, R.id.re_zz, DonationActivity.class);
		waitFor(() -> text(d, R.id.et_money).equals("100.0"));
		return d;
	}

	@Test // transfer: the balance moves on the server, the shop screen's balance drops, the screen closes
	public void transferBroadcastsAmountAndCloses() {
		Activity[] s = card(this, 1);
		DonationActivity d = donation(s[3]);
		type(d, R.id.et_give_money, "12.5");
		type(d, R.id.et_phone, "13900139000");
		click(d, R.id.bt_ok);
		waitFor(d::isFinishing);
		assertEquals("赠送成功，赠送金额为:12.5元", toast());
		// The shop screen's balance drops by the amount sent: 110.00 − 12.5 gives 97.50.
		assertEquals("余额：97.50元", text(s[2], R.id.tv_amount));
		ListView list = open(s[0], R.id.iv_trans_record, RecordAllActivity.class).findViewById(R.id.pullToRefreshListView1);
		waitFor(() -> list.getCount() == 2);
		assertEquals("转赠12.5元", row(list, 0, R.id.tv_amount));
		// The newest record shows the transfer and the balance left after it.
		assertEquals("余额:97.5", row(list, 0, R.id.tv_left_amount));
	}

	@Test // amount kept to two decimals without leading zeros; checks refuse; the picker fills the phone
	public void amountWatcherChecksAndContactPicker() {
		DonationActivity d = donation(card(this, 1)[3]);
		// Pairs of typed and kept text: a third decimal is cut off, a bare "." becomes "0.", "05"
		// is kept as "0", and "0.5" is unchanged.
		String[] typed = { "12.345", "12.34", ".", "0.", "05", "0", "0.5", "0.5" };
		for (int i = 0; i < typed.length; i += 2) {
			type(d, R.id.et_give_money, typed[i]);
			assertEquals(typed[i + 1], text(d, R.id.et_give_money));
		}
		// Triples of amount, phone and expected toast. The cases are more than the 100.0 balance,
		// no amount, zero, a ten-digit phone, the user's own phone, and an unregistered phone. The
		// screen stays open for each.
		String[] checks = { "100.01", "13900139000", "余额不足", "", "13900139000", "请输入金额", "0", "13900139000",
				"金额必须大于0", "1", "1390013900", "手机号码格式不正确", "1", "13800138000", "不能转赠给自己", "1",
				"13700137000", "该手机号未注册" };
		for (int i = 0; i < checks.length; i += 3) {
			type(d, R.id.et_give_money, checks[i]);
			type(d, R.id.et_phone, checks[i + 1]);
			click(d, R.id.bt_ok);
			String expected = checks[i + 2];
			waitFor(() -> expected.equals(toast()));
			assertFalse(d.isFinishing());
		}
		click(d, R.id.iv_tx);
		// The picker is started for a result with ACTION_PICK.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		// The picked "+86 139-0013-9000" is reduced to its eleven digits, without the country code
		// or separators.
		assertEquals("13900139000", text(d, R.id.et_phone));
	}
}
