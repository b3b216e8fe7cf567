/*
 * Tests the update offer driven by the static KmServer.latestVersion and mustUpdate. The About
 * screen checks for a version and downloads it with a progress dialog, then hands the saved file
 * to the installer. LoginActivity checks at start and skips a version declined before. Declining a
 * mandatory update must call System.exit(0). Because the fields are static, resetOffer restores
 * them after each test.
 */
package com.landavan.km.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.landavan.jni.NativeAction;
import com.landavan.km.user.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import kmserver.KmServer;

public class UpdateTest extends ScreenDriver {

	@After
	public void resetOffer() {
		KmServer.latestVersion = 1;
		KmServer.mustUpdate = 0;
	}

	/**
	 * Presses the negative button, then idles the looper once so the click's effects run.
	 */
	static void decline(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
	}

	/**
	 * Waits until the login screen has received the offered version, so its dialog state is
	 * settled.
	 */
	static LoginActivity startChecked(int offered) {
		LoginActivity login = start(LoginActivity.class);
		waitFor(() -> login.latestVersion == offered);
		return login;
	}

	// Version info; "no update"; update dialog -> download with progress -> saved -> installer.
	@Test
	public void aboutChecksDownloadsAndOpensInstaller() throws Exception {
		Activity sk = login(SEEDED_PHONE);
		click(sk, R.id.iv_about);
		AboutActivity about = next(sk, AboutActivity.class);
		String info = ((TextView) about.findViewById(R.id.tv_info)).getText().toString();
		assertTrue(info, info.endsWith("客户端版本:1.0-" + NativeAction.CoreVersion()));
		click(about, R.id.bt_check);
		// With the server's latest at 1, the check reports no update. Raising it to 2 makes the
		// same check show the upgrade dialog.
		waitFor(() -> about.getString(R.string.no_update_ver).equals(toast()));
		KmServer.latestVersion = 2;
		click(about, R.id.bt_check);
		waitFor(() -> about.upgradeDialog.isShowing());
		about.upgradeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(ShadowDialog.getShownDialogs().contains(about.downloadDialog));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The download ends asynchronously, so the test polls until the installer has been
		// started.
		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent installer = app.getNextStartedActivity();
		File apk = AppUtils.getApkFile(about);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file holds exactly the served bytes. The progress reached 100 and the dialog
		// was closed.
		assertArrayEquals(KmServer.apkBytes, Files.readAllBytes(apk.toPath()));
		assertEquals(100, about.downloadDialog.getProgress());
		assertFalse(about.downloadDialog.isShowing());
	}

	// A version declined at the automatic check or skipped in About is not offered at start again.
	@Test
	public void declinedVersionSkippedAtStart() {
		KmServer.latestVersion = 2;
		LoginActivity login = startChecked(2);
		assertTrue(login.updateDialog.isShowing());
		decline(login.updateDialog);
		// Version 2, declined at start, is not offered at the next start. Version 3, declined in
		// About, is likewise skipped.
		assertFalse(startChecked(2).updateDialog.isShowing());
		KmServer.latestVersion = 3;
		AboutActivity about = start(AboutActivity.class);
		click(about, R.id.bt_check);
		waitFor(() -> about.upgradeDialog.isShowing());
		decline(about.upgradeDialog);
		assertFalse(startChecked(3).updateDialog.isShowing());
	}

	// Declining a mandatory update exits the app.
	@Test
	public void declinedMandatoryUpdateExits() {
		KmServer.latestVersion = 2;
		KmServer.mustUpdate = 1;
		LoginActivity login = startChecked(2);
		SecurityManager before = System.getSecurityManager();
		// checkExit throws instead of ending the JVM, so the exit status can be asserted.
		// checkPermission allows everything else, including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			decline(login.updateDialog);
			// Reached only if declining returned without calling exit.
			throw new AssertionError("did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
