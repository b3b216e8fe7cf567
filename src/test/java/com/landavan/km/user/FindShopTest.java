/*
 * Drives the shop-finder screen through the ScreenDriver helpers. A test logs in, may feed a
 * simulated network location through fix, and then opens the list with shops, which waits until
 * the activity's shops collection reaches an expected size. Assertions read row views through
 * MyCardTest's row and text, and read the private letterCounts map by reflection. The @After hook
 * releases the app's device manager after every test.
 */
package com.landavan.km.user;

import static com.landavan.km.user.MyCardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class FindShopTest extends ScreenDriver {

	/**
	 * Alias for the shop list's view id, passed to row and tap as the list argument.
	 */
	static final int F = R.id.loadDataView;

	@After
	public void dropFix() {
		KMUserApp.releaseDeviceManager();
	}

	/**
	 * Builds a network-provider Location and hands it to the Robolectric LocationManager shadow,
	 * then calls pass(0). It must run before shops so that the list is loaded with the fix already
	 * in place.
	 */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		pass(0);
	}

	/**
	 * Taps the shop-list tile, takes the FindShopActivity that was started and blocks until
	 * exactly n shops are loaded. waitFor checks for equality, so a count that passes n without
	 * stopping on it would never match.
	 */
	static FindShopActivity shops(Activity sk, int n) {
		click(sk, R.id.iv_shop_list);
		FindShopActivity f = next(sk, FindShopActivity.class);
		waitFor(() -> f.shops.size() == n);
		return f;
	}

	// Shops with address and unknown distance, search on each keystroke, pinyin letter groups, tap opens AddActivity
	@Test
	public void listsShopsSearchesByNameAndOpensAddCard() {
		// Data rows are addressed from position 1, which matches rows() in MyCardTest subtracting
		// one from the adapter count.
		FindShopActivity f = shops(login(SEEDED_PHONE), 4);
		View r = row(f, F, 2);
		assertEquals("麦香面包坊", text(r, R.id.tv_shop_name));
		assertEquals("深圳市南山区南海大道1001号", text(r, R.id.tv_shop_info));
		assertEquals("未知", text(r, R.id.tv_dis));
		// Four shops fall into four letter groups with one shop each, one of them '#'.
		assertEquals(Map.of('Q', 1, 'M', 1, 'Y', 1, '#', 1), ReflectionHelpers.getField(f, "letterCounts"));
		type(f, R.id.et_search, "咖啡");
		waitFor(() -> f.shops.size() == 1);
		assertEquals("青禾咖啡(总店)", text(row(f, F, 1), R.id.tv_shop_name));
		type(f, R.id.et_search, "面包");
		// Both searches leave one shop, so waiting on size == 1 would already pass; the wait is on
		// the row's name instead.
		waitFor(() -> text(row(f, F, 1), R.id.tv_shop_name).equals("麦香面包坊"));
		assertEquals(Map.of('M', 1), ReflectionHelpers.getField(f, "letterCounts"));
		tap(f, F, 1);
		assertEquals("麦香面包坊", text(next(f, AddActivity.class), R.id.tv_shop_name));
	}

	// nearest first, in metres below 1000 and in kilometres above
	@Test
	public void distancesInMetresAndKilometres() {
		Activity sk = login(SEEDED_PHONE);
		fix(22.5451, 114.0579);
		FindShopActivity f = shops(sk, 4);
		// Expected labels for the fix above, nearest first: the single distance under 1000 shows
		// in metres with two decimals and the rest show in kilometres.
		String[] d = { "222.39m", "6.21km", "13.43km", "17.99km" };
		for (int i = 0; i < 4; i++)
			assertEquals(d[i], text(row(f, F, i + 1), R.id.tv_dis));
	}

	// a full page allows pull-up, which appends; a short page allows pull-down only, which reloads
	@Test
	public void fullPageAppendsOnPullUpShortPagePullsDownOnly() throws Exception {
		// ids(21, ",") yields "1,2,...,21", so the server holds 21 shops and the first page stops
		// at 20.
		reseed(this, "shops", ids(21, ","));
		FindShopActivity f = shops(login(SEEDED_PHONE), 20);
		PullToRefreshListView l = f.findViewById(F);
		assertEquals(Mode.BOTH, l.getMode());
		// After this pull-up all 21 shops are loaded, the last page held only one shop, and the
		// mode falls back to PULL_FROM_START.
		assertTrue(l.pullUp());
		waitFor(() -> f.shops.size() == 21);
		assertEquals(Mode.PULL_FROM_START, l.getMode());
		assertFalse(l.pullUp());
		assertTrue(l.pullDown());
		waitFor(() -> f.shops.size() == 20);
		assertEquals(Mode.BOTH, l.getMode());
		assertTrue(l.pullUp());
		waitFor(() -> f.shops.size() == 21);
		// A search after paging replaces the appended list, leaving one match.
		type(f, R.id.et_search, "咖啡");
		waitFor(() -> f.shops.size() == 1);
	}
}
