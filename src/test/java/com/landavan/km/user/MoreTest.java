package com.landavan.km.user;

import static com.landavan.km.user.MyCardTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class MoreTest extends ScreenDriver {

	static MoreActivity more(Activity sk, int pos) {
		ShopInfoActivity s = shop(sk, pos);
		click(s, R.id.iv_record);
		return next(s, MoreActivity.class);
	}

	// A card with refund and reward shows every row, each opening its screen
	@Test
	public void rowsOpenExchangeRecordsTransferReferrerReturn() {
		MoreActivity m = more(login(SEEDED_PHONE), 1);
		int[] ids = { R.id.re_jf, R.id.re_jyjl, R.id.re_zz, R.id.re_tj, R.id.re_tk };
		Class<?>[] to = { JFActivity.class, RecordActivity.class, DonationActivity.class, TJActivity.class,
				BackCardActivity.class };
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, seen(m, ids[i]));
			click(m, ids[i]);
			Intent t = opens(m, to[i]);
			if (i == 1)
				assertEquals("1", t.getStringExtra("shop_id"));
		}
	}

	// restored after the process ended, without the shop: the rows that need it open nothing
	@Test
	public void rowsWithoutShopOpenNothing() {
		KMUserApp.shopInfo = null;
		MoreActivity m = start(MoreActivity.class);
		for (int id : new int[] { R.id.re_jf, R.id.re_jyjl, R.id.re_zz, R.id.re_tk }) {
			click(m, id);
			assertNull(started(m));
		}
	}

	// no refund hides the return row, no reward the referrer row
	@Test
	public void rowsFollowSupportRefundAndIsReward() throws Exception {
		reseed(this, "user.13800138000.cards", "2:0:0:0;3:0:0:0");
		Activity sk = login(SEEDED_PHONE);
		MoreActivity m = more(sk, 1);
		assertEquals(View.GONE, seen(m, R.id.re_tj));
		assertEquals(View.GONE, seen(m, R.id.v2));
		assertEquals(View.VISIBLE, seen(m, R.id.re_tk));
		m = more(sk, 2);
		assertEquals(View.GONE, seen(m, R.id.re_tk));
		assertEquals(View.GONE, seen(m, R.id.v1));
		assertEquals(View.VISIBLE, seen(m, R.id.re_tj));
	}
}
