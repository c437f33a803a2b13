/*
 * Offers two ways to sign in: the SMS button hands off to LoginActivity, and the WeChat button
 * sends a SendAuth request through the WeChat SDK once the agreement box is ticked. The WeChat
 * result comes back indirectly: a broadcast with the action com.ls.sjdtbz.authlogin makes
 * getAccessToken read the auth code from the WX_SP preferences and call request(9). doInBackground
 * turns that request into weChatCodeLogin. onSuccess then either saves the token and profile for a
 * known account or forwards the returned access data to WxRegisterActivity, and it finishes this
 * screen in both cases.
 */
package com.ls.sjdtbz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

// 微信登陆 //
public class LoginMainActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tv_base_title,tv_protocol,tv_protocol2;
	private ImageView iv_left;
	private Button btn_weixin_login,btn_sms_login;

	/**
	 * Filled only in getAccessToken, just before request(9), and read by doInBackground.
	 */
	private String wxAuthCode;
	/**
	 * Created lazily on first use and reused for later requests.
	 */
	private ProgressDialog mProgressDialog;
	private IWXAPI api;
	private SharedPreferencesSettings sps;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregisterReceiver throws for a receiver that is not registered.
	 */
	private ReceiveBroadCast receiveBroadCast;
	private CheckBox checkBox_check;
	private boolean  isAgree = false;
	private LinearLayout ll_yh_ys_root;


	public static void start(Context ctx)
	{
		// Exceptions from the launch or from finishAll are printed and dropped, so the caller is
		// never told the launch failed.
		try{
			final Intent intent = new Intent(ctx, LoginMainActivity.class);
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
		setContentView(R.layout.activity_main_login);
		ZZApplication.getInstance().addActivity(this);
		handleMaterialStatusBar();
		setHeadVisibility(View.GONE);
		setStatusBarMode(this,true);// android6.0以后可以对状态栏文字颜色和图标进行修改

		tv_base_title = (TextView) findViewById(R.id.tv_base_title);
		tv_base_title.setText("选择登录方式");

		initView();
		findViewById(R.id.iv_left).setOnClickListener(this);
		initListener();


		sps = new SharedPreferencesSettings(this);


		// Because registration happens in onCreate, auth broadcasts reach this screen from
		// creation until onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		//通过Action广播过滤
		intentFilter.addAction("com.ls.sjdtbz.authlogin");
		//动态注册广播接收器
		if (Build.VERSION.SDK_INT >= 33) {
			// RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument
			// overload; with the flag, broadcasts from other apps are not delivered.
			registerReceiver(receiveBroadCast,intentFilter,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast,intentFilter);
		}

		checkBox_check = (CheckBox)findViewById(R.id.checkBox_check);
		checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}
		});


		tv_protocol = (TextView)findViewById(R.id.tv_protocol);
		tv_protocol.setOnClickListener(this);
		tv_protocol2 = (TextView)findViewById(R.id.tv_protocol2);
		tv_protocol2.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁动态注册的广播接收器
		unregisterReceiver(receiveBroadCast);
	}
	/**
	 * The broadcast intent is not inspected. The code must already be stored under "code" in WX_SP
	 * before the broadcast is sent; otherwise an empty string is submitted.
	 */
	public void getAccessToken()
	{
		//获取微信授权成功的code
		wxAuthCode = getApplicationContext().getSharedPreferences("WX_SP", MODE_PRIVATE).getString("code", "");
		//获得access_token等信息
		showLoadingDialog("请稍后..");
		// The literal 9 must match the cases in doInBackground and onSuccess, which compare
		// against the same number.
		request(9);
	}

	/**
	 * Every intent matching the filter triggers a new login request, so duplicate broadcasts send
	 * duplicate requests.
	 */
	class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			getAccessToken();
		}
	}

	/**
	 * Creates the dialog once and afterwards only updates its message. Because it is cancelable,
	 * the user can dismiss the spinner while the request still runs.
	 */
	public void showLoadingDialog(String msg)
	{
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			//设置进度条风格，风格为圆形，旋转的
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	public void hideLoadingDialog()
	{
		// The null check covers a reply arriving when no dialog was ever shown.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}


	/**
	 * 将状态栏背景设置为白色
	 */
	private void handleMaterialStatusBar() {
		// Not supported in API level lower than 21
		if (Build.VERSION.SDK_INT < 21) return;

		// Below API 21 nothing changes. The translucent flag is cleared and the background flag
		// added so that the white colour is actually painted.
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
		// Only the light-status-bar bit is toggled; the other visibility bits are preserved.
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
		ll_yh_ys_root = (LinearLayout)findViewById(R.id.ll_yh_ys_root);
		btn_weixin_login = (Button)findViewById(R.id.btn_weixin_login);
		btn_sms_login = (Button)findViewById(R.id.btn_sms_login);
		iv_left=(ImageView)findViewById(R.id.iv_left);
	}

	private void initListener()
	{
		// Runs after initView, which assigns these views. iv_left also gets this same listener in
		// onCreate, and setting it again simply replaces it.
		iv_left.setOnClickListener(this);
		btn_sms_login.setOnClickListener(this);
		btn_weixin_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Launches LoginActivity with a plain Intent rather than LoginActivity.start, so no
			// flags are added and finishAll is not called; this screen then finishes itself. No
			// agreement check applies here, because LoginActivity checks the box itself.
			case R.id.btn_sms_login:
				//短信
				startActivity(new Intent(this,LoginActivity.class));
				finish();
				break;
			case R.id.btn_weixin_login: // 微信登陆
				// WeChat login is refused until the agreement box is ticked; the row shakes and no
				// auth request is sent.
				if(!isAgree)
				{
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shark);
					ll_yh_ys_root.startAnimation(animation);
					Toast.makeText(this,"请勾选并阅读理解平台《用户协议》和《隐私协议》",Toast.LENGTH_SHORT).show();
					return;
				}
				weChatAuthLogin();
				break;
			case R.id.iv_left: // 左上角返回
				finish();
				break;
			case R.id.tv_protocol: //用户协议
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content1),"http://agreement.example:8090/agreement/202009201307700240710631424/1");
				break;
			case R.id.tv_protocol2: //隐私协议
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content2),"http://agreement.example:8090/agreement/202009201307701136811098112/1");
				break;
			default:
				break;
		}
	}

	private void weChatAuthLogin(){
		// The API object is created on the first tap and kept for later taps.
		if(api==null){
			// 通过WXAPIFactory工厂，获得IWXAPI的实例
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		}
		final SendAuth.Req req = new SendAuth.Req();
		// The requested scope and the state string are sent with the request as fixed values.
		req.scope = "snsapi_userinfo";
		req.state = "wx_login_duzun";
		api.sendReq(req);
	}

	public static String getAppVersionName(Context context) {
		// Returns an empty string when the package info has no version name or the lookup throws;
		// the exception is only logged.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException
	{
		switch (requestCode)
		{
			// Sends the stored auth code together with the fixed "sjdtbz" tag.
			case 9:
				return action.weChatCodeLogin(wxAuthCode,"sjdtbz");
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result)
	{
		try {
			// Hidden in its own try so that a dialog error cannot stop the reply handling below.
			hideLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == null) {
			return;
		}
		String response;
		JSONObject json,subJSON;
		switch (requestCode) {
			case 9:
				try {
					response = (String) result;
					json = new JSONObject(response);
					// A code other than "200" shows the server's message. Missing keys or a
					// non-JSON reply throw into the catch, and nothing is shown.
					if(json.getString("code").equals("200")) {
						subJSON = json.getJSONObject("data");
						// getBoolean throws when isLogin is absent, so such a reply is dropped
						// without a message.
						boolean isLogin = subJSON.getBoolean("isLogin");
						if(isLogin)
						{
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


							// The token is read before any write, so a reply without it stores no
							// profile field either.
							String token = subJSON.getString("token");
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

							//登录成功
							Toast.makeText(this,"登录成功",Toast.LENGTH_SHORT).show();
							finish();
						}
						else
						{
							// 未绑定账号，跳转到微信注册页
							JSONObject subJSON2 = subJSON.getJSONObject("userInfo");
							// Only openId is read leniently. The four access values are read from
							// data, not userInfo, with getString, so a missing one aborts before
							// WxRegisterActivity starts.
							String openId = subJSON2.optString("openId");
							String getAccessTime = subJSON.getString("getAccessTime");
							String accessToken = subJSON.getString("accessToken");
							String refreshToken = subJSON.getString("refreshToken");
							String expiresInTime = subJSON.getString("expiresInTime");

							// Each value is passed as a String extra under the same key it was
							// read from.
							Intent intent = new Intent(this,WxRegisterActivity.class);
							intent.putExtra("openId",openId);
							intent.putExtra("getAccessTime",getAccessTime);
							intent.putExtra("accessToken",accessToken);
							intent.putExtra("refreshToken",refreshToken);
							intent.putExtra("expiresInTime",expiresInTime);
							startActivity(intent);
							finish();
						}
					}
					else{
						Toast.makeText(this,json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Only the dialog is hidden; a failure shows no message, and the screen stays open for
		// another attempt.
		try {
			hideLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
