/*
 * Tests VideowpDetailActivity as opened from a video grid: setting the live wallpaper, saving to
 * the gallery, paging, favouriting and sharing, plus the login and VIP gates on a private
 * category. openFromGrid builds a list screen, waits for its RecyclerView to lay out enough cells,
 * taps one and builds the detail screen from the intent that tap started. The detail screen works
 * from the static ZZApplication.items list and the VideowpBean the tap set, so pages and
 * favourites are checked against that list. message returns the latest AlertDialog's text, or null
 * when none has been shown.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.widget.MyVideoPlayer;
import com.ls.videowallpaper.VideoWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideowpDetailActivityTest extends AppTestSupport {

	/** Taps the grid cell at index in the first page of the given list screen; opens what it asks for. */
	private VideowpDetailActivity openFromGrid(Class<? extends Activity> screen, Intent list, int index) {
		Activity home = Robolectric.buildActivity(screen, list).setup().get();
		RecyclerView[] grid = new RecyclerView[1];
		// The one-element array lets the lambda keep the found view; the count must exceed index +
		// 1, so for index 1 it waits for at least three children.
		waitFor(() -> (grid[0] = home.findViewById(R.id.recycler_view)) != null && grid[0].getChildCount() > index + 1);
		grid[0].getChildAt(index).performClick();
		// Building from the started intent carries the grid's extras into the detail screen.
		return Robolectric.buildActivity(VideowpDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String message() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null dialog gives null, so waitFor can poll before any dialog exists; String.valueOf
		// turns the message CharSequence into a String.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static String next(Activity a) {
		// getShortClassName drops the package prefix, giving names such as
		// .activity.LoginMainActivity.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void fromTheGridSetLiveWallpaperSaveFavouriteAndShare() {
		SharedPreferencesSettings sps = storeLogin("0");
		VideowpDetailActivity detail = openFromGrid(VideowpHomeActivity.class, null, 1);
		// The tap stores the chosen bean in ZZApplication.VideowpBean; assertSame shows it is the
		// very object at items[1].
		VideowpBean tapped = ZZApplication.VideowpBean;
		assertSame(tapped, ZZApplication.items.get(1));
		// The pages start at the tapped video, each with its player.
		RecyclerView pages = detail.findViewById(R.id.rv_RecyclerView);
		waitFor(() -> pages.getChildCount() > 0);
		// Pages cover only the VideowpBean entries from index 1 onward, so any other item types in
		// items are left out of the count.
		assertEquals(ZZApplication.items.stream().skip(1).filter(o -> o instanceof VideowpBean).count(),
				pages.getAdapter().getItemCount());
		MyVideoPlayer player = detail.findViewById(R.id.mp_video);
		assertEquals(tapped.getViewVideo(), player.jzDataSource.getCurrentUrl());

		detail.findViewById(R.id.iv_live).performClick();
		// The live button needs a permission; after it is granted the confirmation dialog appears
		// later, hence the wait.
		answerPermissions(detail, true);
		waitFor(() -> "壁纸设置".equals(message()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent set = shadowOf(detail).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
		// The request names VideoWallpaper as the live wallpaper component for the system to
		// apply.
		assertEquals(new ComponentName(detail, VideoWallpaper.class),
				set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The video is saved to a local file whose path goes both to bizhi_path and to
		// ZZApplication.strVideoPath.
		String path = sps.getPreferenceValue("bizhi_path", "");
		assertTrue(new File(path).exists());
		assertEquals("video", sps.getPreferenceValue("bizhi_type", ""));
		assertEquals(path, ZZApplication.strVideoPath);
		assertTrue(detail.getSharedPreferences("video_live_wallpaper", 0).getBoolean("voice", false));

		detail.findViewById(R.id.ll_download).performClick();
		waitFor(() -> "视频下载完成，已保存到手机相册".equals(message()));
		// Saving to the gallery shows up as an insert into the external video collection.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getUri());

		// A slow swipe up by a page (and the touch slop) rests on the next page; the favourite is its video.
		int y = pages.getHeight() + ViewConfiguration.get(detail).getScaledTouchSlop();
		// Each row is {action, eventTime, y} at x 10; events spread over 0, 10, 1000 and 2000 ms
		// keep the velocity low, so paging settles by distance, not fling.
		int[][] touch = {{MotionEvent.ACTION_DOWN, 0, y}, {MotionEvent.ACTION_MOVE, 10, 0}, {MotionEvent.ACTION_MOVE, 1000, 0}, {MotionEvent.ACTION_UP, 2000, 0}};
		for (int[] t : touch) {
			pages.dispatchTouchEvent(MotionEvent.obtain(0, t[1], t[0], 10, t[2], 0));
		}
		// Idling lets the scroll settle before the visible child is read.
		shadowOf(Looper.getMainLooper()).idle();
		View page = pages.getChildAt(0);
		// Position 1 is the second page; since pages began at items index 1, its bean is items[2].
		assertEquals(1, pages.getChildAdapterPosition(page));
		String id = ((VideowpBean) ZZApplication.items.get(2)).getId();
		DBNewCollectHelper db = new DBNewCollectHelper(detail);
		page.findViewById(R.id.ll_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite sits in the local database and its stored video path names a file that
		// exists.
		assertTrue(db.isExistsVideo(id));
		assertTrue(db.getVideos().stream().anyMatch(v -> v.getId().equals(id) && new File(v.getVideo()).exists()));
		// The like icon changes after the save, so the test waits for the selected drawable.
		waitFor(() -> shadowOf(page.findViewById(R.id.iv_like).getBackground()).getCreatedFromResId() == R.drawable.icon_love_selected);
		page.findViewById(R.id.ll_like).performClick();
		// A second tap removes the favourite at once, with no wait, and restores the normal icon.
		assertFalse(db.isExistsVideo(id));
		assertEquals(R.drawable.icon_love_normal, shadowOf(page.findViewById(R.id.iv_like).getBackground()).getCreatedFromResId());

		page.findViewById(R.id.ll_share).performClick();
		// Share goes through a chooser whose EXTRA_INTENT holds the SEND intent.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
	}

	@Test
	public void privateCategoryHasNoDownloadAndTheGatesHold() {
		// These extras open the VIP list on a category whose detail screen hides the download row
		// but keeps share.
		Intent vipList = new Intent(RuntimeEnvironment.getApplication(), VideowpVipListActivity.class)
				.putExtra("type", "5930e181e7bce72ce0137208").putExtra("typeName", "私密壁纸");
		VideowpDetailActivity detail = openFromGrid(VideowpVipListActivity.class, vipList, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_download).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_share).getVisibility());

		// Not logged in: setting and favouriting go to login.
		detail.findViewById(R.id.iv_live).performClick();
		// Each gated tap starts LoginMainActivity; next consumes that intent so the second check
		// sees a fresh start.
		assertEquals(".activity.LoginMainActivity", next(detail));
		detail.findViewById(R.id.ll_like).performClick();
		assertEquals(".activity.LoginMainActivity", next(detail));
		// Ads on, logged in without VIP: favouriting and saving show the VIP dialog.
		ZZApplication.isRealShowAd = true;
		// storeLogin writes to the preferences the open screen reads on each tap, so no restart is
		// needed.
		storeLogin("0");
		detail.findViewById(R.id.ll_like).performClick();
		assertEquals("VIP用户才可使用", message());
		// Reset so the second check cannot pass on the dialog left by the like tap.
		ShadowDialog.reset();
		// performClick runs the listener of a GONE view too, so the download gate is checked even
		// though the row is hidden.
		detail.findViewById(R.id.ll_download).performClick();
		assertEquals("VIP用户才可使用", message());
	}
}
