/*
 * Follows a signed-in user from the settings screen into MyInfoMainActivity, then through the
 * account-deletion notice, a profile edit in ReviseInfoActivity, and logout. It reuses helpers
 * from LoginActivityTest and SettingsAccountTest. It counts the app's logged request replies to
 * show when the profile is fetched and when it is not. The settings controller stays alive
 * throughout, so pause and resume show that screen reloading from stored state.
 */
package com.ls.sjdtbz.activity;

import static com.ls.sjdtbz.activity.LoginActivityTest.click;
import static com.ls.sjdtbz.activity.LoginActivityTest.toast;
import static com.ls.sjdtbz.activity.LoginActivityTest.type;
import static com.ls.sjdtbz.activity.SettingsAccountTest.settings;
import static com.ls.sjdtbz.activity.SettingsAccountTest.signIn;
import static com.ls.sjdtbz.activity.SettingsAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyInfoMainActivityTest extends AppTestSupport {
	private static final String PHONE = "13600136000";

	/** Replies the app got to one kind of request (SealHttpAction logs each). */
	private static long replies(String request) {
		// Counts log lines under tag "xxx" that begin with the request name followed by " output";
		// the counts are running totals, so the checks compare against earlier readings.
		return ShadowLog.getLogsForTag("xxx").stream().filter(l -> l.msg.startsWith(request + " output")).count();
	}

	@Test
	public void editProfileThenLogOut() throws Exception {
		signIn(server, PHONE);
		ActivityController<SettingsActivity> c = settings();
		SettingsActivity s = c.get();
		// The phone showing on settings confirms the stored login has been loaded.
		waitFor(() -> PHONE.equals(text(s, R.id.textView_phone)));
		click(s, R.id.ll_login);
		Intent mine = shadowOf(s).getNextStartedActivity();
		MyInfoMainActivity info = Robolectric.buildActivity(MyInfoMainActivity.class, mine).setup().get();

		// deletion notice: "copy QQ" puts the number on the clipboard
		click(info, R.id.ll_quit);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("注销账号"));
		// The notice's negative button copies the number; idling runs that click before the
		// clipboard is read.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", toast());

		// edit: name, gender, birthday saved through updateUserData
		click(info, R.id.ll_edit);
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals(ReviseInfoActivity.class.getName(), edit.getComponent().getClassName());
		ReviseInfoActivity revise = Robolectric.buildActivity(ReviseInfoActivity.class, edit).setup().get();
		type(revise, R.id.et_user_name, "小明");
		click(revise, R.id.rb_female);
		type(revise, R.id.et_birthday, "1990-01-01");
		click(revise, R.id.btn_save);
		waitFor(revise::isFinishing);
		// The saved profile is read back from the server rather than from the screen; gender "2"
		// is the female choice.
		JSONObject kept = new JSONObject(new SealHttpAction(info).getUserData()).getJSONObject("data").getJSONObject("userInfo");
		assertEquals("小明", kept.getString("userName"));
		assertEquals("2", kept.getString("gender"));
		assertEquals("1990-01-01", kept.getString("birthDay"));
		c.pause().resume();
		waitFor(() -> "小明".equals(text(s, R.id.textView_my_name)));
		// The baseline is taken before the main screen is launched, so the wait proves that launch
		// fetched the profile again; a version-check reply shows the launch's requests ran.
		long asked = replies("getUserData");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		waitFor(() -> replies("getUserData") > asked && replies("updateAppVersion") > 0);

		// log out: profile cleared, vipState "0"; nobody asks for user data any more
		click(info, R.id.btn_login_out);
		assertTrue(info.isFinishing());
		assertEquals("退出登录成功", toast());
		SharedPreferencesSettings sps = new SharedPreferencesSettings(info);
		// Each key is read with "x" as the default, so the joined string is empty only if all four
		// hold empty strings; a removed key would show "x".
		assertEquals("", sps.getPreferenceValue("tokenid", "x") + sps.getPreferenceValue("userPhone", "x")
				+ sps.getPreferenceValue("userName", "x") + sps.getPreferenceValue("birthDay", "x"));
		assertEquals("0", sps.getPreferenceValue("vipState", ""));
		// After logout, launch still runs the version check, and waiting for it proves the launch
		// happened while the user-data count stays the same.
		long asked2 = replies("getUserData"), checks = replies("updateAppVersion");
		c.pause().resume();
		assertEquals(s.getString(R.string.un_login), text(s, R.id.textView_my_name));
		Robolectric.buildActivity(MainTabActivity.class).setup();
		waitFor(() -> replies("updateAppVersion") > checks);
		assertEquals(asked2, replies("getUserData"));

		// the edit row now leads to login
		click(info, R.id.ll_edit);
		assertEquals(LoginMainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
