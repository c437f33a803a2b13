/*
 * Implements the settings screen: an account header with VIP state, push and media-volume toggles,
 * links to other screens, and setting local images or videos as the wallpaper. onCreate binds the
 * views and sets the first toggle icons. onResume calls doCheckLoginOrNot, which either starts the
 * user-info request (doInBackground, then onSuccess) or shows the logged-out header. The
 * preferences in sps carry state between these steps: login fields, the push flag, and the last
 * wallpaper path and type. The type field is set before the media picker opens (doPassPermission,
 * request code 1) and is read again in onActivityResult to choose between the image and video
 * dialogs.
 */
package com.ls.sjdtbz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.APKVersionCodeUtils;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;
import com.ls.sjdtbz.util.TimeUtils;
import com.ls.sjdtbz.util.UriUtils;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.CircleImageView;
import com.ls.sjdtbz.widget.DialogMaker;
import com.ls.videowallpaper.VideoWallpaper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used by the video-wallpaper dialogs to set normal or silent audio and then apply a video
	 * file as the wallpaper.
	 */
	private VideoWallpaper mVideoWallpaper;
	/**
	 * Preference store for login fields, the push flag and the last wallpaper path/type; onClick
	 * and onResume read it, onSuccess and the wallpaper dialogs write it.
	 */
	private SharedPreferencesSettings sps;

	private TextView tv_versions;

	private ImageView iv_voice_set;
	private ImageView iv_push_set;
	private View ll_zuoping,ll_collect,ll_local_image,ll_local_video,ll_user,ll_pritacy,ll_huifu,ll_kefu,ll_good,ll_share,ll_set_voice,ll_set_push
			,ll_last_time,ll_about_set,v_line_set_voice,v_line_local_image;

	private CircleImageView circleImageView_my_img;
	private TextView textView_my_name,textView_phone,textView_vip_time;
	private FrameLayout fl_vip;
	private ConstraintLayout cs_vip;
	private RelativeLayout cs_opened_vip;
	private LinearLayout ll_login;
	private TextView tv_vip_hint;

	/**
	 * Only the exact value "image" is tested anywhere; any other value takes the video path. The
	 * field resets to "image" if the activity is recreated, so onActivityResult then treats the
	 * picked file as an image.
	 */
	private String type="image";//图片 image 视频 video

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		ZZApplication.getInstance().addActivity(this);

		setHeadVisibility(View.GONE);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FE2E57"));
		StatusBarCompat.changeToLightStatusBar(this);

		sps = new SharedPreferencesSettings(this);
		mVideoWallpaper = new VideoWallpaper();

		tv_versions = findViewById(R.id.tv_versions);
		// The label joins the build channel and the version name, for example channel "A" and
		// version "1.2" give the channel part "A" and the version part "V1.2".
		tv_versions.setText("渠道:"+ZZApplication.qudao+"  "+"版本:V"+ APKVersionCodeUtils.getVerName(this));

		v_line_set_voice = findViewById(R.id.v_line_set_voice);
		v_line_local_image = findViewById(R.id.v_line_local_image);

		ll_zuoping = findViewById(R.id.ll_zuoping);
		ll_collect = findViewById(R.id.ll_collect);
		ll_local_image = findViewById(R.id.ll_local_image);
		ll_local_video = findViewById(R.id.ll_local_video);
		ll_user = findViewById(R.id.ll_user);
		ll_pritacy = findViewById(R.id.ll_pritacy);
		ll_huifu = findViewById(R.id.ll_huifu);
		ll_kefu = findViewById(R.id.ll_kefu);
		ll_good = findViewById(R.id.ll_good);
		ll_share = findViewById(R.id.ll_share);
		iv_voice_set = findViewById(R.id.iv_voice_set);
		ll_set_voice = findViewById(R.id.ll_set_voice);
		ll_last_time = findViewById(R.id.ll_last_time);
		ll_about_set = findViewById(R.id.ll_about_set);
		iv_push_set = findViewById(R.id.iv_push_set);
		ll_set_push = findViewById(R.id.ll_set_push);

		ll_zuoping.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_local_image.setOnClickListener(this);
		ll_local_video.setOnClickListener(this);
		ll_user.setOnClickListener(this);
		ll_pritacy.setOnClickListener(this);
		ll_huifu.setOnClickListener(this);
		ll_kefu.setOnClickListener(this);
		ll_good.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		iv_voice_set.setOnClickListener(this);
		ll_set_voice.setOnClickListener(this);
		ll_about_set.setOnClickListener(this);
		iv_push_set.setOnClickListener(this);
		ll_set_push.setOnClickListener(this);
		ll_last_time.setOnClickListener(this);


		// The first voice icon comes from the music-stream volume at creation: any volume above 0
		// shows "on", and exactly 0 shows "off". It is not refreshed in onResume.
		AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		//获取手机最大音量
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		//获取手机当前音量
		int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(current>0){
			iv_voice_set.setBackgroundResource(R.drawable.icon_on_);
		}else{
			iv_voice_set.setBackgroundResource(R.drawable.icon_off_);
		}
		// Push defaults to true when the key has never been stored, so a fresh install shows the
		// "on" icon.
		if(sps.getPreferenceValue("push",true)){
			iv_push_set.setBackgroundResource(R.drawable.icon_on_);
		}else{
			iv_push_set.setBackgroundResource(R.drawable.icon_off_);
		}

		// For this one channel value, the voice row and both separator lines follow isRealShowAd.
		// Every other channel always shows them and also forces the local-image row visible.
		if("meizu".equals(ZZApplication.qudao)){
			if(ZZApplication.isRealShowAd){
				v_line_set_voice.setVisibility(View.VISIBLE);
				v_line_local_image.setVisibility(View.VISIBLE);
				ll_set_voice.setVisibility(View.VISIBLE);
			}else{
				v_line_set_voice.setVisibility(View.GONE);
				v_line_local_image.setVisibility(View.GONE);
				ll_set_voice.setVisibility(View.GONE);
			}
		}else{
			v_line_set_voice.setVisibility(View.VISIBLE);
			v_line_local_image.setVisibility(View.VISIBLE);
			ll_local_image.setVisibility(View.VISIBLE);
			ll_set_voice.setVisibility(View.VISIBLE);
		}
		// The works row is hidden whatever the channel, after the branches above.
		ll_zuoping.setVisibility(View.GONE);

		// These header views must be bound in onCreate, because doCheckLoginOrNot and onSuccess
		// use them and onResume only runs after onCreate.
		ll_login = findViewById(R.id.ll_login);
		circleImageView_my_img = (CircleImageView)findViewById(R.id.circleImageView_my_img);
		textView_my_name = (TextView) findViewById(R.id.textView_my_name);
		textView_phone = (TextView) findViewById(R.id.textView_phone);
		textView_vip_time = (TextView) findViewById(R.id.textView_vip_time);
		fl_vip = findViewById(R.id.fl_vip);
		cs_vip = findViewById(R.id.cs_vip);
		cs_opened_vip = (RelativeLayout) findViewById(R.id.cs_opened_vip);
		tv_vip_hint = (TextView) findViewById(R.id.tv_vip_hint);
		tv_vip_hint.setOnClickListener(this);
		cs_vip.setOnClickListener(this);
		ll_login.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The check runs on every resume, so the header picks up a login, logout or recharge done
		// on another screen without restarting this one.
		doCheckLoginOrNot();
	}

	/**
	 * 判断是否登录
	 */
	private void doCheckLoginOrNot() {
		// The VIP frame is shown only when isRealShowAd is set; the rest of the login check runs
		// either way.
		if(ZZApplication.isRealShowAd){
			fl_vip.setVisibility(View.VISIBLE);
		}else{
			fl_vip.setVisibility(View.GONE);
		}
		String tokenid = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");//手机号
		// Logged in means both tokenid and userPhone are non-empty. A stored token with an empty
		// phone still gets the logged-out header and no request.
		if(!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)){
			// The same request code is matched in doInBackground and in onSuccess below.
			request(SealHttpAction.REQUEST_CODE_USER_INFO);
		}else{
			textView_my_name.setText(R.string.un_login);
			textView_phone.setText("");
			textView_phone.setVisibility(View.GONE);
			circleImageView_my_img.setImageResource(R.drawable.mine_image_defaul_n);
			updateVipShow(false);
		}
	}

	/**
	 * With isVip true, the "open VIP" panel is hidden and the "opened" panel shown, and the expiry
	 * text appears only when isRealShowAd is set. With false, the expiry text is always hidden and
	 * the panels swap back.
	 */
	public void updateVipShow(boolean isVip){
		if(isVip){
			if(ZZApplication.isRealShowAd){
				textView_vip_time.setVisibility(View.VISIBLE);
			}else{
				textView_vip_time.setVisibility(View.GONE);
			}
			cs_vip.setVisibility(View.GONE);
			cs_opened_vip.setVisibility(View.VISIBLE);
		}else{
			textView_vip_time.setVisibility(View.GONE);
			cs_vip.setVisibility(View.VISIBLE);
			cs_opened_vip.setVisibility(View.GONE);
		}
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		Object result = null;
		switch (requestCode) {
			case SealHttpAction.REQUEST_CODE_USER_INFO:
				result = action.getUserData();
				break;
		}
		return result;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		// The progress dialog is dismissed before the null check, so it closes even when there is
		// nothing to parse.
		DialogMaker.dismissProgressDialog();
		if(result!=null){
			// Assumes the network layer returns the body as a String; any other type would throw
			// ClassCastException here, outside the try.
			String strResult = (String) result;
			switch (requestCode) {
				case SealHttpAction.REQUEST_CODE_USER_INFO:
					try {
						JSONObject json = new JSONObject(strResult);
						String code=json.optString("code");
						// The code is compared as a string. optString gives "" when the key is
						// missing, so a response without a code takes the else branch and logs the
						// user out.
						if("200".equals(code)){
							// getJSONObject and getString throw when "data", "token" or "userInfo"
							// is missing. The outer catch then only logs, so the stored
							// preferences and the header stay as they were.
							JSONObject data=json.getJSONObject("data");
							String token=data.getString("token");
							JSONObject info=data.getJSONObject("userInfo");
							String userCode=info.optString("userCode");
							String userPhone=info.optString("userPhone");
							String userName=info.optString("userName");
							String userUrl=info.optString("userUrl");
							String vipState=info.optString("vipState");
							String vipTime=info.optString("vipTime");
							String vipDay=info.optString("vipDay");
							String gender=info.optString("gender");
							String birthDay=info.optString("birthDay");
							// Every field is stored before the header is updated, so later login
							// checks in onClick and doCheckLoginOrNot see the refreshed token and
							// vipState.
							sps.setPreferenceValue("tokenid", token);
							sps.setPreferenceValue("userCode",userCode);
							sps.setPreferenceValue("userPhone",userPhone);
							sps.setPreferenceValue("userName", userName);
							sps.setPreferenceValue("userUrl", userUrl);
							sps.setPreferenceValue("vipState",vipState);
							sps.setPreferenceValue("vipTime",vipTime);
							sps.setPreferenceValue("vipDay",vipDay);
							sps.setPreferenceValue("gender",gender);
							sps.setPreferenceValue("birthDay",birthDay);

							// vipState is trimmed first, so " 1 " counts as VIP, while "0", "" or
							// a missing field do not.
							if("1".equals(vipState.trim())){//会员标识未过期，是否过期自行算
								updateVipShow(true);
							}else{
								updateVipShow(false);
							}
							if(TextUtils.isEmpty(userName)){//如果用户名为空，就弄个默认的
								// Example: an app name "App" with userCode "123" shows "App123". A
								// missing userCode gives "" from optString, leaving just the app
								// name.
								textView_my_name.setText(getString(R.string.app_name)+userCode);
							}else{
								textView_my_name.setText(userName);
							}
							textView_phone.setText(userPhone);
							textView_phone.setVisibility(View.VISIBLE);
							// The expiry text is filled even for non-VIP users; updateVipShow
							// decides whether it is visible.
							String vipTimeText = TimeUtils.timeStamp2Date2(vipTime,null);
							textView_vip_time.setText("会员到期时间: "+vipTimeText);
							try {
								// Glide loads the avatar centre-cropped, falls back to the default
								// image on error, and caches on disk. Any exception thrown while
								// starting the load is only logged.
								RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.mine_image_defaul_n).diskCacheStrategy(DiskCacheStrategy.ALL);
								Glide.with(this).load(userUrl).apply(options).into(circleImageView_my_img);
							}catch (Exception e){
								e.printStackTrace();
							}
						}else{
							// Any non-200 code is treated as an invalid session, and all ten keys
							// are blanked. The blanking must come before doCheckLoginOrNot: with
							// tokenid empty, that call shows the logged-out header instead of
							// sending the request again.
							sps.setPreferenceValue("tokenid", "");
							sps.setPreferenceValue("userCode","");
							sps.setPreferenceValue("userPhone","");
							sps.setPreferenceValue("userName", "");
							sps.setPreferenceValue("userUrl", "");
							sps.setPreferenceValue("vipState","");
							sps.setPreferenceValue("vipTime","");
							sps.setPreferenceValue("vipDay","");
							sps.setPreferenceValue("gender","");
							sps.setPreferenceValue("birthDay","");
							doCheckLoginOrNot();
							// The toast shows the server's own "message" text, which is empty if
							// the field is absent.
							Toast.makeText(this,json.optString("message"),Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		switch (requestCode) {
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Login state is read once per click and shared by the collect, login and VIP-hint cases
		// below.
		String tokenid = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");//手机号
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
		Intent intent = null;
		switch (v.getId()){
			case R.id.iv_push_set:
			case R.id.ll_set_push:
				// The icon and the stored flag flip together. The stored value starts at true, so
				// the first tap turns push off.
				boolean push = sps.getPreferenceValue("push",true);
                if(push){
					iv_push_set.setBackgroundResource(R.drawable.icon_off_);
					sps.setPreferenceValue("push",false);
				}else{
					iv_push_set.setBackgroundResource(R.drawable.icon_on_);
					sps.setPreferenceValue("push",true);
				}
				break;
			case R.id.iv_voice_set:
			case R.id.ll_set_voice:
				// Both branches send the same mute toggle for the music stream with no flags (0),
				// so no volume UI appears. Only the icon depends on the volume read before the
				// toggle: above 0 shows "off", and 0 shows "on".
				try {
					AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					//获取手机最大音量
					int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					//获取手机当前音量
					int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if(current>0){
						iv_voice_set.setBackgroundResource(R.drawable.icon_off_);
						audio.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE,
								AudioManager.STREAM_MUSIC,
								0);
					}else{
						iv_voice_set.setBackgroundResource(R.drawable.icon_on_);
						audio.adjustSuggestedStreamVolume(AudioManager.ADJUST_TOGGLE_MUTE,
								AudioManager.STREAM_MUSIC,
								0);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.ll_about_set:
				intent = new Intent(SettingsActivity.this,SettingAboutActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_zuoping:
				intent = new Intent(SettingsActivity.this,OurWorkActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_collect:
				// Logged-out users go to login. Logged-in users open favourites directly when
				// isRealShowAd is false; otherwise they need vipState "1", or they get the
				// VIP-only dialog.
				if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					intent = new Intent(SettingsActivity.this,LoginMainActivity.class);
					startActivity(intent);
				}else{
					if(!ZZApplication.isRealShowAd){
						intent = new Intent(SettingsActivity.this,CollectActivity.class);
						startActivity(intent);
					}else{
						String vipState = sps.getPreferenceValue("vipState", "");
						if("1".equals(TextUtils.isEmpty(vipState) ? "" : vipState)){
							intent = new Intent(SettingsActivity.this,CollectActivity.class);
							startActivity(intent);
						}else{
							showAdTipsDownloadDialog();
						}
					}
				}
				break;
			case R.id.ll_local_image:
				// The field is updated as well as passed as an extra, so a later picker result in
				// this activity is read as the same media kind.
				type = "image";
				intent = new Intent(SettingsActivity.this,BiZhiFromLocalActivity.class);
				intent.putExtra("type",type);
				startActivity(intent);
				break;
			case R.id.ll_local_video:
				type = "video";
				intent = new Intent(SettingsActivity.this,BiZhiFromLocalActivity.class);
				intent.putExtra("type",type);
				startActivity(intent);
				break;
			case R.id.ll_user:
				// Both agreement rows open the in-app web page, with the title taken from a string
				// resource.
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content1),"http://agreements.example:8090/agreement/202009201307700240710631424/1");
				break;
			case R.id.ll_pritacy:
				ProgressWebActivity.start(this,getString(R.string.privacy_protocol_content2),"http://agreements.example:8090/agreement/202201271486595430375489536/1");
				break;
			case R.id.ll_huifu:
				// The positive button ("no need") does nothing; the negative button clears the
				// wallpaper. The success toast shows only if clearWallpaper does not throw
				// IOException, which is only logged.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您需要清除手机桌面上的壁纸，恢复系统自带壁纸吗？");
				builder.setPositiveButton("不需要", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton("是的，需要", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    try {
							clearWallpaper();
							Toast.makeText(SettingsActivity.this, "壁纸清除成功", Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				builder.show();
				break;
			case R.id.ll_last_time:
				// bizhi_path and bizhi_type are written by the picker dialogs in onActivityResult.
				// If either is empty, or the file at the path is gone, only a toast is shown.
				String last_time_bizhi_path = sps.getPreferenceValue("bizhi_path", "");
				String last_time_bizhi_type = sps.getPreferenceValue("bizhi_type", "");
				if(TextUtils.isEmpty(last_time_bizhi_path) || TextUtils.isEmpty(last_time_bizhi_type)){
					Toast.makeText(this, "还不存在设置过的壁纸，请先设置壁纸", Toast.LENGTH_SHORT).show();
				}else{
					File last_time_file = new File(last_time_bizhi_path);
					if(!last_time_file.exists()){
						Toast.makeText(this, "壁纸被回收破坏，请重新先设置壁纸", Toast.LENGTH_SHORT).show();
					}else{
						if("image".equals(last_time_bizhi_type)){
							WallpaperManager wpm = WallpaperManager.getInstance(SettingsActivity.this);
							try {
								// The current wallpaper is cleared first and the stored image then
								// decoded and applied; an IOException from either step skips the
								// success toast.
								clearWallpaper();
								Bitmap bitmap = BitmapFactory.decodeFile(last_time_bizhi_path);
								wpm.setBitmap(bitmap);
								Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							// Any stored type other than "image" is treated as video. The user
							// chooses audio or silence before the same path is applied again.
							AlertDialog.Builder builder_last_time = new AlertDialog.Builder(this);
							builder_last_time.setTitle("提示");
							builder_last_time.setMessage("壁纸设置");
							builder_last_time.setPositiveButton("有声设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The audio mode is set before the path is published and the
									// wallpaper applied. The silent branch below follows the same
									// order.
									mVideoWallpaper.setVoiceNormal(SettingsActivity.this);
									ZZApplication.setStrVideoPath(last_time_bizhi_path);
									mVideoWallpaper.setToWallPaper(SettingsActivity.this, last_time_bizhi_path);
								}
							});
							builder_last_time.setNegativeButton("无声设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mVideoWallpaper.setVoiceSilence(SettingsActivity.this);
									ZZApplication.setStrVideoPath(last_time_bizhi_path);
									mVideoWallpaper.setToWallPaper(SettingsActivity.this, last_time_bizhi_path);
								}
							});
							builder_last_time.show();
						}
					}
				}
				break;
			case R.id.ll_kefu:
				showKefuDialog();
				break;
			case R.id.ll_share:
				// Shares a plain-text blurb through the system chooser, so the user picks the
				// target app.
				Intent share_intent = new Intent(Intent.ACTION_SEND);
				share_intent.setType("text/plain");
				share_intent.putExtra(Intent.EXTRA_TEXT,"手机动态壁纸是一款集合海量超高清主题美图、3D动画、动态视频壁纸软件。https://sj.qq.com/myapp/detail.htm?apkName="+getPackageName());
				startActivity(Intent.createChooser(share_intent, "分享到"));
				break;
			case R.id.ll_good:
				// The store page opens only when some installed activity can handle the market
				// URI. Otherwise the tap does nothing, so startActivity cannot fail for lack of a
				// handler.
				if (hasAnyMarketInstalled(this)) {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent_good = new Intent(Intent.ACTION_VIEW, uri);
					intent_good.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_good);
				}
				break;
			case R.id.ll_login:
				// Logged-in users go to their profile screen; otherwise they go to login, using
				// the same two-key rule as doCheckLoginOrNot.
				if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					intent = new Intent(SettingsActivity.this,LoginMainActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(SettingsActivity.this,MyInfoMainActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_vip_hint:
				// The VIP hint leads to recharge only when logged in; otherwise it goes to login
				// first.
				if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					intent = new Intent(SettingsActivity.this,LoginMainActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent(SettingsActivity.this,RechargeActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Shows support hours. One button copies a fixed contact id to the clipboard as plain text
	 * under the label "Label"; the other just closes the dialog.
	 */
	private void showKefuDialog() {
		AlertDialog.Builder builder_kefu = new AlertDialog.Builder(this);
		builder_kefu.setTitle("提示");
		builder_kefu.setMessage("客服上班时间：周一至周五 09:00 - 18:00");
		builder_kefu.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder_kefu.setNegativeButton("复制客服QQ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label", "10000000");
				cm.setPrimaryClip(mClipData);
				Toast.makeText(SettingsActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
			}
		});
		builder_kefu.show();
	}

	/**
	 * Builds an implicit VIEW-less intent with only the market details URI and asks the package
	 * manager for activities that match with the default category. It returns true when at least
	 * one matches and false for an empty list.
	 */
	public boolean hasAnyMarketInstalled(Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return infos.size() == 0 ? false : true;
	}

	//重写activity的onActivityResult方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code given to EasyPermission in doRequestPermission, so those
		// results go back to its helper.
		if (requestCode == 1001) {
			EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == 1) {
			// 1 is the code used by Matisse.forResult in doPassPermission. resultCode is not
			// checked, and a cancelled picker gives null data, so nothing happens then.
			if (data != null) {
				// Only the first URI is used, which matches maxSelectable(1) in the picker setup.
				List<Uri> mSelected = Matisse.obtainResult(data);
				String imageVideoPath = UriUtils.getRealFilePath(this, mSelected.get(0));
				File file_image_video = new File(imageVideoPath);
				if (file_image_video.exists()) {
					// onActivityResult already runs on the UI thread, so runOnUiThread runs the
					// block at once rather than queueing it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The type field decides the dialog, so it must still hold the value
							// set before the picker opened.
							if("image".equals(type)){
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
								builder.setTitle("提示");
								builder.setMessage("确定将该图片设置为壁纸吗？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//存储当前设定壁纸的本地路径，下次点击就可以直接设置成为这个壁纸
										sps.setPreferenceValue("bizhi_path", imageVideoPath);
										sps.setPreferenceValue("bizhi_type", "image");
										WallpaperManager wpm = WallpaperManager.getInstance(SettingsActivity.this);
										try {
                                            clearWallpaper();
                                            Bitmap bitmap = BitmapFactory.decodeFile(imageVideoPath);
                                            wpm.setBitmap(bitmap);
                                            Toast.makeText(SettingsActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.show();
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
								builder.setTitle("提示");
								builder.setMessage("壁纸设置");
								builder.setPositiveButton("有声设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//存储当前设定壁纸的本地路径，下次点击就可以直接设置成为这个壁纸
										sps.setPreferenceValue("bizhi_path", imageVideoPath);
										sps.setPreferenceValue("bizhi_type", "video");
										mVideoWallpaper.setVoiceNormal(SettingsActivity.this);
										ZZApplication.setStrVideoPath(imageVideoPath);
										mVideoWallpaper.setToWallPaper(SettingsActivity.this, imageVideoPath);
									}
								});
								builder.setNegativeButton("无声设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//存储当前设定壁纸的本地路径，下次点击就可以直接设置成为这个壁纸
										sps.setPreferenceValue("bizhi_path", imageVideoPath);
										sps.setPreferenceValue("bizhi_type", "video");
										mVideoWallpaper.setVoiceSilence(SettingsActivity.this);
										ZZApplication.setStrVideoPath(imageVideoPath);
										mVideoWallpaper.setToWallPaper(SettingsActivity.this, imageVideoPath);
									}
								});
								builder.show();
							}
						}
					});
				} else {
					// Shown when the resolved path does not point to an existing file.
					Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
				}
			}
		}
		// super runs for every request code, after the local handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The dialog cannot be cancelled by back or an outside tap, so the user must pick recharge or
	 * cancel.
	 */
	private void showAdTipsDownloadDialog() {
		AlertDialog.Builder builder_custom = new AlertDialog.Builder(this);
		builder_custom.setTitle("提示");
		builder_custom.setMessage("VIP用户才可使用");
		builder_custom.setCancelable(false);
		builder_custom.setNegativeButton("去开通vip", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SettingsActivity.this,RechargeActivity.class);
				startActivity(intent);
			}
		});
		builder_custom.setNeutralButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder_custom.show();
	}

	/**
	 *  请求权限
	 */
	public void doRequestPermission(){
		// Runtime permission requests exist from API 23. Below that, storage access is granted at
		// install, so the picker opens directly.
		if (Build.VERSION.SDK_INT >= 23) {
			EasyPermission.build()
					.setContext(this)  //动态组件必填，因为需要接收回调
					.mRequestCode(1001)//非必填，这里是为了请求多个集合时区分
					.mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)//请求的权限
					.setAutoOpenAppDetails(true)
					.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择共享存储空间的图片或者视频,设为手机壁纸时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
					.mResult(new EasyPermissionResult(){
						@Override
						public void onPermissionsAccess(int requestCode) {
							super.onPermissionsAccess(requestCode);
							// The picker opens only after a grant. A denial just falls through to
							// the library's default handling.
							doPassPermission();
						}
						@Override
						public void onPermissionsDismiss(int requestCode, List<String> permissions) {
							super.onPermissionsDismiss(requestCode, permissions);
						}
					})
					.requestPermission();
		} else {
			//这个说明系统版本在6.0之下，不需要动态获取权限
			doPassPermission();
		}
	}

	/**
	 * 权限通过，进行下一步得操作
	 */
	public void doPassPermission() {
		// The image picker allows camera capture, with files shared through the
		// "<package>.provider" FileProvider authority. The video picker disables capture. Both
		// allow one item and return with code 1 to onActivityResult.
		if("image".equals(type)){
			// Records which kind of local pick is under way under needCaramReason, "localimage"
			// here and "localvideo" below.
			sps.setPreferenceValue("needCaramReason", "localimage");
			Matisse.from(this)
					.choose(MimeType.ofImage())
					.countable(true)
					.capture(true)
					.captureStrategy(new CaptureStrategy(true, getPackageName()+".provider"))
					.maxSelectable(1)
					.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//方向
					.thumbnailScale(0.85f)//缩放倍数
					.imageEngine(new GlideEngine())//选择引擎
					.setOnSelectedListener((uriList, pathList) -> {
						Log.e("onSelected", "onSelected: pathList=" + pathList);
					})
					.showSingleMediaType(true)
					.maxOriginalSize(10)
					.autoHideToolbarOnSingleTap(true)
					.setOnCheckedListener(isChecked -> {
						Log.e("isChecked", "onCheck: isChecked=" + isChecked);
					})
					.forResult(1);
		}else {
			sps.setPreferenceValue("needCaramReason", "localvideo");
			Matisse.from(this)
					.choose(MimeType.ofVideo())
					.countable(true)
					.capture(false)
					.captureStrategy(new CaptureStrategy(true, getPackageName()+".provider"))
					.maxSelectable(1)
					.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//方向
					.thumbnailScale(0.85f)//缩放倍数
					.imageEngine(new GlideEngine())//选择引擎
					.setOnSelectedListener((uriList, pathList) -> {
						Log.e("onSelected", "onSelected: pathList=" + pathList);
					})
					.showSingleMediaType(true)
					.maxOriginalSize(10)
					.autoHideToolbarOnSingleTap(true)
					.setOnCheckedListener(isChecked -> {
						Log.e("isChecked", "onCheck: isChecked=" + isChecked);
					})
					.forResult(1);
		}
	}
}
