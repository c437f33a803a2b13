/*
 * Checks how SettingsActivity shows the account: the logged-out header, a logged-in profile with
 * its VIP state, and the reset after the server rejects the stored token. signIn goes through
 * SealHttpAction against the test server the way the SMS login does and keeps the returned token
 * and phone in SharedPreferencesSettings, which the screen reads when it starts. The static
 * helpers signIn, settings, text and shown are package-private, so other tests in this package can
 * call them.
 */
package com.ls.sjdtbz.activity;

import static com.ls.sjdtbz.activity.LoginActivityTest.click;
import static com.ls.sjdtbz.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.stub.PaidOrders;
import com.ls.sjdtbz.stub.StandInServer;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.TimeUtils;
import com.ls.sjdtbz.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest extends AppTestSupport {
	private static final String PHONE = "13700137000";

	/** Logs in through the backend as the SMS login does and keeps the session the screens check. */
	static void signIn(StandInServer server, String phone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SealHttpAction action = new SealHttpAction(app);
		// sendSms replies with JSON whose data field smsLogin needs back, together with the code
		// the server last issued for this phone.
		String smsNo = new JSONObject(action.sendSms(phone, 2)).getString("data");
		// server.lastSmsCode lets the test read the issued code instead of receiving an SMS.
		String reply = action.smsLogin(phone, "", "", server.lastSmsCode(phone), smsNo, "0", "sjdtbz", "1.0");
		SharedPreferencesSettings sps = new SharedPreferencesSettings(app);
		// Only data.token and the phone are stored; the screen fills fields such as userCode
		// itself, as the name check below relies on.
		sps.setPreferenceValue("tokenid", new JSONObject(reply).getJSONObject("data").getString("token"));
		sps.setPreferenceValue("userPhone", phone);
	}

	/** The settings tab's screen, started with the intent MainTabActivity gives its tab. */
	static ActivityController<SettingsActivity> settings() {
		return Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String rowOpens(Activity a) {
		click(a, R.id.ll_login);
		// Consumes the started intent, so each call sees only the start caused by its own click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertLoggedOut(SettingsActivity s) {
		assertEquals(s.getString(R.string.un_login), text(s, R.id.textView_my_name));
		assertEquals(View.GONE, s.findViewById(R.id.textView_phone).getVisibility());
		ImageView avatar = s.findViewById(R.id.circleImageView_my_img);
		// getCreatedFromResId shows that the avatar drawable was loaded from the default
		// mine_image_defaul_n resource.
		assertEquals(R.drawable.mine_image_defaul_n, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// Logged out, the cs_vip area shows and the opened-VIP area stays hidden.
		assertTrue(shown(s, R.id.cs_vip) && !shown(s, R.id.cs_opened_vip));
		assertEquals(LoginMainActivity.class.getName(), rowOpens(s));
	}

	@Test
	public void showsTheAccountAndItsVipState() throws Exception {
		// Runs before any sign-in, so the preferences hold no token yet.
		assertLoggedOut(settings().get());

		ZZApplication.isRealShowAd = true;
		signIn(server, PHONE);
		ActivityController<SettingsActivity> c = settings();
		SettingsActivity s = c.get();
		// The phone field is filled after setup returns, so the test waits on it before reading
		// anything else.
		waitFor(() -> PHONE.equals(text(s, R.id.textView_phone)));
		SharedPreferencesSettings sps = new SharedPreferencesSettings(s);
		// no name yet: app name + userCode
		assertEquals(s.getString(R.string.app_name) + sps.getPreferenceValue("userCode", ""), text(s, R.id.textView_my_name));
		assertTrue(shown(s, R.id.fl_vip) && shown(s, R.id.cs_vip) && !shown(s, R.id.cs_opened_vip));
		assertEquals(MyInfoMainActivity.class.getName(), rowOpens(s));

		// the user pays (test code marks the order paid): vipState "1", expiry shown
		SealHttpAction action = new SealHttpAction(s);
		// startPay creates an order on the server; PaidOrders.setPaid then marks that last order
		// as paid, with no payment flow.
		action.startPay("1", "1", "手机动态壁纸-月度会员", "");
		PaidOrders.setPaid(server, server.lastOrderNo());
		// Pausing and resuming the same activity is what makes the screen pick up the new VIP
		// state, shown once cs_opened_vip appears.
		c.pause().resume();
		waitFor(() -> shown(s, R.id.cs_opened_vip));
		assertEquals("1", sps.getPreferenceValue("vipState", ""));
		assertTrue(!shown(s, R.id.cs_vip) && shown(s, R.id.textView_vip_time));
		// The expiry text is vipTime formatted by TimeUtils.timeStamp2Date2 with a null second
		// argument; the regex below checks it starts with four digits.
		assertEquals("会员到期时间: " + TimeUtils.timeStamp2Date2(sps.getPreferenceValue("vipTime", ""), null),
				text(s, R.id.textView_vip_time));
		assertTrue(text(s, R.id.textView_vip_time).matches("会员到期时间: \\d{4}.*"));
	}

	@Test
	public void lostSessionClearsTheProfileAndShowsLoggedOut() {
		SharedPreferencesSettings sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		// An expired token alongside a full profile: the server's rejection must blank every one
		// of these keys.
		sps.setPreferenceValue("tokenid", "expired-token");
		sps.setPreferenceValue("userPhone", PHONE);
		sps.setPreferenceValue("userName", "小红");
		sps.setPreferenceValue("vipState", "1");
		SettingsActivity s = settings().get();
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		for (String key : new String[] {"tokenid", "userPhone", "userName", "vipState"}) {
			// Each key must read back as an empty string rather than the "x" default, so the keys
			// remain but hold ""; the key name labels any failure.
			assertEquals(key, "", sps.getPreferenceValue(key, "x"));
		}
		assertLoggedOut(s);
	}
}
