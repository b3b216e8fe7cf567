/*
 * Tests returning a shop card. BackCardActivity loads the balance, and confirm moves on to
 * ConfigActivity once the balance is shown. ConfigActivity plays a serial on its SKView, and the
 * return completes only when the till hears that serial, carried in the intent's ParamKeys.data
 * extra. The second test checks that OK is refused before the balance arrives. It then checks one
 * delayed retry through the Handler that PointsExchangeTest.retries returns, and that a retry
 * succeeds once the till has heard.
 */
package com.landavan.km.user;

import static com.landavan.km.user.PointsExchangeTest.await;
import static com.landavan.km.user.PointsExchangeTest.card;
import static com.landavan.km.user.PointsExchangeTest.open;
import static com.landavan.km.user.PointsExchangeTest.retries;
import static com.landavan.km.user.PointsExchangeTest.row;
import static com.landavan.km.user.PointsExchangeTest.vibrating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.ListView;

import com.landavan.km.user.bean.ParamKeys;

import org.junit.Test;

public class ReturnCardTest extends ScreenDriver {

	/**
	 * Waits for the balance 100.0 before pressing OK, because pressing earlier only gives the
	 * balance failure toast.
	 */
	private static ConfigActivity confirm(BackCardActivity back) {
		waitFor(() -> text(back, R.id.et_money).equals("100.0"));
		click(back, R.id.bt_ok);
		return await(back, ConfigActivity.class);
	}

	@Test // return: balance and losses shown, serial played, till completes, card list without the card
	public void returnCompletedAtTillOpensCardList() {
		Activity[] s = card(this, 1);
		BackCardActivity back = open(s[3], R.id.re_tk, BackCardActivity.class);
		ConfigActivity config = confirm(back);
		// The losses match the seeded card at shop 1: the 10 gift money and all 50 points.
		assertTrue(text(back, R.id.tv_hint).endsWith("(损失金额10.0,损失积分50)。"));
		assertTrue(back.isFinishing());
		click(config, R.id.skview);
		assertTrue(vibrating(config));
		AudioManager audio = (AudioManager) config.getSystemService(Context.AUDIO_SERVICE);
		// The volume is 55% of the maximum, truncated by the int cast. For example, a maximum of
		// 15 gives 8.25 and so 8.
		assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.55), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		till("sn", config.getIntent().getStringExtra(ParamKeys.data));
		click(config, R.id.skview);
		ListView cards = await(config, MyCardActivity.class).findViewById(R.id.listView1);
		// The card list reloads after the return, and row 0 then belongs to a different shop.
		waitFor(() -> cards.getCount() == 3);
		assertEquals("麦香面包坊", row(cards, 0, R.id.tv_shop_name));
		ListView list = open(s[0], R.id.iv_trans_record, RecordAllActivity.class).findViewById(R.id.pullToRefreshListView1);
		// The newest record comes first. It shows the refunded 100.0 and the 50 lost points
		// leaving 0.
		waitFor(() -> list.getCount() == 2);
		assertEquals("退卡100.0元", row(list, 0, R.id.tv_amount));
		assertEquals("损失50积分,剩余0积分", row(list, 0, R.id.tv_point));
	}

	@Test // no return before the balance; a failed confirmation is retried once after 2 s, then its message
	public void checksAndOneRetryOfTheConfirmation() throws Exception {
		Activity more = card(this, 1)[3];
		synchronized (server) {
			// The balance is not yet loaded when OK is pressed here, so the screen refuses with
			// the balance failure toast.
			click(open(more, R.id.re_tk, BackCardActivity.class), R.id.bt_ok);
			assertEquals("查询余额失败，请稍后再试！", toast());
		}
		ConfigActivity config = confirm(open(more, R.id.re_tk, BackCardActivity.class));
		// Handler that ConfigActivity posts its delayed retry on, with the screen as the callback
		// token.
		Handler h = retries(config);
		// The first click starts playing and the second stops it. The confirmation check follows,
		// and no till has heard yet, so it fails and a retry is posted.
		click(config, R.id.skview);
		click(config, R.id.skview);
		waitFor(() -> h.hasCallbacks(config));
		assertEquals("查询余额失败，请稍后再试！", toast());
		// Advancing 2 s runs the single retry. It fails too and shows "退卡未完成", and nothing further
		// is posted.
		pass(2000);
		waitFor(() -> "退卡未完成".equals(toast()));
		assertFalse(h.hasCallbacks(config));
		click(config, R.id.skview);
		click(config, R.id.skview);
		waitFor(() -> h.hasCallbacks(config));
		// This time the till hears the serial before the retry fires, so the retry after 2 s
		// succeeds and opens the card list.
		till("sn", config.getIntent().getStringExtra(ParamKeys.data));
		pass(2000);
		await(config, MyCardActivity.class);
	}
}
