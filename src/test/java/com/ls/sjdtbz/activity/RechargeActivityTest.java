/*
 * Tests RechargeActivity end to end: loading VIP tiers, creating an order through the pay-way
 * dialog, opening PayWebActivity and asking whether the order was paid. Each test starts with a
 * fresh SyncHttpClient and logs in through the app's own calls. The helper order turns a tier tap
 * and a list choice into the PayWebActivity intent. The helper query presses a PayWebActivity
 * button or the back key and returns the message RechargeActivity shows afterwards. PaidOrders
 * marks orders paid on the server, and onSuccess is called directly with crafted replies, request
 * id 21 for tiers and 23 for an order, to probe how replies are parsed.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.stub.PaidOrders;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.SyncHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends AppTestSupport {
	/**
	 * These are the application's preferences, where login stores the token, phone and vipState
	 * and where payment results land.
	 */
	private SharedPreferencesSettings sps;

	/** SyncHttpClient keeps the first application it saw (the token store); each test has a new one. */
	@Before
	public void freshClient() {
		// This runs before login, which goes through the client, so the client is rebuilt from
		// this test's application.
		ReflectionHelpers.setStaticField(SyncHttpClient.class, "instance", null);
		sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
	}

	/** A server login through the app's own calls (SMS code, smsLogin), stored as LoginActivity stores it. */
	private void login(String phone) throws Exception {
		SealHttpAction action = new SealHttpAction(RuntimeEnvironment.getApplication());
		String lsh = new JSONObject(action.sendSms(phone, 1)).getString("data");
		JSONObject data = new JSONObject(action.smsLogin(phone, "", "", server.lastSmsCode(phone), lsh, "0", "sjdtbz", "1.0"))
				.getJSONObject("data");
		sps.setPreferenceValue("tokenid", data.getString("token"));
		sps.setPreferenceValue("userPhone", phone);
		// vipState is copied from the server's userInfo; the tests expect "0" until an order is
		// paid.
		sps.setPreferenceValue("vipState", data.getJSONObject("userInfo").getString("vipState"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static RechargeActivity openWithTiers(Intent intent) {
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
		// Tiers load asynchronously; the first label switching from the vip_tier default to the
		// monthly name marks their arrival.
		waitFor(() -> "月度会员".equals(text(r, R.id.tv_txt1)));
		return r;
	}

	/** Taps a tier, picks a pay way in ChongZhiPaywayDialog and returns the PayWebActivity intent the order opens. */
	private static Intent order(RechargeActivity r, int tierButton, int payWay) {
		// The reset makes the wait below see the pay-way dialog from this tap, not an older one.
		ShadowDialog.reset();
		r.findViewById(tierButton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// performItemClick is given the adapter's view at the position, and the position doubles
		// as the id.
		list.performItemClick(list.getAdapter().getView(payWay, null, list), payWay, payWay);
		// peek leaves the intent in place, so the next line can still take it.
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent pay = shadowOf(r).getNextStartedActivity();
		assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	/** Presses a PayWebActivity button (0: the back key) and returns the message RechargeActivity then shows. */
	private static String query(ActivityController<PayWebActivity> pay, int button) {
		ShadowDialog.reset();
		ShadowToast.reset();
		// 0 is not a view id, so it stands for the back key.
		if (button == 0) {
			pay.get().onBackPressed();
		} else {
			pay.get().findViewById(button).performClick();
		}
		assertTrue(pay.get().isFinishing());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowToast.getLatestToast() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is the appcompat one, so its text is read from the platform message view.
		return d instanceof AlertDialog ? ((TextView) d.findViewById(android.R.id.message)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void vipHintLoadsTiersAndAWeiXinOrderIsQueriedUnpaidThenPaid() throws Exception {
		login("13800000001");
		ZZApplication.isRealShowAd = true;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitFor(() -> "13800000001".equals(text(settings, R.id.textView_phone)));
		// "去开通vip" (here from the favourites' VIP dialog) opens the same screen.
		settings.findViewById(R.id.ll_collect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RechargeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.tv_vip_hint).performClick();
		RechargeActivity r = openWithTiers(shadowOf(settings).getNextStartedActivity());
		assertEquals("19.90元", text(r, R.id.tv_txt2));
		assertEquals("季度会员", text(r, R.id.tv_txt3));
		assertEquals("49.90元", text(r, R.id.tv_txt4));
		assertEquals("年度会员", text(r, R.id.tv_txt5));
		assertEquals("99.90元", text(r, R.id.tv_txt6));

		// Pay way 0 gives type "WeiXin"; the server's latest order number belongs to the order
		// just made.
		Intent payIntent = order(r, R.id.tv_pay1, 0);
		String orderNo = server.lastOrderNo();
		assertEquals("WeiXin", payIntent.getStringExtra("type"));
		ActivityController<PayWebActivity> pay = Robolectric.buildActivity(PayWebActivity.class, payIntent).setup();
		WebView web = pay.get().findViewById(R.id.pay_web);
		// The page URL is built from the base, the type and the order number, and is loaded with a
		// Referer header.
		assertEquals(server.baseUrl() + "/pay/page?type=WeiXin&orderNo=" + orderNo, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://merchant.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		// A link followed inside the WeiXin page keeps the Referer.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/pay/next");
		assertEquals(server.baseUrl() + "/pay/next", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://merchant.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		// And so does one that newer systems pass as a request.
		WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
				(proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(server.baseUrl() + "/pay/step") : null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(server.baseUrl() + "/pay/step", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://merchant.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		View ok = pay.get().findViewById(R.id.btn_ok);
		// The ok button stays hidden until the activity is resumed.
		assertEquals(View.GONE, ok.getVisibility());

		// Back from the payment app: both buttons and the hint show; the billing stand-in answers unpaid.
		pay.pause().resume();
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.VISIBLE, pay.get().findViewById(R.id.btn_err).getVisibility());
		assertEquals(r.getString(R.string.pay_err), text(pay.get(), R.id.tv_hint));
		// The query before payment leaves vipState at "0".
		assertEquals("订单未完成支付！", query(pay, R.id.btn_ok));
		assertEquals("0", sps.getPreferenceValue("vipState", ""));

		// The payment arrives (test code only); the back key queries again.
		PaidOrders.setPaid(server, orderNo);
		// A new PayWebActivity built from the same intent and closed with the back key queries the
		// same order.
		assertEquals("订单支付完成！", query(Robolectric.buildActivity(PayWebActivity.class, payIntent).setup(), 0));
		assertEquals("1", sps.getPreferenceValue("vipState", ""));
	}

	@Test
	public void notLoggedInNothingLoads() {
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(r.getString(R.string.vip_tier), text(r, R.id.tv_txt1));
	}

	@Test
	public void tiersShowOnlyFromAFullReplyWithPricesInYuan() throws Exception {
		login("13800000002");
		RechargeActivity r = openWithTiers(new Intent());
		String tier = "{\"id\":\"9\",\"specsName\":\"周卡\",\"specsMoney\":\"990\"}";
		// Request id 21 is the tier reply. The three replies here are ignored: only two tiers, no
		// data, and a non-200 code. The labels keep the tiers loaded earlier.
		r.onSuccess(21, "{\"code\":\"200\",\"data\":[" + tier + "," + tier + "]}");
		r.onSuccess(21, "{\"code\":\"200\"}");
		r.onSuccess(21, "{\"code\":\"500\",\"data\":[" + tier + "," + tier + "," + tier + "]}");
		assertEquals("月度会员", text(r, R.id.tv_txt1));
		assertEquals("19.90元", text(r, R.id.tv_txt2));
		assertEquals("99.90元", text(r, R.id.tv_txt6));

		// A full three-item reply replaces every label; specsMoney is divided by 100 and shown
		// with two decimals, so 990 becomes "9.90元", 1 becomes "0.01元" and 12345 becomes
		// "123.45元".
		r.onSuccess(21, "{\"code\":\"200\",\"data\":[" + tier + ",{\"id\":\"1\",\"specsName\":\"体验\",\"specsMoney\":\"1\"},"
				+ "{\"id\":\"2\",\"specsName\":\"终身\",\"specsMoney\":\"12345\"}]}");
		assertEquals("周卡", text(r, R.id.tv_txt1));
		assertEquals("9.90元", text(r, R.id.tv_txt2));
		assertEquals("0.01元", text(r, R.id.tv_txt4));
		assertEquals("终身", text(r, R.id.tv_txt5));
		assertEquals("123.45元", text(r, R.id.tv_txt6));
	}

	@Test
	public void aliPayAtPositionOneAndTheOrderNumberKeys() throws Exception {
		login("13800000003");
		RechargeActivity r = openWithTiers(new Intent());
		// Pay way 1 gives "AliPay"; instead of loading a URL, the page loads the "url" extra as
		// HTML data, which carries the order number.
		Intent ali = order(r, R.id.tv_pay3, 1);
		String paid = server.lastOrderNo();
		assertEquals("AliPay", ali.getStringExtra("type"));
		ActivityController<PayWebActivity> pay = Robolectric.buildActivity(PayWebActivity.class, ali).setup();
		WebView web = pay.get().findViewById(R.id.pay_web);
		assertNull(shadowOf(web).getLastLoadedUrl());
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertEquals(ali.getStringExtra("url"), html);
		assertTrue(html.contains(paid));
		PaidOrders.setPaid(server, paid);
		// The error button also queries, and the order just marked paid reports as paid.
		assertEquals("订单支付完成！", query(pay, R.id.btn_err));

		order(r, R.id.tv_pay2, 0);
		// This second order stays unpaid, giving a number to contrast with the paid one.
		String unpaid = server.lastOrderNo();
		// The order number comes from out_trade_no, or from orderLsh when both are given.
		String sign = ",\"ordersign\":\"" + server.baseUrl() + "/pay/page\"}}";
		String[] replies = {"\"out_trade_no\":\"" + paid + "\"", "\"out_trade_no\":\"" + paid + "\",\"orderLsh\":\"" + unpaid + "\"",
				"\"orderLsh\":\"NO_SUCH_ORDER\""};
		String[] expected = {"订单支付完成！", "订单未完成支付！", "订单不存在"};
		for (int i = 0; i < replies.length; i++) {
			// Request id 23 is the order reply. Each crafted reply starts PayWebActivity with type
			// "WeiXin", and the query checks the number that was picked: the paid one, the unpaid
			// orderLsh, then one the server does not know.
			r.onSuccess(23, "{\"code\":\"200\",\"data\":{" + replies[i] + sign);
			Intent again = shadowOf(r).getNextStartedActivity();
			assertEquals("WeiXin", again.getStringExtra("type"));
			assertEquals(expected[i], query(Robolectric.buildActivity(PayWebActivity.class, again).setup(), R.id.btn_ok));
		}
	}
}
