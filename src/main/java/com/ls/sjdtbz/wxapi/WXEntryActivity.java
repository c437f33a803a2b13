/*
 * Receives the WeChat SDK's callback intents and lets the SDK dispatch them to onReq or onResp;
 * every path shown ends in finish. For a successful auth response, the code is committed before
 * the broadcast is sent, so the receiver finds it already stored.
 */
package com.ls.sjdtbz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ls.sjdtbz.ZZApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：授权成功时把 code 存进 "WX_SP"，再发 "com.ls.sjdtbz.authlogin" 广播，
 * LoginMainActivity 收到后用这个 code 登录。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is created once here and reused by onNewIntent when the activity gets a
		// new callback.
		api = WXAPIFactory.createWXAPI(this, ZZApplication.APP_ID, false);
		// 不是微信发来的 Intent 时直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest callback when the running activity is
		// reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// 微信发来的请求（如打开应用）没有要处理的
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// commit writes synchronously, unlike apply, so the code is saved before the broadcast
			// goes out; failed or cancelled auth and other response types store nothing and send
			// nothing.
			getApplicationContext().getSharedPreferences("WX_SP", MODE_PRIVATE).edit()
					.putString("code", ((SendAuth.Resp) resp).code).commit();
			// LoginMainActivity 的接收器是 RECEIVER_NOT_EXPORTED，只收本应用的广播
			sendBroadcast(new Intent("com.ls.sjdtbz.authlogin").setPackage(getPackageName()));
		}
		finish();
	}
}
