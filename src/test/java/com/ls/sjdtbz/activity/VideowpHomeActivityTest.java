/*
 * Drives the video tab's screens under Robolectric against the test server. The helpers read a
 * RecyclerView's items from its MultiTypeAdapter by reflection, select pager tabs and wait for
 * each tab's first page, scroll to trigger paging, and tap tiles. The tests build on these
 * helpers. Before building an activity, tests set ZZApplication's static isRealShowAd and
 * isContentJiaMi flags and shared preferences, and the checks show that the feeds and categories
 * follow them. Failing answers come from answerFailure, or from a ReplyServer that the
 * sjdtbz.server system property switches in.
 */
package com.ls.sjdtbz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.MyFragmentAdapter;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.fragment.VideowpHomeFragment;
import com.ls.sjdtbz.stub.ReplyServer;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.VideoCategoryBean;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.network.SealHttpAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The video tab, a category's list and the VIP list, with the login / VIP checks. */
@RunWith(RobolectricTestRunner.class)
public class VideowpHomeActivityTest extends AppTestSupport {

	/** What a list shows: the adapter's items. */
	public static List<?> shown(RecyclerView rv) {
		// The adapter keeps its list in a private items field, so reflection reads it. Each call
		// rereads the field, so a waitFor lambda that calls this sees the list as it stands now.
		try {
			Field f = MultiTypeAdapter.class.getDeclaredField("items");
			f.setAccessible(true);
			return (List<?>) f.get(rv.getAdapter());
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test as an assertion error, so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	public static Object last(RecyclerView rv) {
		List<?> items = shown(rv);
		// Null for an empty list, so the callers' instanceof checks are simply false.
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	/** Drags the list to its end, waits out the app's 100 ms delay and then the page it asks for. */
	public static void scrollToEnd(RecyclerView rv) {
		// The small upward move makes the following downward scroll actually move the list and
		// report a scroll, even when the list already sits at its end.
		rv.scrollBy(0, -10);
		rv.scrollBy(0, 1000000);
		// The footer appears at once, while the page request waits out the delay, so the looper is
		// advanced by exactly that much.
		assertTrue(last(rv) instanceof LoadingBean);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The footer is replaced by the page or by the end marker, or it is dropped on failure, so
		// waiting for it to leave covers every outcome.
		waitFor(() -> !(last(rv) instanceof LoadingBean));
	}

	/** Taps the tile at position i (its image carries the click). */
	static void tap(RecyclerView rv, int i) {
		// Scrolling and idling bind a holder for the position. Without them
		// findViewHolderForAdapterPosition returns null and the click throws.
		rv.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_image).performClick();
	}

	/** The fragment the pager shows at this position. */
	static Fragment page(FragmentActivity a, int position) {
		return ((MyFragmentAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter()).getItem(position);
	}

	/** The main screen's tab content, started as the TabHost would. */
	static <T extends FragmentActivity> T openTab(String tag, Class<T> type) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = main.findViewById(android.R.id.tabhost);
		// The tab spec's content is an Intent, so building the activity from it gives the same
		// extras the main screen passes.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Refreshes each of the first tabs and checks that its list empties, on screen too: no stale rows to scroll. */
	static void refreshEmptiesTabs(FragmentActivity a, int tabs) {
		for (int i = 0; i < tabs; i++) {
			// showTab waits for a first page before the refresh, so an empty list afterwards comes
			// from the refresh itself.
			RecyclerView rv = showTab(a, i);
			((SwipeRefreshLayout.OnRefreshListener) page(a, i)).onRefresh();
			waitFor(() -> shown(rv).isEmpty());
			rv.scrollBy(0, 300);
			// No child views after scrolling shows that the RecyclerView was told of the removal,
			// not just that the adapter's list changed.
			assertEquals(0, rv.getChildCount());
		}
	}

	/** Selects the tab and waits for its list's first page. */
	static RecyclerView showTab(FragmentActivity a, int position) {
		((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(position).select();
		// getView is null until the pager has built this page, which is why the lookup follows the
		// selection.
		RecyclerView rv = page(a, position).getView().findViewById(R.id.recycler_view);
		waitFor(() -> shown(rv).size() > 0);
		return rv;
	}

	private static List<VideowpBean> videos(RecyclerView rv) {
		List<VideowpBean> out = new ArrayList<>();
		for (Object o : shown(rv)) {
			// Skips the loading and end footers mixed into the list.
			if (o instanceof VideowpBean) out.add((VideowpBean) o);
		}
		return out;
	}

	private static List<String> names(RecyclerView rv) {
		List<String> out = new ArrayList<>();
		// Expects only category beans in the list; any other item throws ClassCastException.
		for (Object o : shown(rv)) out.add(((VideoCategoryBean) o).getName());
		return out;
	}

	private static int distinctImages(RecyclerView rv) {
		// The count of distinct images equals the count of videos only if no image repeats, which
		// is what the paging checks assert.
		HashSet<String> imgs = new HashSet<>();
		for (VideowpBean v : videos(rv)) imgs.add(v.getImg());
		return imgs.size();
	}

	@Test
	public void featuredNewHotPageRefreshEndAndCategories() throws Exception {
		VideowpHomeActivity a = openTab("tab1", VideowpHomeActivity.class);
		RecyclerView featured = showTab(a, 0);
		// The size of one page, used to compare after paging and after refresh.
		int first = shown(featured).size();
		assertTrue(shown(featured).get(0) instanceof VideowpBean);

		// Next page on scroll: appended, no image twice although the server's windows overlap.
		scrollToEnd(featured);
		int two = shown(featured).size();
		assertTrue(two > first);
		assertEquals(two, distinctImages(featured));

		// Pull to refresh (the layout calls its listener): a new first page replaces the list.
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) featured.getParent();
		Fragment home = page(a, 0);
		((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
		waitFor(() -> !refresh.isRefreshing());
		// A refresh leaves a single page, which is smaller than the two pages shown before it.
		assertTrue(shown(featured).size() < two);
		assertEquals(shown(featured).size(), distinctImages(featured));

		// The end of the feed: skip to its last 40 (as if scrolled through the rest), scroll once more.
		Field page = VideowpHomeFragment.class.getDeclaredField("page");
		page.setAccessible(true);
		page.setInt(home, 4960);
		scrollToEnd(featured);
		assertTrue(last(featured) instanceof LoadingEndBean);

		assertTrue(showTab(a, 1).getAdapter().getItemCount() > 0);
		assertTrue(showTab(a, 2).getAdapter().getItemCount() > 0);
		List<String> cats = names(showTab(a, 3));
		// With the default switches, the listed categories must be absent and the ordinary ones
		// present.
		assertFalse(cats.contains("网络红人") || cats.contains("歌曲热舞") || cats.contains("热门推荐"));
		assertTrue(cats.contains("高清壁纸") && cats.contains("自然风光") && cats.contains("私密壁纸"));

		// A refresh the server answers with an error empties each list, on screen too: no stale rows to scroll.
		answerFailure();
		refreshEmptiesTabs(a, 4);
	}

	@Test
	public void feedAndCategoryFiltersFollowTheSwitches() {
		for (int mode = 0; mode < 3; mode++) {
			// The modes are: 0 with both switches off, 1 with ads on and content off, and 2 with
			// both on.
			ZZApplication.isRealShowAd = mode > 0;
			ZZApplication.isContentJiaMi = mode == 2;
			VideowpHomeActivity a = Robolectric.buildActivity(VideowpHomeActivity.class).setup().get();
			boolean hidden = false;
			for (VideowpBean v : videos(showTab(a, 0))) {
				// Despite its name, hidden becomes true when a filtered entry does appear in the
				// feed, so expecting mode == 1 means only mode 1 lets such entries through.
				hidden |= v.getNickname().contains("美") || v.getNickname().contains("少") || v.getTag().contains("网红")
						|| v.getCategory().equals("5930e081e7bce72ce01371c8");
			}
			assertEquals("mode " + mode, mode == 1, hidden);
			List<String> cats = names(showTab(a, 3));
			assertEquals(mode == 1, cats.contains("网络红人") && cats.contains("歌曲热舞"));
			// In mode 1 that category also heads the list.
			assertEquals(mode == 1, "神秘分类".equals(cats.get(0)));
		}
	}

	@Test
	public void categoryTileOpensItsPagedList() {
		VideowpHomeActivity a = Robolectric.buildActivity(VideowpHomeActivity.class).setup().get();
		RecyclerView cats = showTab(a, 3);
		// indexOf gives -1 for a missing name, and tap then fails on a null holder.
		tap(cats, names(cats).indexOf("自然风光"));
		// Robolectric records started activities rather than running them, so the test builds the
		// list activity itself from the recorded intent.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(VideowpCategoryListActivity.class.getName(), it.getComponent().getClassName());
		VideowpCategoryListActivity list = Robolectric.buildActivity(VideowpCategoryListActivity.class, it).setup().get();
		RecyclerView rv = list.findViewById(R.id.recycler_view);
		waitFor(() -> shown(rv).size() > 0);
		scrollToEnd(rv);
		assertTrue(videos(rv).size() > 20);
		for (VideowpBean v : videos(rv)) {
			// Every video carries the category id that the tap passed as the type extra.
			assertEquals(it.getStringExtra("type"), v.getCategory());
		}
	}

	@Test
	public void withAdsACategoryTapNeedsLoginThenVip() {
		// With ads on, a category tap is gated first on login and then on VIP.
		ZZApplication.isRealShowAd = true;
		VideowpHomeActivity a = Robolectric.buildActivity(VideowpHomeActivity.class).setup().get();
		RecyclerView cats = showTab(a, 3);
		int i = names(cats).indexOf("自然风光");
		tap(cats, i);
		assertEquals(LoginMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		SharedPreferencesSettings sps = new SharedPreferencesSettings(a);
		// A stored token and phone count as logged in. With no vipState set, the second tap opens
		// a dialog and starts nothing.
		sps.setPreferenceValue("tokenid", "token-of-a-user");
		sps.setPreferenceValue("userPhone", "13800000002");
		tap(cats, i);
		assertNull(shadowOf(a).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("VIP用户才可使用", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void vipListComesFromTheDictionary() throws Exception {
		ZZApplication.isRealShowAd = true;
		// vipState "1" marks the user VIP, so these taps open the VIP list instead of the dialog.
		new SharedPreferencesSettings(ZZApplication.getInstance()).setPreferenceValue("vipState", "1");
		VideowpHomeActivity a = Robolectric.buildActivity(VideowpHomeActivity.class).setup().get();
		RecyclerView cats = showTab(a, 3);
		for (String name : new String[] {"神秘分类", "私密壁纸"}) {
			tap(cats, names(cats).indexOf(name));
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(name, it.getStringExtra("typeName"));
			VideowpVipListActivity vip = Robolectric.buildActivity(VideowpVipListActivity.class, it).setup().get();
			RecyclerView rv = vip.findViewById(R.id.recycler_view);
			waitFor(() -> shown(rv).size() > 0);
			assertEquals(24, shown(rv).size());
			for (VideowpBean v : videos(rv)) {
				assertEquals(name, v.getCategory());
				// Video addresses must resolve against the test server's base URL.
				assertTrue(v.getVideo().startsWith(server.baseUrl() + "/files/video/"));
			}
		}

		// A refresh whose dictionary request fails still lists the videos of the stored address.
		VideowpVipListActivity vip = Robolectric.buildActivity(VideowpVipListActivity.class, new Intent().putExtra("typeName", "私密壁纸")).setup().get();
		RecyclerView rv = vip.findViewById(R.id.recycler_view);
		waitFor(() -> shown(rv).size() > 0);
		// Fetches the VIP list body from the test server first, so that the reply server can hand
		// back the same JSON.
		String videos = new SealHttpAction(vip).getVipVideos(server.baseUrl() + "/files/vip.json");
		// Only this path answers. Every other path, the dictionary request included, gets HTTP
		// 500.
		ReplyServer reply = new ReplyServer(path -> path.equals("/files/vip.json") ? videos : null);
		// The app takes its server address from this property, so the refresh below goes to the
		// reply server.
		System.setProperty("sjdtbz.server", reply.baseUrl());
		try {
			vip.onRefresh();
			waitFor(() -> shown(rv).size() == 24);
		} finally {
			// Stopped in finally, so a timed-out wait still releases the port.
			reply.stop();
		}
	}
}
