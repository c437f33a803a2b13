/*
 * Live wallpaper that plays a looping video whose path is kept in its own preferences file.
 * setToWallPaper and the static voice setters only write that file; each engine listens to it, so
 * a voice change resets the volume and a path change rebuilds the player if a surface exists. The
 * player follows the surface: it is created when the surface is created, released when the surface
 * or the engine is destroyed, and paused or resumed as visibility changes.
 */
package com.ls.videowallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 视频动态壁纸。选中的视频路径和有声/无声存在自己的 SharedPreferences 里；
 * 壁纸引擎监听这份设置，换视频或切换声音时正在运行的壁纸立即跟着变。
 */
public class VideoWallpaper extends WallpaperService {

    private static final String PREFS = "video_live_wallpaper";
    private static final String KEY_PATH = "video_path";
    private static final String KEY_VOICE = "voice";

    private static SharedPreferences prefs(Context context) {
        // The app-side setters and every engine use this same file, which is why the engine's
        // listener sees their writes.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 记下视频路径，然后请系统把本动态壁纸设为壁纸（打开系统的动态壁纸预览页）。
     */
    public void setToWallPaper(Context context, String path) {
        // The path is stored before the chooser opens, so an engine running in the same process is
        // notified of KEY_PATH through its listener.
        prefs(context).edit().putString(KEY_PATH, path).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallpaper.class));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 有声 */
    public static void setVoiceNormal(Context context) {
        prefs(context).edit().putBoolean(KEY_VOICE, true).apply();
    }

    /** 无声 */
    public static void setVoiceSilence(Context context) {
        prefs(context).edit().putBoolean(KEY_VOICE, false).apply();
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    /**
     * Each call to onCreateEngine makes a new engine, and each engine owns its own player and
     * listener.
     */
    class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private SharedPreferences sp;
        private SurfaceHolder surfaceHolder;
        private MediaPlayer mediaPlayer;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            sp = prefs(VideoWallpaper.this);
            // Registered here and unregistered in onDestroy, so the listener is active for exactly
            // the engine's lifetime.
            sp.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            sp.unregisterOnSharedPreferenceChangeListener(this);
            release();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
            play();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            // Cleared so a later path change with no surface skips play.
            surfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Null when no path is stored, before the surface exists, or after a failed prepare.
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Volume changes need no rebuild; keys other than these two are ignored.
            if (KEY_VOICE.equals(key)) {
                setVolume();
            } else if (KEY_PATH.equals(key) && surfaceHolder != null) {
                // play assigns a new player to mediaPlayer, so the old one is released first.
                release();
                play();
            }
        }

        /** 在壁纸的 Surface 上循环播放选中的视频；看不见时只准备好，等 onVisibilityChanged 再播 */
        private void play() {
            String path = sp.getString(KEY_PATH, null);
            // With no stored path, no player is created and the visibility callbacks do nothing.
            if (path == null) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                // Runs after mediaPlayer is assigned, so the stored voice flag applies to the new
                // player; an unset flag means sound on.
                setVolume();
                // prepare blocks the calling thread until the source is ready.
                mediaPlayer.prepare();
                if (isVisible()) {
                    mediaPlayer.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                release();
            }
        }

        private void setVolume() {
            if (mediaPlayer != null) {
                // Voice true gives volume 1 on both channels and false gives 0, so silent mode
                // keeps the video playing muted.
                float volume = sp.getBoolean(KEY_VOICE, true) ? 1f : 0f;
                mediaPlayer.setVolume(volume, volume);
            }
        }

        private void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
