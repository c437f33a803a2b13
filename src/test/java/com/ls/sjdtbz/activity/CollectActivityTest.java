/*
 * Robolectric test of the favourites screen reached from Settings. It clears the local favourites
 * database, checks that a logged-out tap goes to login, logs in through the server's SMS flow, and
 * expects only favourites whose files exist to be listed and opened with from=local. Finally it
 * turns ads on and expects the VIP dialog for the server's non-VIP account.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest extends AppTestSupport {

	/**
	 * Used for both SMS calls; the code is read back from the server's record for this number.
	 */
	private static final String PHONE = "13912345678";

	/** A real SMS login on the stand-in server, stored as LoginActivity stores it. */
	private void login(Context app) throws Exception {
		SealHttpAction action = new SealHttpAction(app);
		// sendSms returns in data the serial that smsLogin must echo back with the code.
		String lsh = new JSONObject(action.sendSms(PHONE, 2)).getString("data");
		JSONObject data = new JSONObject(action.smsLogin(PHONE, "", "", server.lastSmsCode(PHONE), lsh, "0", "sjdtbz", "1.0"))
				.getJSONObject("data");
		new SharedPreferencesSettings(app).setPreferenceValue("tokenid", data.getString("token"));
		new SharedPreferencesSettings(app).setPreferenceValue("userPhone", PHONE);
	}

	private CollectActivity openFromSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Waits for the phone label, which appears once the stored login is accepted, before
		// tapping favourites.
		waitFor(() -> settings.findViewById(R.id.textView_phone).getVisibility() == View.VISIBLE);
		settings.findViewById(R.id.ll_collect).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(CollectActivity.class, next).setup().get();
	}

	private static View page(CollectActivity collect, int index) {
		// Fragment order is taken as page order: index 0 for images, 1 for videos.
		return collect.getSupportFragmentManager().getFragments().get(index).getView();
	}

	@Test
	public void favouritesStillOnDiskAreListedAndOpenLocally() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBNewCollectHelper db = new DBNewCollectHelper(app);
		// Earlier rows are removed, so the empty page and the single-row counts below start from
		// nothing.
		for (PicassoImageBean b : db.getImages()) db.deleteImage(b.getId());
		for (VideowpBean b : db.getVideos()) db.deleteVideo(b.getId());

		// Not logged in: login first.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_collect).performClick();
		// With no token stored, the row opens the login screen instead of favourites.
		assertEquals(LoginMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		login(app);
		CollectActivity empty = openFromSettings();
		// With an empty database, the image page shows its no-data view.
		assertEquals(View.VISIBLE, page(empty, 0).findViewById(R.id.ll_no_data_show).getVisibility());

		File image = new File(app.getFilesDir(), "fav.png");
		File video = new File(app.getFilesDir(), "fav.mp4");
		// Both files exist while gone.png is never created, so of the two image rows only one is
		// expected on screen.
		image.createNewFile();
		video.createNewFile();
		db.insertImage("img1", image.getPath());
		db.insertImage("gone", new File(app.getFilesDir(), "gone.png").getPath());
		db.insertVideo("vid1", "tag", video.getPath(), video.getPath(), "", "name");
		CollectActivity collect = openFromSettings();
		RecyclerView images = page(collect, 0).findViewById(R.id.recycler_view);
		// One child rather than two: the row whose file is missing is left out.
		waitFor(() -> images.getChildCount() == 1);
		images.getChildAt(0).findViewById(R.id.iv_image).performClick();
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals("local", open.getStringExtra("from"));
		// The image bean travels in the intent as a Serializable extra.
		assertEquals("img1", ((PicassoImageBean) open.getSerializableExtra("obj")).getId());

		((ViewPager) collect.findViewById(R.id.view_pager)).setCurrentItem(1);
		// The video page's list is read only after switching to it.
		RecyclerView videos = page(collect, 1).findViewById(R.id.recycler_view);
		waitFor(() -> videos.getChildCount() == 1);
		videos.getChildAt(0).performClick();
		open = shadowOf(collect).getNextStartedActivity();
		assertEquals(VideowpDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("local", open.getStringExtra("from"));
		// A video hands its bean over through the static ZZApplication.VideowpBean, not through
		// the intent.
		assertEquals("vid1", ZZApplication.VideowpBean.getId());

		// With ads on, the server's non-VIP account gets the VIP dialog instead.
		ZZApplication.isRealShowAd = true;
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_collect).performClick();
		assertEquals("VIP用户才可使用", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
