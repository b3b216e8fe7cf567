/*
 * Card-list tests, plus static helpers that other screen tests import. row, rows, seen and tap
 * read list rows and visibility; started, drain, opens and calls consume the queue of started
 * intents; reseed restarts the test server on a changed copy of its data. cards and shop chain
 * login, then the card list, then shop info. The delete tests go through confirm, which
 * long-clicks a row and accepts the dialog.
 */
package com.landavan.km.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import kmserver.KmServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MyCardTest extends ScreenDriver {

	static final int L = R.id.listView1;

	/**
	 * Passes a null convertView, so the adapter builds a new view for the position.
	 */
	static View row(Activity a, int list, int pos) {
		ListView v = a.findViewById(list);
		return v.getAdapter().getView(pos, null, v);
	}

	/**
	 * Takes either an Activity or a View, because both offer findViewById but share no common
	 * type.
	 */
	static int seen(Object o, int id) {
		return (o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id)).getVisibility();
	}

	/**
	 * One less than the adapter count, so card rows are addressed from 1.
	 */
	static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount() - 1;
	}

	/**
	 * Clicks with a null view, passing pos as both the position and the id.
	 */
	static void tap(Activity a, int list, int pos) {
		((ListView) a.findViewById(list)).performItemClick(null, pos, pos);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call gives the next one and
	 * null when the queue is empty.
	 */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Empties the queue so that a later started() sees only intents caused after this point.
	 */
	static void drain(Activity a) {
		while (started(a) != null)
			;
	}

	/**
	 * Consumes the next started intent and asserts its target class; if nothing was started it
	 * throws on the null intent.
	 */
	static Intent opens(Activity a, Class<?> c) {
		Intent i = started(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static void calls(Activity a, String tel) {
		Intent i = started(a);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:" + tel, i.getDataString());
	}

	/**
	 * Waits until the image loader has set a RoundedDrawable, then reads the private mBitmapRect
	 * to get the drawn bitmap's width.
	 */
	static float logo(Activity a) {
		ImageView v = a.findViewById(R.id.iv_logo);
		waitFor(() -> v.getDrawable() instanceof RoundedDrawable);
		return ReflectionHelpers.<RectF>getField(v.getDrawable(), "mBitmapRect").width();
	}

	/**
	 * kv alternates key and value, and an odd length throws. The current data file is loaded, the
	 * pairs override it, and the result is written to a temp file. The server is stopped and
	 * started again on the same port while dataFile points at the temp file. dataFile is then
	 * restored, so a later start reads the original data again.
	 */
	static void reseed(ScreenDriver d, String... kv) throws Exception {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get(KmServer.dataFile))) {
			p.load(r);
		}
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		Path f = Files.createTempFile("seed", ".properties");
		try (Writer w = Files.newBufferedWriter(f)) {
			p.store(w, null);
		}
		int port = d.server.port();
		d.server.stop();
		String old = KmServer.dataFile;
		KmServer.dataFile = f.toString();
		d.server = KmServer.start(port);
		KmServer.dataFile = old;
	}

	/**
	 * The first character of each joins items, and the rest follows every number. ids(3, ",")
	 * gives "1,2,3"; ids(2, ";:0:0:0") gives "1:0:0:0;2:0:0:0".
	 */
	static String ids(int n, String each) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= n; i++)
			s.append(i > 1 ? each.charAt(0) : "").append(i).append(each.substring(1));
		return s.toString();
	}

	static MyCardActivity cards(Activity sk) {
		click(sk, R.id.iv_my_card);
		MyCardActivity m = next(sk, MyCardActivity.class);
		// The cards load asynchronously, and an empty adapter means they have not arrived yet.
		waitFor(() -> m.adapter.getCount() > 0);
		return m;
	}

	static ShopInfoActivity shop(Activity sk, int pos) {
		MyCardActivity m = cards(sk);
		tap(m, L, pos);
		return next(m, ShopInfoActivity.class);
	}

	// Balance, promotion, chain and frozen marks; a chain opens extended, a frozen card nothing
	@Test
	public void cardsShowBalanceMarksAndOpenShopInfo() {
		MyCardActivity m = cards(login(SEEDED_PHONE));
		// Three seeded cards; rows() leaves out the extra adapter position.
		assertEquals(3, rows(m, L));
		View r = row(m, L, 1);
		assertEquals("青禾咖啡(总店)", text(r, R.id.tv_shop_name));
		assertEquals("余额：110.00", text(r, R.id.tv_amount));
		assertEquals("充100送10元", text(r, R.id.tv_promotion));
		assertEquals(View.VISIBLE, seen(r, R.id.iv_chain));
		assertEquals(View.INVISIBLE, seen(r, R.id.iv_frzee));
		r = row(m, L, 2);
		assertEquals("余额：0.00", text(r, R.id.tv_amount));
		assertEquals("暂无优惠活动", text(r, R.id.tv_promotion));
		assertEquals(View.INVISIBLE, seen(r, R.id.iv_chain));
		assertEquals(View.VISIBLE, seen(row(m, L, 3), R.id.iv_frzee));
		tap(m, L, 1);
		assertEquals(1, opens(m, ShopInfoActivity.class).getIntExtra("type", -1));
		tap(m, L, 2);
		assertEquals(0, opens(m, ShopInfoActivity.class).getIntExtra("type", -1));
		// Clears the intents left by the earlier taps so that the null check below covers only the
		// frozen card.
		drain(m);
		tap(m, L, 3);
		assertNull(started(m));
	}

	// a full page allows pull-up, which appends; a short page allows pull-down only, which reloads
	@Test
	public void fullPageAppendsOnPullUpShortPagePullsDownOnly() throws Exception {
		// 21 shops and 21 cards with only zeros after the shop id, one card more than a page.
		reseed(this, "shops", ids(21, ","), "user.13800138000.cards", ids(21, ";:0:0:0"));
		MyCardActivity m = cards(login(SEEDED_PHONE));
		PullToRefreshListView l = m.findViewById(L);
		assertEquals(20, rows(m, L));
		assertEquals(Mode.BOTH, l.getMode());
		assertTrue(l.pullUp());
		waitFor(() -> rows(m, L) == 21);
		assertEquals(Mode.PULL_FROM_START, l.getMode());
		assertFalse(l.pullUp());
		assertTrue(l.pullDown());
		waitFor(() -> rows(m, L) == 20);
		assertEquals(Mode.BOTH, l.getMode());
		assertTrue(l.pullUp());
		waitFor(() -> rows(m, L) == 21);
		// Deletes the 21st card after the plain question; the reload brings back a 20-row page.
		assertEquals("确定删除该会员卡吗？", confirm(m, 21));
		waitFor(() -> rows(m, L) == 20);
	}

	// the delete question showing when the screen is recreated (a rotation) is shown again
	@Test
	public void deleteQuestionShownAgainAfterRecreation() {
		login(SEEDED_PHONE);
		// Builds its own controller so that the test can call recreate on it.
		ActivityController<MyCardActivity> c = Robolectric.buildActivity(MyCardActivity.class).setup();
		waitFor(() -> c.get().adapter.getCount() > 0);
		ListView l = c.get().findViewById(L);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 2, 2);
		pass(0);
		c.recreate();
		pass(0);
		// The dialog is found by the "DELETE" tag on the recreated activity's fragment manager.
		DialogFragment f = (DialogFragment) c.get().getFragmentManager().findFragmentByTag("DELETE");
		assertTrue(f.getDialog().isShowing());
	}

	/**
	 * Long-clicks the row, presses the positive button of the most recent alert and returns that
	 * alert's title. The title shows which case applied: refused, points warning or plain
	 * question.
	 */
	static String confirm(MyCardActivity m, int pos) {
		ListView l = m.findViewById(L);
		assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos));
		pass(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pass(0);
		return shadowOf(d).getTitle().toString();
	}

	// a card with money is not deleted; one with points warns of them; deleting reloads the list
	@Test
	public void deleteWarnsOfPointsAndRefusesWhileMoneyRemains() throws Exception {
		// Card 1 has non-zero fields; card 2 has zeros except 30 in the last field, the number the
		// points warning quotes.
		reseed(this, "user.13800138000.cards", "1:100:10:50;2:0:0:30;4:0:0:0");
		MyCardActivity m = cards(login(SEEDED_PHONE));
		assertEquals("该会员卡内还有余额，不能删除", confirm(m, 1));
		assertEquals("会员卡中有30积分，删除后积分将清零，确认删除？", confirm(m, 2));
		// Confirming the points warning deletes the card, leaving two rows.
		waitFor(() -> rows(m, L) == 2);
		assertEquals("确定删除该会员卡吗？", confirm(m, 2));
		waitFor(() -> rows(m, L) == 1);
		assertEquals("青禾咖啡(总店)", text(row(m, L, 1), R.id.tv_shop_name));
	}
}
