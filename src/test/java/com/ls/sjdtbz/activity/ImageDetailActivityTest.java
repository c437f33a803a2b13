/*
 * Drives ImageDetailActivity through Robolectric and checks what each of its action buttons does.
 * The first test reaches the screen by tapping the home grid, as a logged-in user who is not a
 * VIP; it sets a wallpaper, saves to the album, favourites, unfavourites and shares. The second
 * test opens the screen with a hand-built intent and walks the login gate, the VIP gate and a
 * refused permission. Both tests lean on AppTestSupport's server, storeLogin, answerPermissions
 * and waitFor. The static ZZApplication.isRealShowAd flag is switched on part-way through the
 * second test, so later clicks meet the VIP checks.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest extends AppTestSupport {

	/** The image grid's first cell, tapped: the detail screen it asks for. */
	private ImageDetailActivity openFromGrid() {
		// HomeActivity fills its grid asynchronously, so the first fragment's image cell is polled
		// until it exists; the one-element array lets the lambda hand back the view it found.
		FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View[] cell = new View[1];
		waitFor(() -> (cell[0] = home.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.iv_image)) != null);
		// The click only records an intent on the shadow; building a second activity from that
		// intent gives the detail screen with whatever extras the grid put there.
		cell[0].performClick();
		return Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static int icon(View v) {
		// The resource the background was created from is how the favourite state is read:
		// icon_love_normal or icon_love_selected.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Explicit intents are reported by short class name (such as
		// ".activity.LoginMainActivity") and implicit ones by action, with null when nothing was
		// started; each call consumes the intent it returns.
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
	}

	@Test
	public void setSaveFavouriteAndShareFromTheGrid() {
		// "0" gives a logged-in user without VIP, in contrast with the "1" used at the end of the
		// second test.
		storeLogin("0");
		ImageDetailActivity detail = openFromGrid();
		SharedPreferencesSettings sps = new SharedPreferencesSettings(detail);
		// Setting the wallpaper asks for permission first; granting it lets the progress dialog
		// run, the bitmap reach the shadow WallpaperManager, and the file path and type be written
		// to preferences.
		detail.findViewById(R.id.iv_live).performClick();
		answerPermissions(detail, true);
		waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertTrue(new File(sps.getPreferenceValue("bizhi_path", "")).exists());
		assertEquals("image", sps.getPreferenceValue("bizhi_type", ""));

		// Save to the album: the permission is held now, so the download starts at once.
		detail.findViewById(R.id.ll_download).performClick();
		// The save is confirmed twice: once by the completion dialog, and once by the first
		// MediaStore insert, which targets external images.
		waitFor(() -> "图片下载完成，已保存到手机相册".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(detail.getApplicationContext().getContentResolver()).getInsertStatements().get(0).getUri());

		// Favourite, then unfavourite.
		PicassoImageBean obj = (PicassoImageBean) detail.getIntent().getSerializableExtra("obj");
		// The helper reads the same favourites store the activity writes, so it sees the
		// activity's inserts and deletes.
		DBNewCollectHelper db = new DBNewCollectHelper(detail);
		View like = detail.findViewById(R.id.iv_like);
		assertEquals(R.drawable.icon_love_normal, icon(like));
		detail.findViewById(R.id.ll_like).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(db.isExistsImage(obj.getId()));
		// Favouriting also keeps a local copy of the image, whose path is stored in the row's img
		// field.
		assertTrue(db.getImages().stream().anyMatch(i -> i.getId().equals(obj.getId()) && new File(i.getImg()).exists()));
		assertEquals(R.drawable.icon_love_selected, icon(like));
		// Unfavouriting takes effect before the click returns, so the assertions need no wait.
		detail.findViewById(R.id.ll_like).performClick();
		assertFalse(db.isExistsImage(obj.getId()));
		assertEquals(R.drawable.icon_love_normal, icon(like));

		detail.findViewById(R.id.ll_share).performClick();
		// Sharing goes through a chooser; the ACTION_SEND intent sits inside it under
		// EXTRA_INTENT, and its text ends with the package name.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.ls.sjdtbz"));
	}

	@Test
	public void loginAndVipGatesAndARefusedPermission() {
		// The bean's image is served by the test server; "from" = "url" opens the screen without
		// the grid.
		PicassoImageBean bean = new PicassoImageBean();
		bean.setId("gate");
		bean.setImg(server.baseUrl() + "/files/img/gate.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("from", "url").putExtra("obj", bean);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

		// Not logged in: setting and favouriting go to login; saving needs nothing while ads are off.
		detail.findViewById(R.id.iv_live).performClick();
		// No login is stored yet, so both setting the wallpaper and favouriting divert to
		// LoginMainActivity.
		assertEquals(".activity.LoginMainActivity", next(detail));
		detail.findViewById(R.id.ll_like).performClick();
		assertEquals(".activity.LoginMainActivity", next(detail));
		// With isRealShowAd false, saving skips the login check and goes straight to the
		// permission request.
		detail.findViewById(R.id.ll_download).performClick();
		// Refused: the explanation for saving, and nothing is downloaded.
		answerPermissions(detail, false);
		AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(why).getMessage().toString().contains("保存下载的壁纸图片到相册"));
		// The click on the dialog's negative button runs only once the main looper is idled; the
		// absence of any toast afterwards shows no download began.
		why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		// With ads on: not logged in → login; logged in without VIP → the VIP dialog → recharge.
		ZZApplication.isRealShowAd = true;
		// With the flag on, saving also needs a login.
		detail.findViewById(R.id.ll_download).performClick();
		assertEquals(".activity.LoginMainActivity", next(detail));
		storeLogin("0");
		// Logged in without VIP, saving shows the VIP dialog; its negative button is the one that
		// leads to RechargeActivity.
		detail.findViewById(R.id.ll_download).performClick();
		AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("VIP用户才可使用", shadowOf(vip).getMessage());
		vip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(".activity.RechargeActivity", next(detail));
		// The reset makes the next latest dialog the one opened by favouriting, not the earlier
		// one.
		ShadowDialog.reset();
		detail.findViewById(R.id.ll_like).performClick();
		assertEquals("VIP用户才可使用", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// A VIP goes on to the permission request.
		storeLogin("1");
		detail.findViewById(R.id.ll_like).performClick();
		// With "1" the gate passes, and the next started activity is the system permission
		// request, identified by its action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(detail));
	}
}
