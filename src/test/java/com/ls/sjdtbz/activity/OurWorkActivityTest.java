/*
 * Checks OurWorkActivity: the settings row that opens it, its two buttons that open market pages
 * for fixed packages, its back button, and the static start method, which finishes the calling
 * screen and opens this one with fixed flags.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OurWorkActivityTest extends AppTestSupport {

	@Test
	public void worksRowOpensTheScreenWhoseButtonsAskTheMarket() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View row = settings.findViewById(R.id.ll_zuoping);
		// The row is hidden, but performClick still runs its listener.
		assertEquals(View.GONE, row.getVisibility());
		row.performClick();
		OurWorkActivity works = Robolectric.buildActivity(OurWorkActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		String[] packages = {"com.dancing.touxiangba", "com.ls.androdi.walk"};
		int[] buttons = {R.id.btn_usetouxiang, R.id.btn_zouluzhuanqian};
		// Buttons and packages are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			works.findViewById(buttons[i]).performClick();
			Intent market = shadowOf(works).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=" + packages[i], market.getDataString());
		}
		works.findViewById(R.id.mBack).performClick();
		assertTrue(works.isFinishing());
	}

	@Test
	public void startClosesTheRegisteredScreensAndOpensWorks() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		OurWorkActivity.start(settings);
		assertTrue(settings.isFinishing());
		Intent works = shadowOf(settings).getNextStartedActivity();
		assertEquals(OurWorkActivity.class.getName(), works.getComponent().getClassName());
		// Only CLEAR_TOP and SINGLE_TOP are set, because the flags are compared for equality.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, works.getFlags());
	}
}
