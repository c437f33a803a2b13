/*
 * Robolectric test of adding the user's own image and video through Settings, then setting each as
 * wallpaper. For the image it checks the system wallpaper bitmap and the stored bizhi_path. For
 * the video it checks that the live-wallpaper chooser is requested, that bizhi_path changes, and
 * that the voice flag read by VideoWallpaper is off after the dialog's negative button.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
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
public class BiZhiFromLocalActivityTest extends AppTestSupport {

	/** Settings' row → the own-wallpapers screen → add: permission granted, the picker answers with file. */
	private BiZhiFromLocalActivity addFrom(int row, File file, boolean askFirst) {
		// row is the Settings row to tap. askFirst is false on the second call, after the first
		// call has granted the requested permissions to the application.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(row).performClick();
		BiZhiFromLocalActivity mine = Robolectric.buildActivity(BiZhiFromLocalActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The empty view must show before adding, which makes the GONE check after the result
		// meaningful.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_no_data_show).getVisibility());
		mine.findViewById(R.id.tv_add).performClick();
		if (askFirst) {
			answerPermissions(mine, true);
		}
		// The picker must be the next started intent; with askFirst wrong, this reads the
		// permission request and the ACTION_PICK check fails.
		Intent pick = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The reply carries a file URI to a real file, the way a picker returns a chosen item.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_no_data_show).getVisibility());
		return mine;
	}

	@Test
	public void addListOpenAndSetOwnImageAndVideo() throws Exception {
		// A real 40x60 PNG is written so the width check later can tell this bitmap reached the
		// system wallpaper.
		File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "mine.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BiZhiFromLocalActivity mine = addFrom(R.id.ll_local_image, image, true);
		// The login values are set only after addFrom, so the Settings screen it built had no
		// token, for the reason given before the video add.
		SharedPreferencesSettings sps = new SharedPreferencesSettings(mine);
		sps.setPreferenceValue("userPhone", "13800000000");
		sps.setPreferenceValue("tokenid", "token");
		// waitFor keeps the looper running until the tile view exists.
		waitFor(() -> mine.findViewById(R.id.iv_image) != null);
		mine.findViewById(R.id.iv_image).performClick();
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.ll_download).getVisibility());
		detail.findViewById(R.id.iv_live).performClick();
		assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
		// A width of 40 matches the PNG written above.
		assertEquals(40, shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertEquals(image.getPath(), sps.getPreferenceValue("bizhi_path", ""));

		File video = new File(image.getParent(), "mine.mp4");
		// An empty file is enough; nothing plays it, and only its path is compared.
		new FileOutputStream(video).close();
		// Logged out while Settings shows (its profile refresh would drop an unknown token), in again after.
		sps.setPreferenceValue("tokenid", "");
		BiZhiFromLocalActivity videos = addFrom(R.id.ll_local_video, video, false);
		// The token comes back right after the add, so the detail screen opens logged in.
		sps.setPreferenceValue("tokenid", "token");
		RecyclerView list = videos.findViewById(R.id.recycler_view);
		// Exactly one row: the video just added.
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		VideowpDetailActivity play = Robolectric.buildActivity(VideowpDetailActivity.class,
				shadowOf(videos).getNextStartedActivity()).setup().get();
		waitFor(() -> play.findViewById(R.id.iv_live) != null);
		assertEquals(View.GONE, play.findViewById(R.id.ll_download).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.ll_share).getVisibility());
		play.findViewById(R.id.iv_live).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(play).getNextStartedActivity().getAction());
		assertEquals(video.getPath(), sps.getPreferenceValue("bizhi_path", ""));
		// The default here is true, so false proves the silent setter ran.
		assertFalse(play.getSharedPreferences("video_live_wallpaper", 0).getBoolean("voice", true));
	}
}
