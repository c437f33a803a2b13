/*
 * Exercises the remaining SettingsActivity rows: customer service copies a number to the
 * clipboard, share opens a chooser around a text/plain send, the about row and VIP hint start
 * their screens, and rating opens a market link only when some activity can handle it. started
 * clicks a row and returns the class name of the activity it launched, consuming that intent.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest extends AppTestSupport {

	private static String started(SettingsActivity s, int row) {
		s.findViewById(row).performClick();
		return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void customerServiceShareAboutAndVipHint() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.ll_kefu).performClick();
		// The negative button of the customer-service dialog is the one that copies; idling the
		// looper lets the toast be posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("10000000", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.ll_share).performClick();
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// Only the end of the share text is fixed: it must carry this package as apkName.
		assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT).endsWith("apkName=com.ls.sjdtbz"));

		assertEquals(SettingAboutActivity.class.getName(), started(s, R.id.ll_about_set));
		// Logged out, the VIP hint asks for a login (logged in it opens RechargeActivity: RechargeActivityTest).
		assertEquals(LoginMainActivity.class.getName(), started(s, R.id.tv_vip_hint));
	}

	@Test
	public void rateOpensTheMarketOnlyWhenOneResolves() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.ll_good).performClick();
		// With no activity registered for market URIs, the tap starts nothing.
		assertNull(shadowOf(s).getNextStartedActivity());

		// A made-up component with a VIEW and DEFAULT filter on the market scheme is enough for
		// the package manager to resolve the rating intent.
		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		ShadowPackageManager pm = shadowOf(s.getPackageManager());
		pm.addActivityIfNotPresent(market);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		pm.addIntentFilterForActivity(market, filter);
		s.findViewById(R.id.ll_good).performClick();
		Intent rate = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating link names this package as the details id.
		assertEquals("market://details?id=com.ls.sjdtbz", rate.getDataString());
	}
}
