/*
 * Tests the referrer screen (TJActivity), which records once which phone number referred the user
 * to a shop card. The first test gets its screens from PointsExchangeTest.card and opens the
 * referrer screen from s[3]. It types wrong and right numbers, checks that the card list picks up
 * the referrer, then reopens the screen through the shop info and more screens. The other two
 * tests set KMUserApp.shopInfo directly and start the screen alone. assertReadOnly checks the
 * read-only state that every test ends in.
 */
package com.landavan.km.user;

import static com.landavan.km.user.PointsExchangeTest.card;
import static com.landavan.km.user.PointsExchangeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.landavan.km.user.bean.ShopInfo;

import org.junit.Test;

public class ReferrerTest extends ScreenDriver {

	/**
	 * rewardShown is the visibility expected for tv_yjl: View.GONE for a plain referrer,
	 * View.VISIBLE when the card's referrer was rewarded.
	 */
	private static void assertReadOnly(TJActivity tj, int rewardShown) {
		assertEquals("13900139000", text(tj, R.id.et_tj));
		assertFalse(tj.findViewById(R.id.et_tj).isEnabled());
		assertEquals(View.GONE, tj.findViewById(R.id.bt_ok).getVisibility());
		assertEquals(View.GONE, tj.findViewById(R.id.iv_tx).getVisibility());
		assertEquals(rewardShown, tj.findViewById(R.id.tv_yjl).getVisibility());
	}

	@Test // the referrer's phone is checked, set once, then shown read-only
	public void referrerSetOnceThenReadOnly() {
		Activity[] s = card(this, 1);
		TJActivity tj = open(s[3], R.id.re_tj, TJActivity.class);
		assertTrue(tj.findViewById(R.id.et_tj).isEnabled());
		assertEquals(View.VISIBLE, tj.findViewById(R.id.bt_ok).getVisibility());
		// Pairs of typed phone and expected toast. The ten-digit number fails the format check,
		// and the seeded user's own phone is refused. The accepted number comes last because a
		// success disables the field.
		String[] tries = { "1390013900", "手机号码格式不正确", SEEDED_PHONE, "不能推荐自己", "13900139000", "设置成功" };
		for (int i = 0; i < tries.length; i += 2) {
			type(tj, R.id.et_tj, tries[i]);
			click(tj, R.id.bt_ok);
			String expected = tries[i + 1];
			// expected is copied into a per-iteration local so the lambda captures an effectively
			// final value.
			waitFor(() -> expected.equals(toast()));
		}
		assertFalse(tj.findViewById(R.id.et_tj).isEnabled());
		assertEquals(View.GONE, tj.findViewById(R.id.bt_ok).getVisibility());
		MyCardActivity cards = (MyCardActivity) s[1];
		// The card list refreshes asynchronously, so the test polls until card 0 carries the new
		// referrer.
		waitFor(() -> "13900139000".equals(cards.adapter.getCard(0).getReferrer()));
		((ListView) cards.findViewById(R.id.listView1)).performItemClick(null, 1, 0);
		ShopInfoActivity shop = next(cards, ShopInfoActivity.class);
		// The referrer screen is reached a second way, shop info then more, and must still be
		// read-only with no reward note.
		assertReadOnly(open(open(shop, R.id.iv_record, MoreActivity.class), R.id.re_tj, TJActivity.class), View.GONE);
	}

	@Test // restored after the process ended, without the shop: a valid phone is not sent
	public void withoutShopNothingSent() {
		// A null shop plays a process restored without its shop. The field staying enabled shows
		// the number was not set.
		KMUserApp.shopInfo = null;
		TJActivity tj = start(TJActivity.class);
		type(tj, R.id.et_tj, "13900139000");
		click(tj, R.id.bt_ok);
		assertTrue(tj.findViewById(R.id.et_tj).isEnabled());
	}

	@Test // a card whose referrer was rewarded shows the reward note
	public void rewardedReferrerShownReadOnly() {
		// The shop carries the referrer phone that assertReadOnly expects, and its later
		// constructor fields make the screen show the reward note.
		KMUserApp.shopInfo = new ShopInfo("1", "青禾咖啡(总店)", "", "", "", 100, 10, "", 1, "1", "", 1, 0, 0, "a", -1,
				"13900139000", 1, 1, 50);
		assertReadOnly(start(TJActivity.class), View.VISIBLE);
	}
}
