/*
 * Binds a phone number to a WeChat account. The WeChat tokens, openId and times arrive as intent
 * extras. The user first requests an SMS code; that reply's data is kept as smsNo, and a resend
 * countdown starts. The user then submits the phone number and code through wxLogin2Register. A
 * "200" reply stores the token and the user profile in preferences and closes the screen; any
 * other code shows the server message. Both requests share one progress dialog and the
 * BaseActivity request flow.
 */
package com.ls.sjdtbz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.CommonUtil;
import com.ls.sjdtbz.util.CountDownTimerUtils;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.DialogMaker;

import org.json.JSONObject;

/**
 * 微信账号未绑定时绑定手机号：短信验证码 + wxLogin2Register，成功后同 LoginActivity 保存登录信息。
 * 微信授权数据来自 LoginMainActivity 的 extras。
 */
public class WxRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone, et_sms;
	private TextView btn_getsms;
	private SharedPreferencesSettings sps;

	private String openId, getAccessTime, accessToken, refreshToken, expiresInTime;
	/**
	 * These are set in onClick or onSuccess on the main thread and read by doInBackground, so each
	 * request uses the values captured before it was issued. smsNo stays null until a send-SMS
	 * reply succeeds.
	 */
	private String phone, sms, smsNo, versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_register);
		ZZApplication.getInstance().addActivity(this);
		setHeadVisibility(View.GONE);
		sps = new SharedPreferencesSettings(this);

		openId = getIntent().getStringExtra("openId");
		getAccessTime = getIntent().getStringExtra("getAccessTime");
		accessToken = getIntent().getStringExtra("accessToken");
		refreshToken = getIntent().getStringExtra("refreshToken");
		expiresInTime = getIntent().getStringExtra("expiresInTime");
		try {
			// If reading the version fails, versionName stays null and is sent as null.
			versionName = CommonUtil.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.tv_base_title)).setText("绑定手机号");
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		btn_getsms = (TextView) findViewById(R.id.btn_getsms);
		btn_getsms.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_sms = (EditText) findViewById(R.id.et_sms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_getsms:
				phone = et_phone.getText().toString().trim();
				// Only this button checks the number's format with isMobile. Register only checks
				// that the phone and code fields are not empty.
				if (CommonUtil.isMobile(phone)) {
					DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
					request(SealHttpAction.REQUEST_CODE_SEND_SMS);
				} else {
					Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_register:
				phone = et_phone.getText().toString().trim();
				sms = et_sms.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(sms)) {
					Toast.makeText(this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
				} else {
					DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
					request(SealHttpAction.REQUEST_CODE_REGISTER);
				}
				break;
		}
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_SEND_SMS:
				return action.sendSms(phone, 2);
			case SealHttpAction.REQUEST_CODE_REGISTER:
				// smsNo comes from the earlier send-SMS reply. If the user registers without first
				// getting a code here, it is sent as null.
				return action.wxLogin2Register(accessToken, refreshToken, openId, expiresInTime, getAccessTime,
						"sjdtbz", versionName, phone, smsNo, sms, "", "1");
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		DialogMaker.dismissProgressDialog();
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject((String) result);
			// Both request types stop here on any code other than "200", after showing the server
			// message.
			if (!"200".equals(json.optString("code"))) {
				Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show();
				return;
			}
			switch (requestCode) {
				case SealHttpAction.REQUEST_CODE_SEND_SMS:
					smsNo = json.getString("data");
					// This runs 120000 ms in total with 1000 ms ticks, so btn_getsms counts down
					// once per second for two minutes.
					new CountDownTimerUtils(btn_getsms, 120000L, 1000L).start();
					Toast.makeText(this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
					break;
				case SealHttpAction.REQUEST_CODE_REGISTER:
					// getJSONObject and getString throw when data, token or userInfo is missing.
					// All three are read before the first preference write, so a malformed reply
					// saves nothing; the exception is only logged.
					JSONObject data = json.getJSONObject("data");
					String token = data.getString("token");
					JSONObject userInfo = data.getJSONObject("userInfo");
					sps.setPreferenceValue("tokenid", token);
					// optString stores "" for any profile field the reply lacks.
					sps.setPreferenceValue("userCode", userInfo.optString("userCode"));
					sps.setPreferenceValue("userPhone", userInfo.optString("userPhone"));
					sps.setPreferenceValue("userName", userInfo.optString("userName"));
					sps.setPreferenceValue("userUrl", userInfo.optString("userUrl"));
					sps.setPreferenceValue("vipState", userInfo.optString("vipState"));
					sps.setPreferenceValue("vipTime", userInfo.optString("vipTime"));
					sps.setPreferenceValue("vipDay", userInfo.optString("vipDay"));
					sps.setPreferenceValue("gender", userInfo.optString("gender"));
					sps.setPreferenceValue("birthDay", userInfo.optString("birthDay"));
					Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		DialogMaker.dismissProgressDialog();
	}
}
