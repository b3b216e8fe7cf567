/*
 * Tests the sending screen (SKActivity) reached by login, where SKView plays a key as sound.
 * System.out is redirected into log for each test so the server's printed "keycode=" lines show
 * when a key upload reached it. The tests then have the till hear the user id plus that key and
 * check the query screen's text. Other tests cover key fetching, the headset refusal, the volume
 * keys and stopping by scrolling. The sk field is set by each test's login before any helper reads
 * it.
 */
package com.landavan.km.user;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.view.SKView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SendBySoundTest extends ScreenDriver {

	/**
	 * Original stream, put back after each test so later tests print normally.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private SKActivity sk;

	@Before
	public void hearServerLog() {
		// Autoflush makes each server println visible in log at once, which the waitFor checks on
		// log rely on.
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/**
	 * Sending is any state where the SKView is not stopped.
	 */
	private boolean sending() {
		return !((SKView) sk.findViewById(R.id.skview)).getStop();
	}

	private int volume() {
		return sk.audioManager.getStreamVolume(STREAM_MUSIC);
	}

	private int queryVisibility() {
		return sk.findViewById(R.id.bt_query_result).getVisibility();
	}

	/**
	 * Start, stop, then query. It returns the intent for the query screen, which carries the key
	 * just sent under "key".
	 */
	private Intent sendAndQuery() {
		click(sk, R.id.skview);
		click(sk, R.id.skview);
		click(sk, R.id.bt_query_result);
		return shadowOf(sk).getNextStartedActivity();
	}

	private static String result(QueryResultActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_result)).getText().toString();
	}

	@Test
	public void sendPlaysAKeyUploadsItAndQueryShowsTheTopUp() {
		sk = (SKActivity) login(SEEDED_PHONE);
		click(sk, R.id.skview);
		assertTrue(sending());
		// The first send uses 55% of the maximum volume (8 here), since no volume was saved. The
		// query button stays hidden while playing.
		assertEquals(8, volume());
		assertEquals(View.INVISIBLE, queryVisibility());
		// 10 s on the looper clock ends the playback. The volume drops to 0 and the query button
		// appears.
		pass(10000);
		assertFalse(sending());
		assertEquals(0, volume());
		assertEquals(View.VISIBLE, queryVisibility());
		click(sk, R.id.bt_query_result);
		Intent intent = shadowOf(sk).getNextStartedActivity();
		String key = intent.getStringExtra("key");
		// The till hears user id plus key at shop 1, 50 with type "2". The query shows this as a
		// top-up of 50.00 with 5.00 given.
		assertTrue(till("data", SEEDED_ID + key, "shop_id", "1", "amount", "50", "type", "2").contains("\"status\":1"));
		// The query is only started after the server logged the key upload, so the key is known to
		// it.
		waitFor(() -> log.toString().contains("keycode=" + key));
		QueryResultActivity screen = start(QueryResultActivity.class, intent);
		waitFor(() -> result(screen).endsWith("在青禾咖啡(总店)成功充值50.00元，获赠5.00元"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_chain).getVisibility());
		click(screen, R.id.re_record);
		Intent records = shadowOf(screen).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("1", records.getStringExtra(ParamKeys.shopId));
	}

	// Guards the key hand-out (each send its own key), the purchase text and a query the till never answered.
	@Test
	public void eachSendTakesItsOwnKeyAndQueryShowsThePurchase() {
		sk = (SKActivity) login(SEEDED_PHONE);
		Intent first = sendAndQuery();
		String spent = first.getStringExtra("key");
		waitFor(() -> log.toString().contains("keycode=" + spent));
		// The till refuses the first key as unrecognised, so no transaction exists for it and its
		// later query fails.
		assertTrue(till("data", SEEDED_ID + spent, "shop_id", "1", "amount", "50", "type", "1").contains("无法识别的数据"));
		Intent second = sendAndQuery();
		String key = second.getStringExtra("key");
		// A second send must take a fresh key, never reuse the first.
		assertNotEquals(first.getStringExtra("key"), key);
		till("data", SEEDED_ID + key, "shop_id", "1", "amount", "50", "type", "1");
		QueryResultActivity bought = start(QueryResultActivity.class, second);
		// Type "1" shows as a purchase: 50.00 spent earns 50 points.
		waitFor(() -> result(bought).endsWith("成功消费50.00元,获赠50积分"));
		QueryResultActivity none = start(QueryResultActivity.class, first);
		waitFor(() -> result(none).equals("查询失败"));
		// A query the server has no result for shows "查询失败" and the toast "暂无交易结果".
		assertEquals("暂无交易结果", toast());
	}

	// Guards the key fetch when no key is left and when the keys run low.
	@Test
	public void noKeyFetchesKeysAndLowKeysFetchMore() {
		sk = (SKActivity) login(SEEDED_PHONE);
		// An empty key store makes the click refuse to send and start a key fetch. The test waits
		// until needsNewKey is false.
		KMUserApp.settingsHelper.update(SEEDED_ID, "");
		click(sk, R.id.skview);
		assertFalse(sending());
		assertEquals("正在更新数据，请稍等...", toast());
		waitFor(() -> !KMUserApp.settingsHelper.needsNewKey(SEEDED_ID));
		// A short key store still lets a send start, yet counts as running low, so another fetch
		// follows.
		KMUserApp.settingsHelper.update(SEEDED_ID, "123456");
		click(sk, R.id.skview);
		assertTrue(sending());
		waitFor(() -> !KMUserApp.settingsHelper.needsNewKey(SEEDED_ID));
	}

	@Test
	public void headsetPluggedShowsDialogAndSendsNothing() {
		sk = (SKActivity) login(SEEDED_PHONE);
		// With a wired headset reported on, the click shows the dialog and neither plays nor
		// raises the volume.
		sk.audioManager.setWiredHeadsetOn(true);
		click(sk, R.id.skview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("检测到当前连着耳机或蓝牙，请关闭后再试！", shadowOf(dialog).getMessage().toString());
		assertFalse(sending());
		assertEquals(0, volume());
	}

	// Guards the volume keys' steps within 0..max, the saved volume used above 3, and 55% of the maximum otherwise.
	@Test
	public void volumeKeysStepAndSaveTheSendVolume() {
		sk = (SKActivity) login(SEEDED_PHONE);
		// Five volume-up steps from 0 give 5, which is saved, and the next send plays at the saved
		// 5.
		press(KeyEvent.KEYCODE_VOLUME_UP, 5);
		assertEquals(5, volume());
		assertEquals(5, KMUserApp.prefs.getInt(ParamKeys.volume, 0));
		click(sk, R.id.skview);
		assertEquals(5, volume());
		click(sk, R.id.skview);
		// Stopping reset the volume to 0, so one step down stays at 0, and the saved 5 is kept.
		press(KeyEvent.KEYCODE_VOLUME_DOWN, 1);
		assertEquals(0, volume());
		assertEquals(5, KMUserApp.prefs.getInt(ParamKeys.volume, 0));
		// Three steps up save 3. Since 3 is not above 3, the send falls back to 55% of the
		// maximum, giving 8.
		press(KeyEvent.KEYCODE_VOLUME_UP, 3);
		assertEquals(3, KMUserApp.prefs.getInt(ParamKeys.volume, 0));
		click(sk, R.id.skview);
		assertEquals(8, volume());
	}

	private void press(int key, int times) {
		for (int i = 0; i < times; i++)
			assertTrue(sk.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
	}

	@Test
	public void scrollingToPageTwoWhileSendingStopsIt() {
		sk = (SKActivity) login(SEEDED_PHONE);
		// Scrolling down and back up without sending leaves the query button hidden.
		click(sk, R.id.iv_arrow_down);
		click(sk, R.id.iv_arrow_up);
		assertEquals(View.INVISIBLE, queryVisibility());
		click(sk, R.id.skview);
		// Scrolling to page two while playing stops the sending, shows the query button and resets
		// the volume.
		click(sk, R.id.iv_arrow_down);
		assertFalse(sending());
		assertEquals(View.VISIBLE, queryVisibility());
		assertEquals(0, volume());
	}
}
