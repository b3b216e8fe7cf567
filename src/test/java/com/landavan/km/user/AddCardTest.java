/*
 * Screen tests of the shop details screen opened from the shop list. Adding a card for a shop
 * closes the screen, and the cards list gains that shop as a new row. A chain shop shows its mark,
 * promotion and logo, calls its number, opens its promotions and branches, and refuses a card
 * already held. A shop without a number shows a message on call.
 */
package com.landavan.km.user;

import static com.landavan.km.user.FindShopTest.*;
import static com.landavan.km.user.MyCardTest.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

public class AddCardTest extends ScreenDriver {

	// A shop's details with the fallback logo; adding its card reloads my cards and opens them
	@Test
	public void addsCardAndReloadsMyCards() {
		MyCardActivity m = cards(login("13900139000"));
		// The starting count, so the add below can be seen as one more row.
		assertEquals(1, rows(m, L));
		click(m, R.id.iv_find);
		FindShopActivity f = next(m, FindShopActivity.class);
		// The list loads after the screen opens, so the test waits for all four shops.
		waitFor(() -> f.shops.size() == 4);
		tap(f, F, 2);
		AddActivity a = next(f, AddActivity.class);
		assertEquals("麦香面包坊", text(a, R.id.tv_title));
		assertEquals("深圳市南山区南海大道1001号", text(a, R.id.tv_address));
		assertEquals("075586660001", text(a, R.id.tv_shop_phone));
		assertEquals("暂无优惠活动", text(a, R.id.tv_promotion));
		assertEquals(View.GONE, seen(a, R.id.iv_chain));
		// The shop without its own logo expects 48, the chain shop below 64.
		assertEquals(48, logo(a), 0);
		click(a, R.id.bt_add_card);
		waitFor(a::isFinishing);
		// The new card is listed as the second row once the list reloads.
		waitFor(() -> rows(m, L) == 2);
		assertEquals("麦香面包坊", text(row(m, L, 2), R.id.tv_shop_name));
		opens(a, MyCardActivity.class);
	}

	// a chain shop: mark, promotion, logo, call, more promotions, branches; a held card is refused; no phone: message
	@Test
	public void chainShopCallsPromotionsBranchesAndRefusals() {
		FindShopActivity f = shops(login(SEEDED_PHONE), 4);
		tap(f, F, 1);
		AddActivity a = next(f, AddActivity.class);
		assertEquals(View.VISIBLE, seen(a, R.id.iv_chain));
		assertEquals("充100送10元", text(a, R.id.tv_promotion));
		assertEquals(64, logo(a), 0);
		click(a, R.id.iv_call);
		calls(a, "075583330001");
		click(a, R.id.bt_more_promotion);
		// The promotions screen is opened with the extra "type" set to 1.
		assertEquals(1, opens(a, PromotionActivity.class).getIntExtra("type", -1));
		click(a, R.id.rela_other);
		opens(a, OtherShopActivity.class);
		click(a, R.id.bt_add_card);
		waitFor(() -> "您已拥有该商户的会员卡".equals(toast()));
		// The refusal shows a message and leaves the screen open.
		assertFalse(a.isFinishing());
		tap(f, F, 3);
		AddActivity b = next(f, AddActivity.class);
		drain(b);
		click(b, R.id.iv_call);
		assertEquals("无该商铺电话号码！", toast());
		// No intent is started when the number is missing.
		assertNull(started(b));
	}
}
