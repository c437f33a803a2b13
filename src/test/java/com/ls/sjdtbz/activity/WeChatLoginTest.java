/*
 * Exercises WeChat login end to end under Robolectric. askWeChat ticks the agreement and presses
 * the button, then checks the SDK's log to show that a request was attempted. weChatAnswers then
 * plays WeChat's side: it serializes a SendAuth response, sends it through MMessageActV2 from a
 * context posing as WeChat's package, and builds WXEntryActivity from the intent that results. The
 * server is told which codes map to which open id. The tests check where the login screen goes
 * next, what toast it shows, and what lands in shared preferences. Each test asks first and
 * delivers the answer afterwards.
 */
package com.ls.sjdtbz.activity;

import static com.ls.sjdtbz.activity.LoginActivityTest.click;
import static com.ls.sjdtbz.activity.LoginActivityTest.sendSms;
import static com.ls.sjdtbz.activity.LoginActivityTest.toast;
import static com.ls.sjdtbz.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends AppTestSupport {
	private static final String OPEN_ID = "wx-open-1", PHONE = "13900139000";

	static boolean logged(String tag, String text) {
		// Matches a substring of any message logged under the tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	private static ActivityController<LoginMainActivity> open() {
		// setup drives the screen through create, start and resume, as it would be on show.
		return Robolectric.buildActivity(LoginMainActivity.class).setup();
	}

	/** Ticks the agreement and presses the WeChat button. */
	private static LoginMainActivity askWeChat(LoginMainActivity main) {
		click(main, R.id.checkBox_check);
		click(main, R.id.btn_weixin_login);
		// the SDK got the request (WeChat is not installed here, so sendReq gives up)
		assertTrue(logged("MicroMsg.PaySdk.WXFactory", "appId = " + ZZApplication.APP_ID));
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"));
		return main;
	}

	/**
	 * WeChat's part: it answers the authorization by starting the app's WXEntryActivity through the
	 * SDK's own channel (MMessageActV2, which signs the message as handleIntent checks it).
	 */
	private void weChatAnswers(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = "wx_login_duzun";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.ls.sjdtbz";
		args.targetClassName = WXEntryActivity.class.getName();
		args.content = "weixin://sendresp?appid=" + ZZApplication.APP_ID;
		args.bundle = bundle;
		Application app = RuntimeEnvironment.getApplication();
		// The overriding context reports WeChat's package name, so the message goes out as if
		// WeChat sent it. The assertion fails the test if send reports failure.
		assertTrue(MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args));
		// send started the activity from a context wrapping the application, so the intent lands
		// in the application's started-activity queue.
		Intent delivered = shadowOf(app).getNextStartedActivity();
		// WXEntryActivity must be finishing once setup returns, having handled the answer straight
		// away.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get().isFinishing());
	}

	private static String wxCode() {
		// Null while no code has been stored, as after a cancel.
		return RuntimeEnvironment.getApplication().getSharedPreferences("WX_SP", 0).getString("code", null);
	}

	@Test
	public void unboundAccountBindsAPhoneThenLogsInDirectly() {
		server.registerWeChatCode("code-1", OPEN_ID);
		ActivityController<LoginMainActivity> first = open();
		LoginMainActivity main = askWeChat(first.get());
		weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1");
		// The entry activity stores the code under WX_SP, where the login screen can take it up.
		assertEquals("code-1", wxCode());
		waitFor(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WxRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OPEN_ID, next.getStringExtra("openId"));
		assertEquals("7200", next.getStringExtra("expiresInTime"));

		WxRegisterActivity register = Robolectric.buildActivity(WxRegisterActivity.class, next).setup().get();
		sendSms(register, PHONE);
		// Chooses a code that differs from the one the server sent, so this first attempt is
		// always wrong.
		type(register, R.id.et_sms, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
		click(register, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(toast()));
		SharedPreferencesSettings sps = new SharedPreferencesSettings(register);
		// A wrong code leaves no token stored.
		assertEquals("", sps.getPreferenceValue("tokenid", ""));
		type(register, R.id.et_sms, server.lastSmsCode(PHONE));
		click(register, R.id.btn_register);
		waitFor(register::isFinishing);
		assertEquals(PHONE, sps.getPreferenceValue("userPhone", ""));
		String userCode = sps.getPreferenceValue("userCode", "");
		assertFalse(userCode.isEmpty());

		// the account is bound now: the next WeChat login logs in without a detour
		sps.setPreferenceValue("tokenid", "");
		sps.setPreferenceValue("userCode", "");
		server.registerWeChatCode("code-2", OPEN_ID);
		first.pause().stop().destroy(); // finished, so the system destroys it (its receiver goes)
		LoginMainActivity again = askWeChat(open().get());
		weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-2");
		waitFor(again::isFinishing);
		// No started activity means there was no detour to registration.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(32, sps.getPreferenceValue("tokenid", "").length());
		assertEquals(userCode, sps.getPreferenceValue("userCode", ""));
		assertEquals(PHONE, sps.getPreferenceValue("userPhone", ""));
	}

	@Test
	public void untickedCancelledOrUnknownCodeLogsNobodyIn() {
		LoginMainActivity main = open().get();
		click(main, R.id.btn_weixin_login);
		// Without the tick, the button only shows a toast and animates the agreement row. No SDK
		// request is logged.
		assertEquals("请勾选并阅读理解平台《用户协议》和《隐私协议》", toast());
		assertTrue(main.findViewById(R.id.ll_yh_ys_root).getAnimation() != null);
		assertFalse(logged("MicroMsg.SDK.WXApiImplV10", "sendReq"));

		askWeChat(main);
		weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
		// Runs whatever the cancelled answer posted before the checks look for its effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(wxCode());
		assertFalse(main.isFinishing());

		// a code the server does not know: its message, nothing stored
		ShadowToast.reset();
		weChatAnswers(BaseResp.ErrCode.ERR_OK, "forged");
		waitFor(() -> "微信授权码无效".equals(toast()));
		assertFalse(main.isFinishing());
		assertEquals("", new SharedPreferencesSettings(main).getPreferenceValue("tokenid", ""));
	}

	@Test
	public void mainTabRegistersTheAppIdWithWeChat() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(logged("MicroMsg.PaySdk.WXFactory", "appId = " + ZZApplication.APP_ID + ", checkSignature = true"));
		// registerApp ran; WeChat is absent, so it stops at WeChat's signature
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "register app failed"));
		// Waits for the version check that runs during the same startup to log its output.
		waitFor(() -> logged("xxx", "updateAppVersion output"));
		assertFalse(tabs.isFinishing());
	}
}
