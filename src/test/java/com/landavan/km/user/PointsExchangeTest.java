/*
 * Tests the points exchange. card walks from login through the card list and shop info to the More
 * screen and returns those four activities for later assertions. open and await handle screens
 * that start after an asynchronous reply. serial reads the exchange serial without opening the
 * send screen, so a till call can complete many exchanges. retries exposes the send screen's
 * private handler to watch for a pending retry.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavan.km.user.bean.ParamKeys;

import java.lang.reflect.Field;

import org.junit.Test;

public class PointsExchangeTest extends ScreenDriver {

	/**
	 * Returns sk, cards, shop and More in that order; callers use s[2] for shop info and s[3] for
	 * More.
	 */
	static Activity[] card(ScreenDriver d, int row) {
		Activity sk = d.login(SEEDED_PHONE);
		MyCardActivity cards = open(sk, R.id.iv_my_card, MyCardActivity.class);
		ListView list = cards.findViewById(R.id.listView1);
		// Three seeded cards plus the extra adapter position, so a count above 3 means the cards
		// are loaded.
		waitFor(() -> list.getCount() > 3);
		list.performItemClick(null, row, 0);
		ShopInfoActivity shop = next(cards, ShopInfoActivity.class);
		return new Activity[] { sk, cards, shop, open(shop, R.id.iv_record, MoreActivity.class) };
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(from, id);
		return await(from, cls);
	}

	/**
	 * peekNextStartedActivity does not consume, so polling leaves the intent for next to take.
	 */
	static <T extends Activity> T await(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/**
	 * Takes the list itself and skips the adapter's first position, unlike MyCardTest.row, which
	 * takes an activity and a list id.
	 */
	static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos + 1, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Reads the private "handler" field by reflection; a pending retry appears as a callback
	 * posted with the activity as its token.
	 */
	static Handler retries(Activity a) throws Exception {
		Field f = a.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		return (Handler) f.get(a);
	}

	static boolean vibrating(Activity a) {
		return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * Consumes the started intent and returns its data extra, so no JFSKActivity is created and
	 * the serial can be completed straight at the till.
	 */
	private String serial(Activity jf, String points) {
		type(jf, R.id.et_jf, points);
		click(jf, R.id.bt_ok);
		waitFor(() -> shadowOf(jf).peekNextStartedActivity() != null);
		return shadowOf(jf).getNextStartedActivity().getStringExtra(ParamKeys.data);
	}

	@Test // exchange: serial played, completed at the till, points drop, result links the records
	public void exchangeCompletedAtTillShowsResultAndDropsPoints() {
		Activity[] s = card(this, 1);
		JFActivity jf = open(s[3], R.id.re_jf, JFActivity.class);
		assertEquals("剩余50积分", text(jf, R.id.tv_point));
		type(jf, R.id.et_jf, "20");
		click(jf, R.id.bt_ok);
		JFSKActivity send = await(jf, JFSKActivity.class);
		click(send, R.id.skview);
		assertTrue(vibrating(send));
		// The till completes the serial: 50 − 20 = 30 points left.
		assertTrue(till("sn", send.getIntent().getStringExtra(ParamKeys.data)).contains("\"LeftPoint\":30"));
		// Ten seconds pass so the send screen can learn of the completion and start the result
		// screen.
		pass(10000);
		JFResultActivity result = await(send, JFResultActivity.class);
		assertEquals("积分：30分", text(s[2], R.id.tv_jifen));
		assertEquals("积分：30分", text(jf, R.id.tv_point));
		assertTrue(text(result, R.id.tv_result).matches("您于\\d{4}年.+在青禾咖啡\\(总店\\)成功兑换20积分"));
		ListView list = open(result, R.id.re_record, JFRecordActivity.class).findViewById(R.id.pullToRefreshListView1);
		waitFor(() -> list.getCount() == 2);
		assertEquals("积分兑换20分", row(list, 0, R.id.tv_point));
		assertEquals("剩余积分:30分", row(list, 0, R.id.tv_left_point));
	}

	@Test // amount checks; a failed query is retried once after 2 s, then its message shows
	public void checksAndOneRetryOfTheQuery() throws Exception {
		JFActivity jf = open(card(this, 1)[3], R.id.re_jf, JFActivity.class);
		// "" and "0" are invalid amounts; "51" is one over the 50 points and "3000000000" is over
		// them too, so any entry longer than one character gets the not-enough message.
		for (String p : new String[] { "", "0", "51", "3000000000" }) {
			type(jf, R.id.et_jf, p);
			click(jf, R.id.bt_ok);
			assertEquals(p.length() > 1 ? "积分不足" : "积分数不正确", toast());
		}
		assertNull(shadowOf(jf).peekNextStartedActivity());
		type(jf, R.id.et_jf, "50");
		click(jf, R.id.bt_ok);
		JFSKActivity send = await(jf, JFSKActivity.class);
		Handler h = retries(send);
		click(send, R.id.skview);
		click(send, R.id.skview);
		// The failed query leaves a single retry queued on the handler.
		waitFor(() -> h.hasCallbacks(send));
		assertEquals("积分不足", toast());
		// After 2000 ms the retry runs and fails as well, its message shows, and nothing more is
		// queued.
		pass(2000);
		waitFor(() -> "交易未完成".equals(toast()));
		assertFalse(h.hasCallbacks(send));
		click(send, R.id.skview);
		click(send, R.id.skview);
		waitFor(() -> h.hasCallbacks(send));
		// Completing the exchange at the till before the retry fires lets the retry succeed.
		till("sn", send.getIntent().getStringExtra(ParamKeys.data));
		pass(2000);
		JFResultActivity result = await(send, JFResultActivity.class);
		assertTrue(text(result, R.id.tv_result).endsWith("成功兑换50积分"));
	}

	@Test // point records page by 30, from the exchange screen's link
	public void pointRecordsPageBy30() {
		JFActivity jf = open(card(this, 1)[3], R.id.re_jf, JFActivity.class);
		// 31 exchanges of one point each take the balance from 50 to 19. The first page holds 30,
		// newest first, plus the extra position for a count of 31, and the pull-up adds the
		// oldest, with 49 left.
		for (int i = 0; i < 31; i++)
			till("sn", serial(jf, "1"));
		PullToRefreshListView list = open(jf, R.id.iv_dhjl, JFRecordActivity.class)
				.findViewById(R.id.pullToRefreshListView1);
		waitFor(() -> list.getCount() == 31);
		assertEquals("剩余积分:19分", row(list, 0, R.id.tv_left_point));
		assertTrue(list.pullUp());
		waitFor(() -> list.getCount() == 32);
		assertEquals("剩余积分:49分", row(list, 30, R.id.tv_left_point));
		// The second page was short, so no further pull-up is allowed.
		assertFalse(list.pullUp());
	}
}
