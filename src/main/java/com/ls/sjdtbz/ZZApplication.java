/*
 * Holds process-wide state that screens share through static fields: the channel name read from
 * manifest meta-data at startup, the ad and content switches, the list and video that the video
 * detail page pages through, and the live-wallpaper path. onCreate stores the single instance, so
 * getInstance returns null until it has run. Screens register through addActivity so that
 * finishAll can close every recorded one at once. initLoginSDK registers APP_ID with the WeChat
 * SDK.
 */
package com.ls.sjdtbz;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ls.sjdtbz.util.entity.VideowpBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {

	/** 微信开放平台的 AppID（与 LoginMainActivity 中的相同） */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/** 清单 meta-data 中的渠道名 */
	private static final String CHANNEL_KEY = "CHANNEL";

	/** 渠道 */
	public static String qudao = "";
	/** 是否显示广告 / 是否内容加密：SplashActivity 按开关接口设置 */
	public static boolean isRealShowAd = false;
	public static boolean isContentJiaMi = false;

	/** 当前列表（视频详情页按它翻页） */
	public static List<Object> items = new ArrayList<Object>();
	/** 点击的视频 */
	public static VideowpBean VideowpBean;
	/** 设为动态壁纸的视频路径 */
	public static String strVideoPath;

	private static ZZApplication instance;
	/**
	 * Holds strong references until finishAll clears them. Nothing here removes a single activity.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// If the package lookup fails or the CHANNEL key is absent, qudao keeps its initial
			// value. String.valueOf turns a numeric meta-data value into its text.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				qudao = String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static ZZApplication getInstance() {
		return instance;
	}

	public static void setItems(List<Object> list) {
		items = list;
	}

	public static void setStrVideoPath(String path) {
		strVideoPath = path;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有记录的页面 */
	public void finishAll() {
		for (Activity activity : activities) {
			// Activities that are already finishing are skipped. clear() then drops every
			// reference, including theirs.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** 向微信注册应用 */
	public void initLoginSDK() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}
}
