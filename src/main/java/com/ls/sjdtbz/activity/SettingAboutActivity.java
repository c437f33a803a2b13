/*
 * Shows a settings and about screen whose rows open agreement pages in ProgressWebActivity and let
 * the user pick a local image or video to set as the device wallpaper. A click on either media row
 * first requires a stored token and phone, which otherwise sends the user to login. When
 * ZZApplication.isRealShowAd is set, it also requires a stored vipState of "1", and otherwise
 * offers a VIP dialog. A permitted click stores the media kind in the shared type field and then
 * runs doRequestPermission, doPassPermission (the Matisse picker under result code 1) and
 * onActivityResult. onActivityResult reads type again to choose between an image confirmation
 * dialog and a video dialog with sound or silent options.
 */
package com.ls.sjdtbz.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;
import com.ls.sjdtbz.util.UriUtils;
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

//关于或设置的地方
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView mBack;
	private RelativeLayout ll_user_setting, ll_pritacy;
	private TextView tv_icp;
	private View ll_local_image, ll_local_video;
	/**
	 * Preference store read for tokenid, userPhone and vipState, and written with needCaramReason,
	 * bizhi_path and bizhi_type.
	 */
	private SharedPreferencesSettings sps;
	/**
	 * Created once in onCreate and reused by both video dialog buttons to apply the chosen file.
	 */
	private VideoWallpaper mVideoWallpaper;

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingAboutActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of this screen to the
		// front instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		setHeadVisibility(View.GONE);
		// Registers with the application's activity list, the list that ZZApplication.finishAll
		// acts on when SplashActivity.start is called.
		ZZApplication.getInstance().addActivity(this);
		int statusColor = getResources().getColor(R.color.main_bg);
		StatusBarCompat.setStatusBarColor(this, statusColor);
		StatusBarCompat.changeToLightStatusBar(this);
		sps = new SharedPreferencesSettings(this);
		mVideoWallpaper = new VideoWallpaper();
		mBack = findViewById(R.id.mBack);
		mBack.setOnClickListener(this);
		ll_user_setting = findViewById(R.id.ll_user_setting);
		ll_user_setting.setOnClickListener(this);
		ll_pritacy = findViewById(R.id.ll_pritacy);
		ll_pritacy.setOnClickListener(this);
		tv_icp = findViewById(R.id.tv_icp);
		tv_icp.setOnClickListener(this);
		ll_local_image = findViewById(R.id.ll_local_image);
		ll_local_video = findViewById(R.id.ll_local_video);
		ll_local_image.setOnClickListener(this);
		ll_local_video.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Both values are read on every click, even for rows that ignore them; an empty string in
		// either one counts as logged out for the two media rows.
		String tokenid = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");
		switch (v.getId())
		{
			case R.id.mBack:
				finish();
				break;
			case R.id.ll_user_setting:
				ProgressWebActivity.start(this, getString(R.string.privacy_protocol_content1), "http://agreement-host.example:8090/agreement/202009201307700240710631424/1");
				break;
			case R.id.ll_pritacy:
				ProgressWebActivity.start(this, getString(R.string.privacy_protocol_content2), "http://agreement-host.example:8090/agreement/202201271486595430375489536/1");
				break;
			case R.id.tv_icp:
				ProgressWebActivity.start(this, "ICP备案查询", "https://beian.miit.gov.cn");
				break;
			// Login comes first; with isRealShowAd false every logged-in user goes on, and with it
			// true only a stored vipState of "1" does.
			case R.id.ll_local_image://设置图片
				if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					startActivity(new Intent(SettingAboutActivity.this, LoginMainActivity.class));
				} else {
					if (ZZApplication.isRealShowAd) {
						String vipState = sps.getPreferenceValue("vipState", "");
						vipState = !TextUtils.isEmpty(vipState) ? vipState : "";
						if ("1".equals(vipState)) {
							// type is set before the permission request because doPassPermission
							// and the later picker result read this field rather than receiving an
							// argument.
							type = "image";
							doRequestPermission();
						} else {
							showAdTipsDownloadDialog();
						}
					} else {
						type = "image";
						doRequestPermission();
					}
				}
				break;
			// Same gate as the image row; only the type stored for the later steps differs.
			case R.id.ll_local_video://设置视频
				if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					startActivity(new Intent(SettingAboutActivity.this, LoginMainActivity.class));
				} else {
					if (ZZApplication.isRealShowAd) {
						String vipState = sps.getPreferenceValue("vipState", "");
						vipState = !TextUtils.isEmpty(vipState) ? vipState : "";
						if ("1".equals(vipState)) {
							type = "video";
							doRequestPermission();
						} else {
							showAdTipsDownloadDialog();
						}
					} else {
						type = "video";
						doRequestPermission();
					}
				}
				break;
		}
	}

	/**
	 * Shown in place of the picker when ads are on and the user is not VIP; the button that opens
	 * RechargeActivity is the only one that leads anywhere, and the cancel button just closes the
	 * dialog.
	 */
	private void showAdTipsDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("VIP用户才可使用");
		builder.setCancelable(false); //设置按钮是否可以按返回键取消, false不可取消，true可以取消
		builder.setNegativeButton("去开通vip", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SettingAboutActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Shared between the click handler and the asynchronous picker result; it starts as image.
	 */
	private String type = "image";
	public void doRequestPermission()
	{
		// Below Android 6.0 storage permissions come with installation, so the picker opens
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)        //6.0以上动态获取权限
		{
			// Request code 1001 must match the case in onActivityResult that forwards to
			// EasyPermissionHelper; doPassPermission runs only from the grant callback.
			EasyPermission.build().setContext(this)
					.mRequestCode(1001)
					.mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setAutoOpenAppDetails(true)
					//自定义权限申请对话框展示的对话框内容
					.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择共享存储空间的图片或者视频,设为手机壁纸时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
					.mResult(new EasyPermissionResult()
					{
						/**
						 * 接受权限
						 */
						@Override
						public void onPermissionsAccess(int requestCode) {
							super.onPermissionsAccess(requestCode);
							doPassPermission();
						}

						/**
						 * 拒绝权限
						 */
						@Override
						public void onPermissionsDismiss(int requestCode, List<String> permissions) {
							// On denial nothing else happens and the picker stays closed.
							super.onPermissionsDismiss(requestCode, permissions);
						}
					}).requestPermission();
		} else {
			doPassPermission();
		}
	}

	/**
	 * Records needCaramReason, then opens Matisse for a single item of one media type with result
	 * code 1; the image picker also allows camera capture through the FileProvider authority built
	 * from the package name, while the video picker does not.
	 */
	public void doPassPermission()
	{//执行自己的业务
		if ("image".equals(type)) {
			sps.setPreferenceValue("needCaramReason", "localimage");
			Matisse.from(this)
					.choose(MimeType.ofImage())
					.countable(true)
					.capture(true)
					.captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
					.maxSelectable(1)
					.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					.thumbnailScale(0.85f)
					.imageEngine(new GlideEngine())
					.setOnSelectedListener((paths, uris) -> {
						// Only logs; the chosen item is read from the returned Intent in
						// onActivityResult.
						Log.e("onSelected", "onSelected: pathList=" + uris);
					})
					.showSingleMediaType(true)
					.maxOriginalSize(10)
					.autoHideToolbarOnSingleTap(true)
					.setOnCheckedListener(isChecked -> {
						Log.e("isChecked", "onCheck: isChecked=" + isChecked);
					})
					.forResult(1);
		} else {
			// Same picker setup as the image branch, with video types, no capture and reason
			// "localvideo".
			sps.setPreferenceValue("needCaramReason", "localvideo");
			Matisse.from(this)
					.choose(MimeType.ofVideo())
					.countable(true)
					.capture(false)
					.captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
					.maxSelectable(1)
					.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					.thumbnailScale(0.85f)
					.imageEngine(new GlideEngine())
					.setOnSelectedListener((paths, uris) -> {
						Log.e("onSelected", "onSelected: pathList=" + uris);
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the runtime permission answer to EasyPermissionHelper, which drives the grant and
		// denial callbacks set up in doRequestPermission.
		EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Code 1001 belongs to the permission library and code 1 to the Matisse picker; any other
		// code goes straight to the superclass call at the end.
		switch (requestCode)
		{
			case 1001://对应上方 mRequestCode()中的唯一标识
				EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
			case 1:
				// A null Intent skips the whole branch, with no dialog and no toast.
				if (null != data)
				{
					List<Uri> mSelected = Matisse.obtainResult(data);
					// Only the first Uri is used, matching maxSelectable(1); UriUtils turns it
					// into a file path that can be stored and decoded.
					String imageVideoPath = UriUtils.getRealFilePath(this, mSelected.get(0));
					File file = new File(imageVideoPath);
					// A path that does not name an existing file gets the header_obtain_err toast
					// and no dialog.
					if(file.exists()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// type still holds the value set by the click that opened the
								// picker, so it decides which dialog appears.
								if ("image".equals(type)) {
									android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingAboutActivity.this);
									builder.setTitle("提示");
									builder.setMessage("确定将该图片设置为壁纸吗？");
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The preferences are written before the wallpaper is
											// set. If setBitmap throws IOException, the stored
											// path and type still point at this image, and a
											// failure toast appears.
											sps.setPreferenceValue("bizhi_path", imageVideoPath);
											sps.setPreferenceValue("bizhi_type", "image");
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(SettingAboutActivity.this);
											try {
												// The current wallpaper is cleared before the
												// selected image is decoded and applied.
												clearWallpaper();
												// The file is decoded at full size into a single
												// Bitmap that is passed to setBitmap.
												Bitmap bmp = BitmapFactory.decodeFile(imageVideoPath);
												wallpaperManager.setBitmap(bmp);
												Toast.makeText(SettingAboutActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
											} catch (IOException e) {
												e.printStackTrace();
												Toast.makeText(SettingAboutActivity.this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
											}
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder.show();
								} else {
									android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingAboutActivity.this);
									builder.setTitle("提示");
									builder.setMessage("壁纸设置");
									// Both video buttons store the same preferences, hand the path
									// to ZZApplication and VideoWallpaper, and show the success
									// toast; they differ only in setVoiceNormal versus
									// setVoiceSilence.
									builder.setPositiveButton("有声设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											sps.setPreferenceValue("bizhi_path", imageVideoPath);
											sps.setPreferenceValue("bizhi_type", "video");
											VideoWallpaper.setVoiceNormal(SettingAboutActivity.this);
											// The path is also kept in ZZApplication, apart from
											// the preference store.
											ZZApplication.setStrVideoPath(imageVideoPath);
											mVideoWallpaper.setToWallPaper(SettingAboutActivity.this, imageVideoPath);
											Toast.makeText(SettingAboutActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
										}
									});
									builder.setNegativeButton("无声设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											sps.setPreferenceValue("bizhi_path", imageVideoPath);
											sps.setPreferenceValue("bizhi_type", "video");
											VideoWallpaper.setVoiceSilence(SettingAboutActivity.this);
											ZZApplication.setStrVideoPath(imageVideoPath);
											mVideoWallpaper.setToWallPaper(SettingAboutActivity.this, imageVideoPath);
											Toast.makeText(SettingAboutActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
										}
									});
									builder.show();
								}
							}
						});
					} else {
						Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
		// Reached for every request code, after the local handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
