/*
 * Tests the transaction records. pay makes a till transaction for the seeded user, with a type,
 * shop and amount. The first test opens one shop's records from the More screen reached through
 * PointsExchangeTest.card; the second opens all records from the main screen. Both check 30-row
 * paging and how each row is labelled.
 */
package com.landavan.km.user;

import static com.landavan.km.user.PointsExchangeTest.card;
import static com.landavan.km.user.PointsExchangeTest.open;
import static com.landavan.km.user.PointsExchangeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class RecordTest extends ScreenDriver {

	/**
	 * The data value is the user id followed by the key code fetched at login. Type 2 shows as a
	 * top-up row and type 1 as a spend row.
	 */
	private void pay(int type, String shop, String amount) {
		till("data", SEEDED_ID + KMUserApp.settingsHelper.getKeyCode(SEEDED_ID), "shop_id", shop, "amount", amount,
				"type", "" + type);
	}

	@Test // one shop's records: balance, 30 a page, a pushed transaction reloads the shown list
	public void shopRecordsPageBy30AndPushReloads() {
		Activity[] s = card(this, 1);
		// Sixteen top-ups of 1 at shop 1, each followed by a bonus row, fill more than one page.
		for (int i = 0; i < 16; i++)
			pay(2, "1", "1");
		RecordActivity rec = open(s[3], R.id.re_jyjl, RecordActivity.class);
		PullToRefreshListView list = rec.findViewById(R.id.pullToRefreshListView1);
		waitFor(() -> list.getCount() == 31);
		// 110 + 16 × (1 + 0.1 bonus) = 127.6.
		assertEquals("余额:127.6", text(rec, R.id.tv_amount));
		assertEquals("商家赠送0.1元", row(list, 0, R.id.tv_amount));
		assertEquals("充值1.0元", row(list, 1, R.id.tv_amount));
		failPullUp(rec, list, "pageNumber");
		assertTrue(list.pullUp());
		waitFor(() -> list.getCount() == 33);
		pay(1, "1", "2");
		push("{\"type\":\"record\",\"shop_id\":\"1\",\"is_chain\":0}");
		// The pushed record reloads the list, so its first row becomes the new spend of 2.0.
		waitFor(() -> row(list, 0, R.id.tv_amount).equals("消费2.0元"));
		// The reload shows only the first page again, so the count drops back to 31.
		assertEquals(31, list.getCount());
		// The spend earned 2 points: 50 + 2 = 52.
		assertEquals("获赠2积分,剩余52积分", row(list, 0, R.id.tv_point));
		// 127.6 − 2 = 125.6.
		assertEquals("余额:125.6", text(rec, R.id.tv_amount));
		assertTrue(list.pullUp());
		waitFor(() -> list.getCount() == 34);
		assertFalse(list.pullUp());
	}

	@Test // all records: every shop, 30 a page, labelled by type
	public void allRecordsPageBy30WithLabels() {
		Activity sk = login(SEEDED_PHONE);
		// Fifteen top-ups at shop 2 and then one spend at shop 1; newest first, the spend is row 0
		// and leaves 110 − 1 = 109.0.
		for (int i = 0; i < 15; i++)
			pay(2, "2", "1");
		pay(1, "1", "1");
		RecordAllActivity all = open(sk, R.id.iv_trans_record, RecordAllActivity.class);
		PullToRefreshListView list = all.findViewById(R.id.pullToRefreshListView1);
		waitFor(() -> list.getCount() == 31);
		assertEquals(View.GONE, all.findViewById(R.id.tv_amount).getVisibility());
		assertEquals("青禾咖啡(总店)", row(list, 0, R.id.tv_shop_name));
		assertEquals("消费1.0元", row(list, 0, R.id.tv_amount));
		assertEquals("余额:109.0", row(list, 0, R.id.tv_left_amount));
		assertEquals("麦香面包坊", row(list, 1, R.id.tv_shop_name));
		assertEquals("商家赠送0.05元", row(list, 1, R.id.tv_amount));
		assertEquals("充值1.0元", row(list, 2, R.id.tv_amount));
		// A top-up row shows empty points text.
		assertEquals("", row(list, 2, R.id.tv_point));
		failPullUp(all, list, "page");
		assertTrue(list.pullUp());
		waitFor(() -> list.getCount() == 32);
		assertFalse(list.pullUp());
	}
}
