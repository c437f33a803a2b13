/*
 * Runs an SMS-code login screen where both request buttons are refused until the agreement box is
 * ticked. After that check, the phone field is validated and either a code-send or a login request
 * is issued through request(). onClick copies the phone and code into fields, doInBackground reads
 * those fields to call the matching SealHttpAction method, and onSuccess parses the JSON reply. A
 * successful send stores the returned data string in smsNo, which the later login call passes
 * back. A successful login writes the token and profile fields to SharedPreferencesSettings and
 * closes the screen.
 */
package com.ls.sjdtbz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

// 短信登录 //
public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tv_base_title,btn_getsms,tv_protocol,tv_protocol2;
	private EditText et_phone,et_sms;
	private ImageView iv_left;
	private Button btn_register;
	private LinearLayout ll_yh_ys_root;

	/**
	 * Snapshots taken in onClick; doInBackground reads these rather than the views, so edits made
	 * while a request runs are not sent. smsNo stays null until a send succeeds, so a login
	 * attempted before any send passes null.
	 */
	private String phone,sms,smsNo;
	private SharedPreferencesSettings sps;
	private String versionName;
	private CheckBox checkBox_check;
	/**
	 * Mirrors the checkbox through its change listener; it starts false, so both request buttons
	 * are refused until the user ticks the box.
	 */
	private boolean isAgree = false;

	public static void start(Context ctx)
	{
		// Any exception from the launch or from finishAll is printed and dropped, so the caller is
		// never told the launch failed.
		try{
			final Intent intent = new Intent(ctx, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ctx.startActivity(intent);
			ZZApplication.getInstance().finishAll();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_login);
		ZZApplication.getInstance().addActivity(this);

		handleMaterialStatusBar();
		setHeadVisibility(View.GONE);
		setStatusBarMode(this,true);// android6.0以后可以对状态栏文字颜色和图标进行修改

		sps = new SharedPreferencesSettings(this);

		try {
			// If this throws, versionName stays null, and that null is what the login request then
			// sends.
			versionName = CommonUtil.getVersionName(LoginActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		// initListener must run after initView, because it uses btn_register and btn_getsms, which
		// are assigned there.
		initView();
		initListener();
	}

	/**
	 * 将状态栏背景设置为白色
	 */
	private void handleMaterialStatusBar() {
		// Not supported in API level lower than 21
		if (Build.VERSION.SDK_INT < 21) return;

		// The method returns early below API 21 because setStatusBarColor does not exist there.
		// The translucent flag is cleared and the bar-background flag is added because the window
		// only paints the status bar colour when it draws the system bar backgrounds itself and is
		// not translucent.
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.WHITE);
	}



	/**
	 * 设置状态栏颜色模式，
	 *
	 * @param darkMode 为true时状态栏文字和图标使用深色
	 */
	public static void setStatusBarMode(Activity activity, boolean darkMode) {
		// The light-status-bar flag exists from API 23, so older versions are left unchanged. OR
		// sets and AND-NOT clears only that bit, keeping every other visibility bit; with darkMode
		// true the icons turn dark, so they stay visible on the white bar set by
		// handleMaterialStatusBar.
		if (Build.VERSION.SDK_INT >= 23) {
			View decorView = activity.getWindow().getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (darkMode) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}
	}

	// 初始化页面UI控件
	private void initView()
	{
		/// 协议勾选
		checkBox_check = (CheckBox)findViewById(R.id.checkBox_check);
		// The listener only copies the state into isAgree; the click handlers read that field, not
		// the checkbox.
		checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}
		});
		ll_yh_ys_root = (LinearLayout)findViewById(R.id.ll_yh_ys_root);


		btn_getsms = (TextView)findViewById(R.id.btn_getsms);
		tv_base_title = (TextView) findViewById(R.id.tv_base_title);
		tv_base_title.setText("短信登录");

		tv_protocol = (TextView)findViewById(R.id.tv_protocol);
		tv_protocol.setOnClickListener(this);
		tv_protocol2 = (TextView)findViewById(R.id.tv_protocol2);
		tv_protocol2.setOnClickListener(this);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_sms = (EditText)findViewById(R.id.et_sms);
		btn_register= (Button)findViewById(R.id.btn_register);
	}

	private void initListener()
	{
		btn_register.setOnClickListener(this);
		btn_getsms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The protocol pages open whether or not the box is ticked, so the user can read them
		// before agreeing.
		switch (v.getId())
		{
			case R.id.iv_left: // 左上角返回
				finish();
				break;
			case R.id.tv_protocol: //用户协议
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content1),"http://agreement.example:8090/agreement/202009201307700240710631424/1");
				break;
			case R.id.tv_protocol2: //隐私协议
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content2),"http://agreement.example:8090/agreement/202009201307701136811098112/1");
				break;
			case R.id.btn_getsms:
				//验证码
				if(!isAgree)
				{
					// On refusal the agreement row shakes and the method returns before the phone
					// is read.
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shark);
					ll_yh_ys_root.startAnimation(animation);
					Toast.makeText(this,"请先勾选阅读并理解平台《用户协议》和《隐私协议》",Toast.LENGTH_SHORT).show();
					return;
				}
				// The trimmed phone is stored in the field that doInBackground later sends. An
				// empty value and one rejected by CommonUtil.isMobile get the same toast.
				phone = et_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone))
				{
					Toast.makeText(LoginActivity.this,R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
				}
				else
				{
					//验证手机信息是否正确
					if(CommonUtil.isMobile(phone))
					{
						//发送验证码
						DialogMaker.showProgressDialog(LoginActivity.this, getString(R.string.text_load), false);
						// The progress dialog shown just above is dismissed in both onSuccess and
						// onFailure.
						request(SealHttpAction.REQUEST_CODE_SEND_SMS);
					}
					else
					{
						Toast.makeText(LoginActivity.this,R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case R.id.btn_register:
				//短信登录
				if(!isAgree)
				{
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shark);
					ll_yh_ys_root.startAnimation(animation);
					Toast.makeText(this,"请先勾选阅读并理解平台《用户协议》和《隐私协议》",Toast.LENGTH_SHORT).show();
					return;
				}
				// Only emptiness is checked here, not the phone format, so a login can be
				// requested for a number that the send button would reject.
				phone = et_phone.getText().toString().trim();
				sms = et_sms.getText().toString().trim();
				if(TextUtils.isEmpty(phone))
				{
					Toast.makeText(LoginActivity.this,R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
				}
				else if(TextUtils.isEmpty(sms))
				{
					Toast.makeText(LoginActivity.this,R.string.sms_limit, Toast.LENGTH_SHORT).show();
				}
				else
				{
					//登录
					DialogMaker.showProgressDialog(LoginActivity.this, getString(R.string.text_load), false);
					request(SealHttpAction.REQUEST_CODE_LOGIN);
				}
				break;

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException
	{
		// Switches on the same constants that onClick passes to request(); any other code yields
		// null, which onSuccess ignores.
		switch (requestCode)
		{
			case SealHttpAction.REQUEST_CODE_SEND_SMS:
				return action.sendSms(phone, 2);
			case SealHttpAction.REQUEST_CODE_LOGIN:
				// smsNo comes from the last successful send reply, and phone and sms from the last
				// login click.
				return action.smsLogin(phone, "", "", sms, smsNo, "0", "sjdtbz", versionName);
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result)
	{
		// The dialog is dismissed before the null check so every return path hides it.
		DialogMaker.dismissProgressDialog();
		if (result == null) {
			return;
		}
		String response;
		JSONObject json, subJSON;
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_SEND_SMS:
				try {
					response = (String) result;
					json = new JSONObject(response);
					// A code other than "200" shows the server's message. A missing key, a
					// non-JSON reply or a non-String result throws into the catch, which prints
					// the error and shows nothing.
					if (json.getString("code").equals("200")) {
						smsNo = json.getString("data");
						// The timer is created only after a "200" reply, so a failed send leaves
						// btn_getsms as it was; each successful send starts a new timer with
						// 120000L and 1000L.
						CountDownTimerUtils timer = new CountDownTimerUtils(btn_getsms, 120000L, 1000L);
						timer.start();
						Toast.makeText(LoginActivity.this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case SealHttpAction.REQUEST_CODE_LOGIN:
				try {
					response = (String) result;
					json = new JSONObject(response);
					if(json.getString("code").equals("200")) {
						// The token and userInfo are read with throwing getters before any write,
						// so a reply lacking either stores nothing. The profile fields use
						// optString, which gives an empty string for any absent key.
						subJSON = json.getJSONObject("data");
						String token = subJSON.getString("token");
						JSONObject subJSON2 = subJSON.getJSONObject("userInfo");
						String userCode = subJSON2.optString("userCode");
						String userPhone = subJSON2.optString("userPhone");
						String userName = subJSON2.optString("userName");
						String userUrl = subJSON2.optString("userUrl");
						String vipState = subJSON2.optString("vipState");
						String vipTime = subJSON2.optString("vipTime");
						String vipDay = subJSON2.optString("vipDay");
						String gender = subJSON2.optString("gender");
						String birthDay = subJSON2.optString("birthDay");


						sps.setPreferenceValue("tokenid",token);
						sps.setPreferenceValue("userCode",userCode);
						sps.setPreferenceValue("userPhone",userPhone);
						sps.setPreferenceValue("userName",userName);
						sps.setPreferenceValue("userUrl",userUrl);
						sps.setPreferenceValue("vipState",vipState);
						sps.setPreferenceValue("vipTime",vipTime);
						sps.setPreferenceValue("vipDay",vipDay);
						sps.setPreferenceValue("gender",gender);
						sps.setPreferenceValue("birthDay",birthDay);



						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();


						// The screen closes only on the "200" path; failures keep it open for
						// another try.
						finish();
					}else{
						Toast.makeText(LoginActivity.this,json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return;

		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Only the dialog is hidden; no message is shown for a failed request.
		DialogMaker.dismissProgressDialog();
	}
}
