/*
 * Tests the SMS login screen as it is reached from LoginMainActivity, against the test server,
 * whose lastSmsCode returns the code it generated for a phone, or null. The static helpers type,
 * click, toast and sendSms are shared with other test classes. One test completes a login and
 * checks the stored token and profile. The other two check that an unticked agreement, a malformed
 * phone number, or a missing or wrong code stops the flow before anything is stored.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
	/**
	 * An eleven-digit number starting with 13, which the phone checks below accept.
	 */
	private static final String PHONE = "13800138000";

	/** The SMS login screen as the user reaches it: LoginMainActivity's SMS button. */
	private LoginActivity open() {
		LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		main.findViewById(R.id.btn_sms_login).performClick();
		// LoginMainActivity finishes itself as it hands over to the SMS screen.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code and waits for the sms_ok toast. */
	static void sendSms(Activity a, String phone) {
		// Resetting first stops a toast left from an earlier step from satisfying the wait.
		ShadowToast.reset();
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_getsms);
		// The text is read from resources, so the wait matches whatever sms_ok holds.
		String ok = a.getString(R.string.sms_ok);
		waitFor(() -> ok.equals(toast()));
	}

	@Test
	public void rightCodeStoresTokenAndProfile() {
		LoginActivity login = open();
		click(login, R.id.checkBox_check);
		sendSms(login, PHONE);
		// the server could decrypt the AES request: it made a code for that phone
		String code = server.lastSmsCode(PHONE);
		assertNotNull(code);
		TextView getSms = login.findViewById(R.id.btn_getsms);
		// Once a code is sent, the button becomes a countdown label and stops accepting clicks.
		assertTrue(getSms.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getSms.isClickable());

		type(login, R.id.et_sms, code);
		click(login, R.id.btn_register);
		// Login completes asynchronously; the activity finishing marks the point at which its
		// results are stored.
		waitFor(login::isFinishing);
		SharedPreferencesSettings sps = new SharedPreferencesSettings(login);
		// The token is stored as 32 characters; userCode "100001" and vipState "0" are what the
		// test server returns for this user.
		assertEquals(32, sps.getPreferenceValue("tokenid", "").length());
		assertEquals(PHONE, sps.getPreferenceValue("userPhone", ""));
		assertEquals("100001", sps.getPreferenceValue("userCode", ""));
		assertEquals("0", sps.getPreferenceValue("vipState", ""));
		assertEquals("登录成功", toast());
	}

	@Test
	public void untickedAgreementOnlyShakesTheRow() {
		LoginActivity login = open();
		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_sms, "123456");
		// Both buttons are tried in turn; the row's animation is cleared first, so the assertion
		// only sees an animation started by this click.
		for (int id : new int[] {R.id.btn_getsms, R.id.btn_register}) {
			ShadowToast.reset();
			login.findViewById(R.id.ll_yh_ys_root).clearAnimation();
			click(login, id);
			assertNotNull(login.findViewById(R.id.ll_yh_ys_root).getAnimation());
			assertEquals("请先勾选阅读并理解平台《用户协议》和《隐私协议》", toast());
		}
		// Neither click opens a dialog, and after idling the looper the server has still made no
		// code for the phone.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.lastSmsCode(PHONE));
		assertFalse(login.isFinishing());
	}

	@Test
	public void badPhoneAndMissingOrWrongCodeStoreNothing() {
		LoginActivity login = open();
		click(login, R.id.checkBox_check);
		String limit = login.getString(R.string.please_input_phone_limit_pwd);
		// Each value fails the phone check: empty, starting 12, ten digits, starting 2, and
		// containing a letter. The value is used as the assertion message, so a failure names the
		// case.
		for (String bad : new String[] {"", "12800138000", "1380013800", "23800138000", "1380013800a"}) {
			ShadowToast.reset();
			type(login, R.id.et_phone, bad);
			click(login, R.id.btn_getsms);
			assertEquals(bad, limit, toast());
		}
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.et_phone, PHONE);
		// With no code typed, the screen rejects the attempt itself with sms_limit.
		click(login, R.id.btn_register);
		assertEquals(login.getString(R.string.sms_limit), toast());
		// a code typed before any was sent: the server's message
		type(login, R.id.et_sms, "123456");
		// A code typed before any SMS is sent passes the local check and is rejected by the
		// server.
		click(login, R.id.btn_register);
		waitFor(() -> "请先获取验证码".equals(toast()));

		sendSms(login, PHONE);
		// This picks a code sure to differ from the server's: "111111" only when the real code is
		// "000000".
		type(login, R.id.et_sms, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
		click(login, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// Nothing was stored, so tokenid still reads as the empty default.
		assertEquals("", new SharedPreferencesSettings(login).getPreferenceValue("tokenid", ""));
	}
}
