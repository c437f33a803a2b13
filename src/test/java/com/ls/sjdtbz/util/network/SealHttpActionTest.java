/*
 * Two Robolectric tests drive a SealHttpAction built on the app instance and check fields of each
 * JSON reply. contentCalls covers image, video, category, search, version and ad calls, and it
 * round-trips a reply entry through the JSON helpers. accountPayAndConfigCalls chains its calls,
 * feeding values from one reply (SMS serial, token, order id, dictionary content) into the next,
 * so an early failure stops the later steps.
 */
package com.ls.sjdtbz.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.VideoCategoryBean;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.network.http.SyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Every public call reaches the stand-in server and hands back its reply. */
@RunWith(RobolectricTestRunner.class)
public class SealHttpActionTest extends AppTestSupport {

	private static final String NATURE = "5930e0c1e7bce72ce01371d8";

	/**
	 * Parses a reply and fails unless its code is "200", using the raw reply as the failure
	 * message. Returns the parsed object for further reads.
	 */
	private static JSONObject ok(String reply) throws Exception {
		JSONObject o = new JSONObject(reply);
		assertEquals(reply, "200", o.getString("code"));
		return o;
	}

	/**
	 * Gives the number of entries in res.videowp. If either level is missing, a JSONException is
	 * thrown, which fails the test.
	 */
	private static int videowp(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("res").getJSONArray("videowp").length();
	}

	@Test
	public void contentCalls() throws Exception {
		SealHttpAction a = new SealHttpAction(ZZApplication.getInstance());
		for (int type = 0; type <= 4; type++) {
			// For each type from 0 to 4, the vertical list must hold five entries, the same number
			// as the last argument.
			JSONObject r = new JSONObject(a.getImageHome(type, 10, 5));
			assertEquals("success", r.getString("msg"));
			assertEquals(5, r.getJSONObject("res").getJSONArray("vertical").length());
			// Horizontal pages 1-4 hold 100 each (types 3 and 4 both ask page 4).
			JSONObject h = new JSONObject(a.getHorizontalImage(type, 20));
			assertEquals(100, h.getJSONObject("data").getJSONArray("list").length());
		}
		assertEquals(12, new JSONObject(a.getImageCategory(0, 21)).getJSONObject("res").getJSONArray("category").length());
		JSONArray landscape = new JSONObject(a.getImageCategoryImageList("4e4d610cdf714d2966000002", 395, 20))
				.getJSONObject("res").getJSONArray("vertical");
		assertEquals(5, landscape.length());
		assertTrue(landscape.getJSONObject(0).getJSONArray("cid").toString().contains("4e4d610cdf714d2966000002"));
		// This pages over the 5000 videos: skip 0 gives a full page of 5, skip 4998 leaves 5000 −
		// 4998 = 2, and skip 5000 leaves none.
		assertEquals(5, videowp(a.getVideos(0, 5)));
		assertEquals(2, videowp(a.getNewVideos(4998, 5)));
		assertEquals(0, videowp(a.getHotVideos(5000, 5)));
		JSONArray cats = new JSONObject(a.getVideosCategory()).getJSONObject("res").getJSONArray("category");
		assertEquals(10, cats.length());
		// The fifth video on the category's first page must name the same category. v is reused
		// below for the bean round-trip.
		JSONObject v = new JSONObject(a.getCategoryVideos(NATURE, 0, 5)).getJSONObject("res").getJSONArray("videowp").getJSONObject(4);
		assertEquals(NATURE, v.getString("category"));
		// Here res is itself the array of matches, not an object.
		JSONArray found = new JSONObject(a.searchVideos("夜景", 0, 5)).getJSONArray("res");
		assertTrue(found.getJSONObject(0).getString("tag").contains("夜景"));
		assertEquals("1", new JSONObject(a.updateAppVersion()).getJSONArray("data").getJSONObject(0).getString("versionCode"));
		server.setSwitch("1", "0");
		assertEquals("1", new JSONObject(a.getAppAd()).getJSONArray("data").getJSONObject(0).getString("switchStatus"));

		// BaseAction's JSON helpers: an entry to a bean, back to JSON and again; a list.
		VideowpBean bean = a.jsonToBean(v.toString(), VideowpBean.class);
		assertEquals(v.getString("view_video"), bean.getViewVideo());
		// A bean rebuilt from its own JSON must serialize to the same text.
		VideowpBean again = a.jsonToBean(a.beanToJson(bean), VideowpBean.class);
		assertEquals(a.beanToJson(bean), a.beanToJson(again));
		List<VideoCategoryBean> list = a.jsonToList(cats.toString(), VideoCategoryBean.class);
		assertEquals(cats.getJSONObject(3).getString("name"), list.get(3).getName());

		// The setting unset: a URL goes out as written.
		System.clearProperty(SyncHttpClient.SERVER_PROPERTY);
		assertEquals("http://a.example:1/x?y=1", SyncHttpClient.rewriteUrl("http://a.example:1/x?y=1"));
		assertEquals(24, new JSONArray(a.getVipVideos(server.baseUrl() + "/files/vip.json")).length());
	}

