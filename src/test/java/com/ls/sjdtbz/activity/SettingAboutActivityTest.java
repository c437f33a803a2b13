/*
 * Drives SettingAboutActivity, reached the way a user reaches it from SettingsActivity, through
 * picking a local image or video and making it the wallpaper. openFromSettings taps the about row
 * and builds the screen from the intent that tap started. pick checks that the picker targeted the
 * expected MediaStore collection and answers with a file URI. press taps a dialog button and
 * drains the main looper. Results are read back from the shadow WallpaperManager, the latest
 * toast, and the SharedPreferencesSettings keys bizhi_path and bizhi_type, which record the last
 * wallpaper.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest extends AppTestSupport {

	/**
	 * Building from the exact intent SettingsActivity started means any extras it adds reach
	 * SettingAboutActivity as they would in the app.
	 */
	private SettingAboutActivity openFromSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_about_set).performClick();
		return Robolectric.buildActivity(SettingAboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** The picker the row opened, answered with the file. */
	private static void pick(Activity about, Uri expected, File file) {
		// getNextStartedActivity consumes the intent, so each call to pick must follow exactly one
		// picker launch.
		Intent pick = shadowOf(about).getNextStartedActivity();
		assertEquals(expected, pick.getData());
		// RESULT_OK with a file URI routes the file into the activity's result handling, as a real
		// picker would.
		shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Callers only use this after an AlertDialog has been shown; with no dialog the cast yields
	 * null and the next call fails.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs whatever the button handler posted, so toasts and started
		// intents are visible to the asserts that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedImageAndVideoBecomeTheWallpaper() throws Exception {
		SettingAboutActivity about = openFromSettings();
		about.findViewById(R.id.ll_local_image).performClick();
		// With no token stored, the row sends the user to LoginMainActivity instead of the picker.
		assertEquals(LoginMainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// A stored token and phone are enough for the row to treat the user as logged in; no
		// server call is made here.
		SharedPreferencesSettings sps = new SharedPreferencesSettings(about);
		sps.setPreferenceValue("tokenid", "token");
		sps.setPreferenceValue("userPhone", "13800000000");
		// A real 30x50 PNG is written so that decoding succeeds and the applied wallpaper's width
		// can be checked as 30.
		File image = new File(about.getFilesDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		about.findViewById(R.id.ll_local_image).performClick();
		// The image row asks for a permission first; granting it lets the picker start.
		answerPermissions(about, true);
		pick(about, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		assertEquals("确定将该图片设置为壁纸吗？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
		// FLAG_SYSTEM reads back the home-screen bitmap; a width of 30 shows that the picked file
		// was the one applied.
		assertEquals(30, shadowOf(WallpaperManager.getInstance(about)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertEquals(image.getPath(), sps.getPreferenceValue("bizhi_path", ""));
		assertEquals("image", sps.getPreferenceValue("bizhi_type", ""));

		// A video: sound or silent, then the live wallpaper is asked for.
		File video = new File(about.getFilesDir(), "pick.mp4");
		// An empty file is enough, because the video path is only stored and handed on, never
		// decoded in this test.
		new FileOutputStream(video).close();
		about.findViewById(R.id.ll_local_video).performClick();
		// Unlike the image tap, no permission answer is given before this pick.
		pick(about, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		// The positive button chooses sound, which the voice flag in the video_live_wallpaper
		// preferences then records as true.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(about).getNextStartedActivity().getAction());
		assertEquals(video.getPath(), sps.getPreferenceValue("bizhi_path", ""));
		assertEquals("video", sps.getPreferenceValue("bizhi_type", ""));
		assertTrue(about.getSharedPreferences("video_live_wallpaper", 0).getBoolean("voice", false));

		// A picked file that is not there.
		ShadowDialog.reset();
		about.findViewById(R.id.ll_local_image).performClick();
		// none.png is never created, so only the header_obtain_err toast appears and no dialog
		// follows.
		pick(about, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(about.getFilesDir(), "none.png"));
		assertEquals(about.getString(R.string.header_obtain_err), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withAdsOnlyVipMayPick() {
		// isRealShowAd is a static ZZApplication flag; with it on, picking is gated by vipState.
		ZZApplication.isRealShowAd = true;
		SettingAboutActivity about = openFromSettings();
		// A logged-in user who is not VIP; later the test sets vipState to "1" through the
		// returned settings.
		SharedPreferencesSettings sps = storeLogin("0");
		about.findViewById(R.id.ll_local_video).performClick();
		assertEquals("VIP用户才可使用", shadowOf(dialog()).getMessage());
		// On the VIP dialog the negative button leads to RechargeActivity.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(RechargeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		sps.setPreferenceValue("vipState", "1");
		about.findViewById(R.id.ll_local_video).performClick();
		// Once vipState is "1", the tap goes on to the runtime permission request, which
		// Robolectric records as a started activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(about).getNextStartedActivity().getAction());
	}
}
