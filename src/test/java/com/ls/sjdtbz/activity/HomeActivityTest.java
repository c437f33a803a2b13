/*
 * Robolectric tests of the image home tab and of a category's paged list, using helpers shared
 * with VideowpHomeActivityTest to open tabs, tap tiles and scroll. They check which category ids
 * each grid holds with ads off and on, the category list's count and order, the search button's
 * intent, the login-then-VIP gate on a category tile, and that refreshes the server refuses leave
 * every list empty.
 */
package com.ls.sjdtbz.activity;

import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.openTab;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.refreshEmptiesTabs;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.scrollToEnd;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.showTab;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.shown;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.stub.ReplyServer;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.PicassoCategoryBean;
import com.ls.sjdtbz.util.entity.PicassoImageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The image tab (two image grids, the categories, search) and a category's list. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

	/**
	 * The category id expected on every image in the first grid and in the list opened from
	 * category tile 8.
	 */
	private static final String LANDSCAPE = "4e4d610cdf714d2966000002";

	/**
	 * Reads each shown image's cid field by reflection into a string; items that are not images
	 * are skipped.
	 */
	private static List<String> cids(RecyclerView rv) {
		List<String> out = new ArrayList<>();
		for (Object o : shown(rv)) {
			if (o instanceof PicassoImageBean) out.add(ReflectionHelpers.getField(o, "cid"));
		}
		return out;
	}

	private static List<String> names(RecyclerView rv) {
		List<String> out = new ArrayList<>();
		// Casts every shown item to a category bean, so it suits only the category tab.
		for (Object o : shown(rv)) out.add(((PicassoCategoryBean) o).getName());
		return out;
	}

	@Test
	public void imageTabsAndSearch() throws Exception {
		HomeActivity a = openTab("tab2", HomeActivity.class);
		// Every image in the first grid must carry LANDSCAPE.
		for (String cid : cids(showTab(a, 0))) {
			assertTrue(cid.contains(LANDSCAPE));
		}
		// The newest images of all categories, less the two the app leaves out with ads off.
		for (String cid : cids(showTab(a, 1))) {
			assertTrue(!cid.contains("4e4d610cdf714d2966000000") && !cid.contains("4e4d610cdf714d2966000003"));
		}
		// Categories in reverse server order, without 美女 / 动漫 / 游戏.
		List<String> cats = names(showTab(a, 2));
		// Nine names remain after three are left out, and the first and last names fix the
		// reversed order.
		assertEquals(9, cats.size());
		assertEquals("男人", cats.get(0));
		assertEquals("风景", cats.get(8));

		// Search opens with an empty typeName.
		a.findViewById(R.id.iv_search).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(VideowpSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("", search.getStringExtra("typeName"));

		// A refresh the server answers with an error empties each list, on screen too: no stale rows to scroll.
		answerFailure();
		// Against the failing server, each of the three tabs must end empty after a refresh.
		refreshEmptiesTabs(a, 3);
	}

	@Test
	public void withAdsEveryCategoryShowsInTheNewestGrid() {
		// Set before the activity is built, so the newest grid loads with ads on.
		ZZApplication.isRealShowAd = true;
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String all = cids(showTab(a, 1)).toString();
		// Both ids left out with ads off now appear.
		assertTrue(all.contains("4e4d610cdf714d2966000000") && all.contains("4e4d610cdf714d2966000003"));
	}

	@Test
	public void categoryTileOpensItsPagedListBehindTheChecks() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RecyclerView cats = showTab(a, 2);
		// Tile 8 is the last category, whose intent must carry LANDSCAPE as its type.
		tap(cats, 8);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(LANDSCAPE, it.getStringExtra("type"));
		ImageCategoryListActivity list = Robolectric.buildActivity(ImageCategoryListActivity.class, it).setup().get();
		RecyclerView rv = list.findViewById(R.id.recycler_view);
		waitFor(() -> shown(rv).size() > 0);
		// After scrolling to the end the list holds exactly 40 images, all from LANDSCAPE.
		scrollToEnd(rv);
		assertEquals(40, cids(rv).size());
		for (String cid : cids(rv)) {
			assertTrue(cid.contains(LANDSCAPE));
		}

		// With ads: login first, then VIP.
		ZZApplication.isRealShowAd = true;
		// No token stored yet, so the tile opens login.
		tap(cats, 8);
		assertEquals(LoginMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		SharedPreferencesSettings sps = new SharedPreferencesSettings(a);
		sps.setPreferenceValue("tokenid", "token-of-a-user");
		sps.setPreferenceValue("userPhone", "13800000003");
		tap(cats, 8);
		// With a token but no VIP state, nothing starts and the VIP dialog shows instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("VIP用户才可使用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// vipState 1 passes the gate, so the list activity starts.
		sps.setPreferenceValue("vipState", "1");
		tap(cats, 8);
		assertEquals(ImageCategoryListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryListKeepsEachImagesAddressAndEmptiesOnARefusedRefresh() throws Exception {
		// Replies are set only once the base URL is known, because each image address in the page
		// points back at this server.
		ReplyServer reply = new ReplyServer(path -> null);
		String base = reply.baseUrl();
		StringBuilder page = new StringBuilder("{\"msg\":\"success\",\"res\":{\"vertical\":[");
		// Builds 20 images, all with cid c1 and the same three addresses.
		for (int i = 0; i < 20; i++) {
			page.append(i == 0 ? "" : ",").append("{\"views\":1,\"ncos\":0,\"rank\":1,\"source_type\":\"vertical\",\"wp\":\"")
					.append(base).append("/wp.jpg\",\"favs\":0,\"atime\":1,\"id\":\"i").append(i).append("\",\"thumb\":\"")
					.append(base).append("/thumb.jpg\",\"img\":\"").append(base).append("/img.jpg\",\"cid\":[\"c1\"],\"rule\":\"\",\"preview\":\"\"}");
		}
		// The lambda reads page; the appended text closes the vertical array, then res, then the
		// outer object.
		reply.replies = path -> page + "]}}";
		// The app points at this server for this test only; stopServer clears the property and the
		// finally block stops this server.
		System.setProperty("sjdtbz.server", base);
		try {
			Intent it = new Intent().putExtra("type", "c1").putExtra("typeName", "风景");
			ImageCategoryListActivity list = Robolectric.buildActivity(ImageCategoryListActivity.class, it).setup().get();
			RecyclerView rv = list.findViewById(R.id.recycler_view);
			waitFor(() -> shown(rv).size() > 0);
			// The image keeps the exact address the server gave, base/img.jpg.
			assertEquals(base + "/img.jpg", ((PicassoImageBean) shown(rv).get(0)).getImg());
			// Lets posted work run for 50 ms before the refresh.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

			// A refresh that the service refuses empties the grid, which can still be scrolled.
			answerFailure();
			// Refreshes directly through the activity's onRefresh.
			list.onRefresh();
			waitFor(() -> shown(rv).isEmpty());
			// Scrolling the empty grid 5000 pixels must not throw, and leaves no children.
			rv.scrollBy(0, 5000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals(0, rv.getChildCount());
		} finally {
			reply.stop();
		}
	}
}
