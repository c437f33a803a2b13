/*
 * Runs the launch screen: it requires a privacy agreement, then fetches a remote ad switch before
 * opening MainTabActivity. On first run a dialog that cannot be cancelled must be accepted, which
 * stores IS_AGREE_PRIVACY_PROTOCOL and sends the request; later runs send it straight from
 * onCreate. The reply for REQUEST_CODE_AD is handled in the doInBackground, onSuccess and
 * onFailure overrides. Parsed fields set ZZApplication.isContentJiaMi and, through start,
 * ZZApplication.isRealShowAd. Every outcome of the request, including errors, ends in start and so
 * on the main screen.
 */
package com.ls.sjdtbz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.ScreenUtil;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private ImageView iv_logo;
	private SharedPreferencesSettings sps;

	public static void start(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		// finishAll is called on the application's activity list right after the launch request,
		// closing activities registered earlier through addActivity.
		ZZApplication.getInstance().finishAll();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalash);
		ZZApplication.getInstance().addActivity(this);
		setHeadVisibility(View.GONE);
		sps = new SharedPreferencesSettings(this);
		iv_logo = findViewById(R.id.iv_logo);
		// A different logo drawable is used when ZZApplication.qudao equals one particular channel
		// string.
		if (ZZApplication.qudao.equals("app360")) {
			iv_logo.setBackgroundResource(R.drawable.app360);
		} else {
			iv_logo.setBackgroundResource(R.mipmap.icon);
		}
		// Defaults to false, so a fresh install shows the agreement dialog and sends no request
		// until the user accepts.
		boolean isAgreePrivacyProtocol = sps.getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false);
		if (!isAgreePrivacyProtocol) {
			showPrivacyProtocolDialog();
		} else {
			request(SealHttpAction.REQUEST_CODE_AD);
		}
	}

	public void startJumpMainActivity() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// Finishing keeps the splash out of the back stack.
		finish();
	}

	@Override
	public Object doInBackground(int requestCode, String id) {
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_AD:
				try {
					// Returns the raw response string; an HttpException or any other request code
					// yields null, which onSuccess turns into start(false).
					return action.getAppAd();
				} catch (HttpException e) {
					e.printStackTrace();
					return null;
				}
		}
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		if (result != null) {
			switch (requestCode) {
				case SealHttpAction.REQUEST_CODE_AD:
					try {
						// Expects code 200 and a non-empty data array, and only the first element
						// is read; any other shape or a parse exception falls back to
						// start(false).
						String resultStr = (String) result;
						JSONObject resultObject = new JSONObject(resultStr);
						int code = resultObject.getInt("code");
						if (code == 200) {
							JSONArray dataArrayobject = resultObject.getJSONArray("data");
							if (dataArrayobject.length() > 0) {
								JSONObject info = dataArrayobject.getJSONObject(0);
								String vipMoney = "";
								if (info.has("switchRemark")) {
									vipMoney = info.getString("switchRemark");
								}
								// A missing or empty switchRemark becomes "100".
								if (TextUtils.isEmpty(vipMoney)) {
									vipMoney = "100";
								}
								// switchStatus is read without a has() check, so if it is absent
								// getString throws and the catch calls start(false).
								String showAd = info.getString("switchStatus");
								String isMi = "0";
								// isMi starts at "0"; an empty value or the text "null" in any
								// letter case also becomes "0", and any other value sets
								// isContentJiaMi to true.
								if (info.has("switchJiami")) {
									isMi = info.getString("switchJiami");
									if (isMi == null) {
										isMi = "";
									}
									if (TextUtils.isEmpty(isMi) || "null".equals(isMi.toLowerCase())) {
										isMi = "0";
									}
								}
								if ("0".equals(isMi)) {
									ZZApplication.isContentJiaMi = false;
								} else {
									ZZApplication.isContentJiaMi = true;
								}
								String showVersionCode = "";
								if (info.has("switchUrl")) {
									// switchUrl is used as the server version code; the text
									// "null" becomes an empty string, which start cannot parse.
									showVersionCode = info.getString("switchUrl");
									if (showVersionCode == null || "null".equals(showVersionCode.toLowerCase())) {
										showVersionCode = "";
									}
								}
								if ("1".equals(showAd)) {
									start(true, vipMoney, showVersionCode);
								} else {
									start(false, vipMoney, showVersionCode);
								}
							} else {
								start(false);
							}
						} else {
							start(false);
						}
					} catch (Exception e) {
						start(false);
					}
					break;
			}
		} else {
			start(false);
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		start(false);
	}

	public int getAppVersionCode(Context context) {
		// Falls back to 1 when the package lookup fails.
		int versioncode = 1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versioncode;
	}

	public void start(boolean showAd) {
		// Used for every failure path, so ads are off and the defaults "100" and "" apply.
		start(showAd, "100", "");
	}

	/**
	 * Example: with switchStatus "1" and versionCode "12" on an installed build 12, showAd becomes
	 * false. With versionCode "", parsing fails, newCode keeps 100000000, and showAd stays true
	 * for build 12.
	 */
	public void start(boolean showAd, String vipMoney, String versionCode) {
		int currentCode = getAppVersionCode(this);
		int newCode = 100000000;
		try {
			newCode = Integer.parseInt(versionCode);
		} catch (Exception e) {
		}
		// 当前版本与服务端指定的版本一致时不显示广告
		showAd = showAd && !(newCode == currentCode);
		ZZApplication.isRealShowAd = showAd;
		startJumpMainActivity();
	}

	/**
	 * Kept so that a second call while the dialog is showing returns early.
	 */
	private Dialog mDialog;

	public void showPrivacyProtocolDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		mDialog = new Dialog(this, R.style.dialog_default_style);
		View view = LayoutInflater.from(this).inflate(R.layout.customview_privacy_protocol, null);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		window.setWindowAnimations(R.style.AppBaseTheme);
		mDialog.getWindow().getAttributes();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The dialog cannot be dismissed by back or by an outside touch, so the user must pick one
		// of the two buttons.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		LinearLayout ll_layout = (LinearLayout) mDialog.findViewById(R.id.ll_layout);
		ViewGroup.LayoutParams layoutParams = ll_layout.getLayoutParams();
		ScreenUtil.init(this);
		layoutParams.width = ScreenUtil.getDialogWidth();
		ll_layout.setLayoutParams(layoutParams);
		TextView content = (TextView) mDialog.findViewById(R.id.content);
		// Two placeholder characters are put in front and painted transparent by the span over
		// range 0 to 2, giving the first line a visible indent.
		SpannableStringBuilder sb = new SpannableStringBuilder("缩进" + getText(R.string.privacy_protocol_content));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
		sb.setSpan(colorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		content.setText(sb);
		// Lets long agreement text scroll inside the TextView.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView privacy_protocol_content1 = (TextView) mDialog.findViewById(R.id.privacy_protocol_content1);
		// setFlags replaces the paint's flags with the underline flag alone, so the text is
		// underlined like a link.
		privacy_protocol_content1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacy_protocol_content1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content1), "http://agreement-host.example:8090/agreement/202009201307700240710631424/1");
			}
		});
		TextView privacy_protocol_content2 = (TextView) mDialog.findViewById(R.id.privacy_protocol_content2);
		privacy_protocol_content2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacy_protocol_content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content2), "http://agreement-host.example:8090/agreement/202201271486595430375489536/1");
			}
		});
		((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.privacy_protocol_agree));
		mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before the ad-switch request, so a user who has agreed never sees this
				// dialog again.
				sps.setPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", true);
				mDialog.dismiss();
				request(SealHttpAction.REQUEST_CODE_AD);
			}
		});
		mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
		((TextView) mDialog.findViewById(R.id.cancel)).setText(getString(R.string.privacy_protocol_unagree));
		mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing closes the dialog and the splash without saving the flag, so the dialog
				// returns on the next launch.
				mDialog.dismiss();
				finish();
			}
		});
		mDialog.show();
	}

}
