/*
 * One walk through a seeded shop. Its promotions are listed, and its branches list with calls and
 * a map. The branch data is replaced first, with two entries split by ";" and fields split by "|".
 */
package com.landavan.km.user;

import static com.landavan.km.user.MyCardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class BranchesTest extends ScreenDriver {

	// The shop's promotions; its branches with call (none: message) and map; the map geocodes the address and marks it
	@Test
	public void promotionsBranchesCallAndMap() throws Exception {
		// The first branch's name, address and phone are those asserted below; the second has an
		// empty phone field, which leads to the no-number message.
		reseed(this, "shop.1.branches", "101|青禾咖啡(科技园店)|深圳市南山区科技园南路8号|075583330002|22.54|113.95;102|东门店|东门||22.5|114");
		ShopInfoActivity s = shop(login(SEEDED_PHONE), 1);
		click(s, R.id.bt_more_promotion);
		PromotionActivity p = next(s, PromotionActivity.class);
		// Short names for the two list ids.
		int P = R.id.pullToRefreshListView1, O = R.id.listView2;
		waitFor(() -> rows(p, P) == 2);
		assertEquals("充100送10元", text(row(p, P, 1), R.id.tv_promo_name));
		// The end time is shown as a full date and time.
		assertEquals("2030-12-31 23:59:59", text(row(p, P, 1), R.id.tv_time));
		click(s, R.id.rela_other);
		OtherShopActivity o = next(s, OtherShopActivity.class);
		waitFor(() -> rows(o, O) == 2);
		View r = row(o, O, 1);
		assertEquals("青禾咖啡(科技园店)", text(r, R.id.tv_shop_name));
		String at = "深圳市南山区科技园南路8号";
		assertEquals(at, text(r, R.id.tv_address));
		r.findViewById(R.id.iv_call).performClick();
		calls(o, "075583330002");
		drain(o);
		row(o, O, 2).findViewById(R.id.iv_call).performClick();
		assertEquals("无该商铺电话号码！", toast());
		assertNull(started(o));
		r.findViewById(R.id.iv_location).performClick();
		MapActivity m = next(o, MapActivity.class);
		pass(0);
		AMap map = ((MapView) m.findViewById(R.id.map)).getMap();
		// No marker exists before the address is looked up.
		assertTrue(map.getMapScreenMarkers().isEmpty());
		Address a = new Address(Locale.CHINA);
		a.setLatitude(22.5405);
		a.setLongitude(113.953);
		// Reaches the private geocoder inside the screen's geocode search by reflection, so its
		// Robolectric shadow can be given a result.
		Geocoder g = ReflectionHelpers.getField(ReflectionHelpers.getField(m, "geocodeSearch"), "geocoder");
		// The shadow answers a lookup with this one address.
		shadowOf(g).setFromLocation(List.of(a));
		// Looks up the branch's address directly, as its location button passed it.
		m.geocodeAddress(at);
		pass(0);
		Marker k = map.getMapScreenMarkers().get(0);
		assertEquals(at, k.getTitle());
		assertEquals(113.953, k.getPosition().longitude, 0);
		assertTrue(k.isInfoWindowShown());
		// The marker bears the address as its title and the stubbed longitude, with its info
		// window open and the camera at zoom 18.
		assertEquals(18, map.getCameraPosition().zoom, 0);
	}
}
