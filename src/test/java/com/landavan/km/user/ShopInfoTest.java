/*
 * Tests the shop info screen opened from a card through MyCardTest.shop after login. The first
 * test checks the fields loaded from the server and the screens its buttons open. The second sets
 * a position with FindShopTest.fix and compares the distance for a card with server details
 * against one computed locally. The third checks that point and amount broadcasts lower the shown
 * values.
 */
package com.landavan.km.user;

import static com.landavan.km.user.MyCardTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopInfoTest extends ScreenDriver {

	/**
	 * Runs KMUserApp.releaseDeviceManager after every test, so the state used for the position fix
	 * is released before the next one.
	 */
	@After
	public void dropFix() {
		KMUserApp.releaseDeviceManager();
	}

	// A chain card asks the server for the shop's details; call, promotions, branches, more
	@Test
	public void chainCardShowsServerDetailsAndOpensItsScreens() {
		ShopInfoActivity s = shop(login(SEEDED_PHONE), 1);
		// The details arrive asynchronously, and the title is the last sign they were applied.
		waitFor(() -> text(s, R.id.tv_title).equals("青禾咖啡"));
		assertEquals("青禾咖啡(总店)", text(s, R.id.tv_shop_name));
		assertEquals("深圳市福田区福华路18号青禾大厦1楼", text(s, R.id.tv_address));
		assertEquals("余额：110.00元", text(s, R.id.tv_amount));
		assertEquals("积分：50分", text(s, R.id.tv_jifen));
		assertEquals("充100送10元", text(s, R.id.tv_promotion));
		assertEquals("075583330001", text(s, R.id.tv_shop_phone));
		// Without a position, the distance reads "未知".
		assertEquals("未知", text(s, R.id.tv_distance));
		assertEquals(View.VISIBLE, seen(s, R.id.rela_other));
		// The logo measures 64 with no tolerance.
		assertEquals(64, logo(s), 0);
		click(s, R.id.iv_call);
		calls(s, "075583330001");
		click(s, R.id.bt_more_promotion);
		assertEquals(1, opens(s, PromotionActivity.class).getIntExtra("type", -1));
		click(s, R.id.rela_other);
		opens(s, OtherShopActivity.class);
		click(s, R.id.iv_record);
		opens(s, MoreActivity.class);
	}

	// with a position: the server's distance in 米, a plain card's own in km without branches
	@Test
	public void distancesOfExtendedAndPlainCards() {
		Activity sk = login(SEEDED_PHONE);
		FindShopTest.fix(22.5451, 114.0579);
		ShopInfoActivity s = shop(sk, 1);
		// Shop 1's distance comes from the server's answer, in 米 with a " < " prefix.
		waitFor(() -> text(s, R.id.tv_distance).equals(" < 222.39米"));
		ShopInfoActivity t = shop(sk, 2);
		// Shop 2 has no server details, so its distance is computed locally in km with two
		// decimals, and the branches row is hidden.
		assertEquals("13.43km", text(t, R.id.tv_distance));
		assertEquals(View.GONE, seen(t, R.id.rela_other));
	}

	// point and amount broadcasts lower the shown points and balance
	@Test
	public void broadcastsUpdatePointsAndBalance() {
		ShopInfoActivity s = shop(login(SEEDED_PHONE), 1);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.landavan.km.client.action_update_point").putExtra("point", 20L));
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.landavan.km.client.action_update_amount").putExtra("amount", 30.0));
		// Zero time still runs the queued receivers on the main looper.
		pass(0);
		// The broadcast values are subtracted: 50 − 20 points is 30, also stored in
		// KMUserApp.shopInfo, and 110.00 − 30.0 is 80.00.
		assertEquals("积分：30分", text(s, R.id.tv_jifen));
		assertEquals(30, KMUserApp.shopInfo.getPoint());
		assertEquals("余额：80.00元", text(s, R.id.tv_amount));
	}
}
