/*
 * Launches MainTabActivity against the test server and checks what it does at start-up. The checks
 * cover the version-update prompt and its download, the refresh of a logged-in user's profile into
 * preferences, and the banner shown when ZZApplication.isRealShowAd is on. Server setters such as
 * setUpdateVersionCode and setBanner run before each activity is built, because the activity's
 * requests go out during setup. The back key is checked with two identical key events.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends AppTestSupport {

	private MainTabActivity launch() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@Test
	public void newerVersionDownloadsWithProgressAndRefusesAForeignPackage() {
		// With version code 2 on the server, the update dialog appears after launch.
		server.setUpdateVersionCode(2);
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，修复已知问题", shadowOf(update).getMessage().toString());
		// Leaving and coming back while it shows opens no second dialog over it.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Pausing and resuming could start another check while the dialog shows; waiting a full
		// second gives such a check time to run before the dialog count is compared.
		controller.pause().resume();
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Confirming downloads the package; the served file fails the app's package check, which
		// the toast reports.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// A positive max with progress equal to it shows the whole download was counted before the
		// check rejected it; the closed dialog and the absence of any started activity show
		// nothing was installed.
		assertTrue(((ProgressDialog) progress).getMax() > 0);
		assertEquals(((ProgressDialog) progress).getMax(), ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loggedInProfileIsRefreshedAndBackTwiceExits() throws Exception {
		// This logs in through the app's own network calls: the "data" returned by sendSms is
		// passed back to smsLogin together with the code the server made.
		SealHttpAction action = new SealHttpAction(ZZApplication.getInstance());
		String lsh = new JSONObject(action.sendSms("13800000001", 1)).getString("data");
		JSONObject login = new JSONObject(action.smsLogin("13800000001", "", "", server.lastSmsCode("13800000001"), lsh, "", "", ""));
		SharedPreferencesSettings sps = new SharedPreferencesSettings(ZZApplication.getInstance());
		// Only the token and phone are stored, so userCode stays empty until launch refreshes the
		// profile, which is the moment the wait watches for.
		sps.setPreferenceValue("tokenid", login.getJSONObject("data").getString("token"));
		sps.setPreferenceValue("userPhone", "13800000001");

		MainTabActivity main = launch();
		waitFor(() -> !sps.getPreferenceValue("userCode", "").isEmpty());
		assertEquals(login.getJSONObject("data").getJSONObject("userInfo").getString("userCode"), sps.getPreferenceValue("userCode", ""));
		assertEquals("0", sps.getPreferenceValue("vipState", ""));

		// The same ACTION_DOWN event is sent twice: the first shows the toast and keeps the
		// activity running, the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerShowsWithAdsAndItsClicksOpenTheirTargets() {
		// Each row is a goType and its goContent: 1 opens the web page, 2 an ACTION_VIEW link, 3 a
		// market page for the package, and 6, falling to default, the video search screen.
		String[][] cases = {{"1", "http://page.example/a"}, {"2", "http://page.example/b"}, {"3", "com.example.app"}, {"6", ""}};
		ZZApplication.isRealShowAd = true;
		for (String[] c : cases) {
			// The banner is replaced before each launch, because each new activity asks for it
			// during setup.
			server.setBanner(server.baseUrl() + "/files/img/banner.png", "活动" + c[0], c[1], Integer.parseInt(c[0]));
			MainTabActivity main = launch();
			View container = main.findViewById(R.id.adViewContainer);
			waitFor(() -> container.getVisibility() == View.VISIBLE);
			main.findViewById(R.id.iv_ad).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			switch (c[0]) {
				case "1":
					assertEquals(ProgressWebActivity.class.getName(), next.getComponent().getClassName());
					assertEquals("活动1", next.getStringExtra("title"));
					assertEquals(c[1], next.getStringExtra("url"));
					// Only the goType 1 case also checks that the close button hides the
					// container.
					main.findViewById(R.id.img_close).performClick();
					assertEquals(View.GONE, container.getVisibility());
					break;
				case "2":
					assertEquals(Intent.ACTION_VIEW, next.getAction());
					assertEquals(c[1], next.getDataString());
					break;
				case "3":
					assertEquals("market://details?id=com.example.app", next.getDataString());
					break;
				default:
					assertEquals(VideowpSearchActivity.class.getName(), next.getComponent().getClassName());
			}
		}
		// Without ads no banner is asked for.
		ZZApplication.isRealShowAd = false;
		// With the flag off, the container is GONE straight after setup, with no wait.
		MainTabActivity plain = launch();
		assertEquals(View.GONE, plain.findViewById(R.id.adViewContainer).getVisibility());
	}
}
