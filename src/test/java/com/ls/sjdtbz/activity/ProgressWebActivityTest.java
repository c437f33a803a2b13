/*
 * Checks every place that opens ProgressWebActivity: the splash privacy dialog, settings, about,
 * both login screens, and the main screen's banner. The helper opens clicks a link and asserts the
 * target class and the "title" and "url" extras. One test also runs the page it opens, checking
 * the title bar, the loaded URL and the progress bar.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebActivityTest extends AppTestSupport {
	/**
	 * The same two titles are expected from every agreement link, whatever host it points to.
	 */
	private static final String USER = "《用户协议》", PRIVACY = "《隐私政策》";

	/** Clicks the view and checks the web page it opens: its title and address. */
	private static Intent opens(Activity from, View link, String title, String url) {
		link.performClick();
		// Each call consumes the started intent, so successive links on one activity each see only
		// their own click.
		Intent web = shadowOf(from).getNextStartedActivity();
		assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		assertEquals(url, web.getStringExtra("url"));
		return web;
	}

	@Test
	public void settingsAgreementShowsTitleUrlAndProgress() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String url = "http://agreements.example:8090/agreement/202009201307700240710631424/1";
		ProgressWebActivity page = Robolectric.buildActivity(ProgressWebActivity.class,
				opens(settings, settings.findViewById(R.id.ll_user), USER, url)).setup().get();
		assertEquals(USER, ((TextView) page.findViewById(R.id.tv_base_title)).getText().toString());
		WebView web = page.findViewById(R.id.web_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = page.findViewById(R.id.progress_bar);
		// The chrome client is called directly: below 100 the value is shown on a visible bar, and
		// at 100 the bar is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		page.findViewById(R.id.iv_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void everyAgreementLinkAndTheBannerOpenTheWebPage() {
		// a serves splash and about, l serves both login screens, and settings uses a third host.
		String a = "http://agreement-host.example:8090/agreement/", l = "http://agreement.example:8090/agreement/";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// SplashActivity shows its privacy dialog on launch, and the links live inside that
		// dialog.
		opens(splash, ShadowDialog.getLatestDialog().findViewById(R.id.privacy_protocol_content1), USER, a + "202009201307700240710631424/1");
		opens(splash, ShadowDialog.getLatestDialog().findViewById(R.id.privacy_protocol_content2), PRIVACY, a + "202201271486595430375489536/1");

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		opens(settings, settings.findViewById(R.id.ll_pritacy), PRIVACY, "http://agreements.example:8090/agreement/202201271486595430375489536/1");

		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		opens(about, about.findViewById(R.id.ll_user_setting), USER, a + "202009201307700240710631424/1");
		opens(about, about.findViewById(R.id.ll_pritacy), PRIVACY, a + "202201271486595430375489536/1");
		opens(about, about.findViewById(R.id.tv_icp), "ICP备案查询", "https://beian.miit.gov.cn");

		LoginActivity sms = Robolectric.buildActivity(LoginActivity.class).setup().get();
		opens(sms, sms.findViewById(R.id.tv_protocol), USER, l + "202009201307700240710631424/1");
		// Both login screens use a different privacy document id from splash, settings and about.
		opens(sms, sms.findViewById(R.id.tv_protocol2), PRIVACY, l + "202009201307701136811098112/1");
		LoginMainActivity wx = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		opens(wx, wx.findViewById(R.id.tv_protocol), USER, l + "202009201307700240710631424/1");
		opens(wx, wx.findViewById(R.id.tv_protocol2), PRIVACY, l + "202009201307701136811098112/1");

		// The main screen's banner (ads on) with goType 1 opens its goContent under its remarks.
		ZZApplication.isRealShowAd = true;
		server.setBanner(server.baseUrl() + "/files/img/b.png", "夏日活动", server.baseUrl() + "/files/banner.html", 1);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View banner = main.findViewById(R.id.adViewContainer);
		// The banner loads asynchronously, so the test waits for its container to show.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		opens(main, main.findViewById(R.id.iv_ad), "夏日活动", server.baseUrl() + "/files/banner.html");
	}
}
