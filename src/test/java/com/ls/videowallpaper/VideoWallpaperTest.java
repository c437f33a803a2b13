/*
 * Drives VideoWallpaper through Robolectric. setToWallPaper must ask for the live-wallpaper change
 * screen. The test then creates the service's engine and feeds it the surface and visibility
 * events the system would send. Meanwhile ShadowMediaPlayer records each player made, so its
 * source, looping, volume and state can be checked.
 */
package com.ls.videowallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ls.sjdtbz.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest extends AppTestSupport {

	@Test
	public void theEnginePlaysTheChosenFileLoopingWithOrWithoutSound() {
		Application app = RuntimeEnvironment.getApplication();
		List<MediaPlayer> players = new ArrayList<>();
		// Players are collected in creation order, so index 0 belongs to a.mp4 and index 1 to
		// b.mp4.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (String file : new String[] {"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
			// ShadowMediaPlayer rejects a data source that has no registered media info, so both
			// paths get a 3000 ms duration first.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}

		new VideoWallpaper().setToWallPaper(app, "/sdcard/a.mp4");
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, ask.getAction());
		assertEquals(new ComponentName(app, VideoWallpaper.class),
				ask.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// Silence is chosen before the engine exists, so the first player must start at volume 0.
		VideoWallpaper.setVoiceSilence(app);

		// The system binds the service and hands its engine a surface (done by hand here).
		WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaper.class).onCreateEngine();
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder();
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onVisibilityChanged(true);
		MediaPlayer first = players.get(0);
		assertEquals(DataSource.toDataSource("/sdcard/a.mp4"), shadowOf(first).getDataSource());
		assertTrue(first.isLooping());
		assertTrue(first.isPlaying());
		assertEquals(0f, shadowOf(first).getLeftVolume(), 0f);
		// The volume change reaches the running player at once.
		VideoWallpaper.setVoiceNormal(app);
		assertEquals(1f, shadowOf(first).getLeftVolume(), 0f);
		engine.onVisibilityChanged(false);
		assertFalse(first.isPlaying());

		// A new choice replaces the running video.
		new VideoWallpaper().setToWallPaper(app, "/sdcard/b.mp4");
		// The engine takes the new file without being recreated, and the old player ends.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = players.get(1);
		assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), shadowOf(second).getDataSource());
		engine.onVisibilityChanged(true);
		assertTrue(second.isPlaying() && second.isLooping());
		// Losing the surface must release the current player too.
		engine.onSurfaceDestroyed(surface);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}
}
