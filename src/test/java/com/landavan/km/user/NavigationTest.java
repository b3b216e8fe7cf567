/*
 * Checks the main screen's navigation. The first test clicks each tile and matches the started
 * intent against the expected activity class. The second test runs SKActivity under its own
 * controller so that pause and resume make the unread badge refresh after pushes.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NavigationTest extends ScreenDriver {

	@Test
	public void eachTileOpensItsScreen() {
		Activity sk = login(SEEDED_PHONE);
		// Expands the tile area before any tile is clicked.
		click(sk, R.id.iv_arrow_down);
		// Alternating pairs of view id and expected activity class, walked two at a time below.
		Object[] tiles = { R.id.iv_my_card, MyCardActivity.class, R.id.iv_trans_record, RecordAllActivity.class,
				R.id.iv_my_info, MyInfoActivity.class, R.id.iv_set_pwd, TradePwdActivity.class,
				R.id.iv_feedback, FeedBackActivity.class, R.id.iv_about, AboutActivity.class,
				R.id.iv_use_help, HelpActivity.class, R.id.iv_shop_list, FindShopActivity.class,
				R.id.bt_card, MyCardActivity.class, R.id.bt_message, SysMsgActivity.class };
		// getNextStartedActivity consumes each intent, so every click is checked against its own
		// tile.
		for (int i = 0; i < tiles.length; i += 2) {
			click(sk, (Integer) tiles[i]);
			assertEquals(((Class<?>) tiles[i + 1]).getName(),
					shadowOf(sk).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// Guards the unread badge: hidden at 0, the pushed count, 99 at most, opening the messages.
	@Test
	public void unreadBadgeCountsPushedMessages() {
		login(SEEDED_PHONE);
		// Its own controller, so the activity can be paused and resumed.
		ActivityController<SKActivity> controller = Robolectric.buildActivity(SKActivity.class).setup();
		SKActivity sk = controller.get();
		View badge = sk.findViewById(R.id.lin_unread);
		TextView count = sk.findViewById(R.id.tv_msg_count);
		assertEquals(View.GONE, badge.getVisibility());
		push(3);
		// The badge is read again on resume, so the count shows only after pause and resume.
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", count.getText().toString());
		// 3 + 97 = 100 unread, shown capped at 99.
		push(97);
		controller.pause().resume();
		assertEquals("99", count.getText().toString());
		click(sk, R.id.lin_unread);
		assertEquals(SysMsgActivity.class.getName(), shadowOf(sk).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Pushes the given number of identical system messages.
	 */
	private static void push(int messages) {
		for (int i = 0; i < messages; i++)
			push("{\"type\":\"sysmsg\",\"shop_id\":\"1\",\"body\":\"m\",\"shop_name\":\"s\",\"time\":\"t\"}");
	}
}