	@Test
	public void accountPayAndConfigCalls() throws Exception {
		SealHttpAction a = new SealHttpAction(ZZApplication.getInstance());
		String phone = "13900000001";
		// sendSms returns in data the serial (lsh) that must go, together with
		// server.lastSmsCode(phone), into register. The later SMS flows pass 2 and 3 as the second
		// argument instead of 1.
		String lsh = ok(a.sendSms(phone, 1)).getString("data");
		String token = ok(a.register(phone, "", "新用户", server.lastSmsCode(phone), lsh, "1", "sjdtbz", "1"))
				.getJSONObject("data").getString("token");
		// A malformed number must not get code "200". The reply is read without ok, so this
		// refusal does not fail the test.
		assertFalse("200".equals(new JSONObject(a.sendSms("123", 1)).getString("code")));
		lsh = ok(a.sendSms(phone, 2)).getString("data");
		ok(a.smsLogin(phone, "", "", server.lastSmsCode(phone), lsh, "", "", ""));

		// WeChat: not bound, bound through phone + SMS, then bound.
		server.registerWeChatCode("code1", "openid-1");
		// openid-1 is not bound yet, so isLogin is false. The tokens and the access time in data
		// feed wxLogin2Register.
		JSONObject wx = ok(a.weChatCodeLogin("code1", "sjdtbz")).getJSONObject("data");
		assertFalse(wx.getBoolean("isLogin"));
		lsh = ok(a.sendSms(phone, 3)).getString("data");
		ok(a.wxLogin2Register(wx.getString("accessToken"), wx.getString("refreshToken"), "openid-1", "7200",
				wx.getString("getAccessTime"), "sjdtbz", "1", phone, lsh, server.lastSmsCode(phone), "", "1"));
		// A fresh code for the same openid now finds the binding made above.
		server.registerWeChatCode("code2", "openid-1");
		assertTrue(ok(a.weChatCodeLogin("code2", "sjdtbz")).getJSONObject("data").getBoolean("isLogin"));

		// The stored token goes with each request.
		new SharedPreferencesSettings(ZZApplication.getInstance()).setPreferenceValue("tokenid", token);
		// Both calls depend on the tokenid preference set just above. The name written here is
		// read back together with the phone from registration.
		ok(a.updateUserData("改名", "2", "2000-01-01", ""));
		JSONObject info = ok(a.getUserData()).getJSONObject("data").getJSONObject("userInfo");
		assertEquals("改名", info.getString("userName"));
		assertEquals(phone, info.getString("userPhone"));

		assertEquals(3, ok(a.getPaySpecs()).getJSONArray("data").length());
		assertEquals(2, ok(a.getPayTypeList()).getJSONArray("data").length());
		// queryOrder looks up the order id that startPay returns.
		String order = ok(a.startPay("1", "1", "手机动态壁纸-月度会员", server.baseUrl() + "/pay/page/return"))
				.getJSONObject("data").getString("orderLsh");
		assertEquals("1", ok(a.queryOrder(order)).getJSONObject("data").getString("payState"));
		assertEquals(1, ok(a.getBannerList()).getJSONArray("data").length());
		// dictContent is passed to getVipVideos as its URL and must lead to the same 24-entry
		// array as in contentCalls.
		String dict = ok(a.getDictList()).getJSONObject("data").getString("dictContent");
		assertEquals(24, new JSONArray(a.getVipVideos(dict)).length());
	}
}
