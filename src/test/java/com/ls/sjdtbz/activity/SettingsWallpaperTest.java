/*
 * Covers SettingsActivity's wallpaper and toggle rows: reapplying the last wallpaper stored in
 * bizhi_path and bizhi_type, clearing the wallpaper, and the push and sound switches. Each open
 * builds a fresh activity, so its icons reflect what is stored, or what the music stream reports,
 * at creation. press taps a button of the latest dialog and idles the main looper; icon reads the
 * drawable resource a view's background was created from.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;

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
public class SettingsWallpaperTest extends AppTestSupport {

	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(SettingsActivity s, int id) {
		return shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void restoreAndReapplyTheLastWallpaper() throws Exception {
		SettingsActivity settings = open();
		WallpaperManager wm = WallpaperManager.getInstance(settings);
		SharedPreferencesSettings sps = new SharedPreferencesSettings(settings);

		// The last-wallpaper row is tried in three states, in order: nothing stored, a stored path
		// whose file is absent, and a real file.
		settings.findViewById(R.id.ll_last_time).performClick();
		assertEquals("还不存在设置过的壁纸，请先设置壁纸", ShadowToast.getTextOfLatestToast());
		File image = new File(settings.getFilesDir(), "last.png");
		sps.setPreferenceValue("bizhi_path", image.getPath());
		sps.setPreferenceValue("bizhi_type", "image");
		settings.findViewById(R.id.ll_last_time).performClick();
		// bizhi_path points at last.png before that file exists, which gives the second toast.
		assertEquals("壁纸被回收破坏，请重新先设置壁纸", ShadowToast.getTextOfLatestToast());
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A real 20x30 PNG, so the width of 20 can be checked after applying it.
			Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		settings.findViewById(R.id.ll_last_time).performClick();
		assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		// A video asks sound or silent, then asks the system for the live wallpaper.
		sps.setPreferenceValue("bizhi_type", "video");
		settings.findViewById(R.id.ll_last_time).performClick();
		// Negative means silent here, so voice is stored as false; reading with a true default
		// makes that check meaningful.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(settings).getNextStartedActivity().getAction());
		assertFalse(settings.getSharedPreferences("video_live_wallpaper", 0).getBoolean("voice", true));

		// Restore: "不需要" only closes, "是的，需要" clears (Robolectric's WallpaperManager keeps no cleared state).
		ShadowToast.reset();
		settings.findViewById(R.id.ll_huifu).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(ShadowToast.getLatestToast());
		settings.findViewById(R.id.ll_huifu).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("壁纸清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushToggleIsStoredAndSoundFollowsTheMusicStream() {
		SettingsActivity settings = open();
		// Push starts on when nothing is stored.
		assertEquals(R.drawable.icon_on_, icon(settings, R.id.iv_push_set));
		settings.findViewById(R.id.ll_set_push).performClick();
		assertEquals(R.drawable.icon_off_, icon(settings, R.id.iv_push_set));
		assertFalse(new SharedPreferencesSettings(settings).getPreferenceValue("push", true));
		// A newly opened screen also shows off, so the choice is persisted and not just drawn.
		assertEquals(R.drawable.icon_off_, icon(open(), R.id.iv_push_set));

		AudioManager audio = settings.getSystemService(AudioManager.class);
		// The sound icon follows the music stream volume at creation: volume 0 gives off.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		SettingsActivity muted = open();
		assertEquals(R.drawable.icon_off_, icon(muted, R.id.iv_voice_set));
		muted.findViewById(R.id.ll_set_voice).performClick();
		// Tapping turns it on; then, with volume 5, a new screen starts on as well.
		assertEquals(R.drawable.icon_on_, icon(muted, R.id.iv_voice_set));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(R.drawable.icon_on_, icon(open(), R.id.iv_voice_set));
	}
}
