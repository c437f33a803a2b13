/*
 * Walks the first-run flow of SplashActivity: the privacy dialog, what agreeing and declining
 * store, and how the server switch sets ZZApplication's static ad and content flags before
 * MainTabActivity opens. launch starts the splash with the package's launcher intent, as a cold
 * start would. Passing "1","1" to server.setSwitch turns both flags on, and "0","0" turns both
 * off; with no reachable server, ads end up off.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	private ActivityController<SplashActivity> launch() {
		// The launcher intent gives the splash the same action and category as a start from the
		// home screen.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ls.sjdtbz");
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
	}

	private Intent waitForMain(SplashActivity splash) {
		waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
		return shadowOf(splash).peekNextStartedActivity();
	}

	@Test
	public void agreeStoresTheFlagAppliesTheSwitchAndOpensTheTabs() {
		server.setSwitch("1", "1");
		SplashActivity splash = launch().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.yes).performClick();
		// The main screen is started only after a later step, so the test waits until the splash
		// finishes before reading the intent.
		waitFor(splash::isFinishing);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		// IS_AGREE_PRIVACY_PROTOCOL is what lets the second launch skip the dialog.
		assertTrue(new SharedPreferencesSettings(splash).getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false));
		assertTrue(ZZApplication.isRealShowAd);
		assertTrue(ZZApplication.isContentJiaMi);

		// The second launch shows no dialog and goes straight on, with ads off this time.
		server.setSwitch("0", "0");
		ShadowDialog.reset();
		SplashActivity again = launch().get();
		// ShadowDialog was reset, so null here means this launch showed no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(again::isFinishing);
		assertNotNull(shadowOf(again).getNextStartedActivity());
		assertFalse(ZZApplication.isRealShowAd);
		assertFalse(ZZApplication.isContentJiaMi);
	}

	@Test
	public void disagreeClosesWithoutStoring() {
		SplashActivity splash = launch().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// Declining finishes at once, with no wait, starts nothing and leaves the agreement flag
		// false.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(new SharedPreferencesSettings(splash).getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false));
	}

	@Test
	public void withNoServerTheMainScreenStillOpens() {
		// Points the sjdtbz.server property at a local port with nothing listening, so the switch
		// request fails.
		System.setProperty("sjdtbz.server", "http://127.0.0.1:1");
		// Starting true makes the final assert show that a failed switch request turns ads off
		// rather than leaving the old value.
		ZZApplication.isRealShowAd = true;
		SplashActivity splash = launch().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(splash::isFinishing);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ZZApplication.isRealShowAd);
	}
}
