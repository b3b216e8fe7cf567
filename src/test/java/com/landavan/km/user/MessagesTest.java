/*
 * Checks the system-message list. The row and rows helpers skip the adapter's first position. The
 * test makes ten till transactions and one push, opens SysMsgActivity, pages up and down, and
 * checks that a push arriving while the screen is open goes on top.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class MessagesTest extends ScreenDriver {

	static String row(Activity screen, int row, int id) {
		ListView list = screen.findViewById(R.id.landavanListView1);
		// The row + 1 offset skips the adapter's first position, so row 0 is the first message.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
	}

	static int rows(Activity screen) {
		// One less than the adapter count, for the same skipped position.
		return ((ListView) screen.findViewById(R.id.landavanListView1)).getAdapter().getCount() - 1;
	}

	// Pages of 10 newest first, unread count reset, a pushed message on top; row date formats.
	@Test
	public void messagesPageByTenAndShowPushedOnTop() {
		Activity sk = login(SEEDED_PHONE);
		// Ten transactions at shop 4 with amounts 1 to 10; newest first, the amount-10 one becomes
		// row 0.
		for (int i = 1; i <= 10; i++)
			till("data", SEEDED_ID + KMUserApp.settingsHelper.getKeyCode(SEEDED_ID), "shop_id", "4",
					"amount", "" + i, "type", "2");
		// A push with an empty time still raises UNREAD to 1.
		push("{\"type\":\"sysmsg\",\"shop_id\":\"4\",\"body\":\"x\",\"shop_name\":\"y\",\"time\":\"\"}");
		assertEquals(1, KMUserApp.prefs.getInt("UNREAD", 0));
		click(sk, R.id.bt_message);
		Activity msgs = next(sk, SysMsgActivity.class);
		assertEquals(0, KMUserApp.prefs.getInt("UNREAD", 1));
		waitFor(() -> rows(msgs) == 10);
		assertEquals("您在7天便利店充值10.00元", row(msgs, 0, R.id.tv_msg));
		assertEquals("7天便利店", row(msgs, 0, R.id.tv_shop_name));
		assertTrue(row(msgs, 0, R.id.tv_day).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(row(msgs, 0, R.id.tv_time).matches("\\d\\d:\\d\\d"));
		PullToRefreshListView list = msgs.findViewById(R.id.landavanListView1);
		failPullUp(msgs, list, "pageIndex");
		assertTrue(list.pullUp());
		waitFor(() -> rows(msgs) == 11);
		// The eleventh row is a message that was already on the server, so the second page holds
		// one row and a further pull-up is refused.
		assertEquals("欢迎使用会员卡，祝您购物愉快！", row(msgs, 10, R.id.tv_msg));
		assertFalse(list.pullUp());
		push("{\"type\":\"sysmsg\",\"shop_id\":\"1\",\"body\":\"新品上市\",\"shop_name\":\"青禾咖啡\","
				+ "\"time\":\"2024-05-06 07:08:09\"}");
		// No waitFor here: a push to the open screen inserts its row at once, taking the count
		// from 11 to 12.
		assertEquals(12, rows(msgs));
		assertEquals("新品上市", row(msgs, 0, R.id.tv_msg));
		assertEquals("青禾咖啡", row(msgs, 0, R.id.tv_shop_name));
		assertEquals("2024-05-06", row(msgs, 0, R.id.tv_day));
		assertEquals("07:08", row(msgs, 0, R.id.tv_time));
		// Pull-down reloads only the first page, which holds 10 rows.
		assertTrue(list.pullDown());
		waitFor(() -> rows(msgs) == 10);
	}
}
