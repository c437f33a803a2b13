/*
 * Drives the app under Robolectric from the launcher intent and prints what it shows. It agrees to
 * the privacy dialog, builds the activity the splash started, prints each tab's target class, then
 * prints the first page of the first tab's videos and of a search. Each next activity is built by
 * hand from the intent the previous one started, because Robolectric only records started intents.
 * The search word comes from the example.search property.
 */
package com.ls.sjdtbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.activity.MainTabActivity;
import com.ls.sjdtbz.activity.SplashActivity;
import com.ls.sjdtbz.activity.VideowpHomeActivity;
import com.ls.sjdtbz.activity.VideowpSearchActivity;
import com.ls.sjdtbz.util.entity.VideowpBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's example: starts the app as a user would, against the stand-in server, and prints
 * what it shows. Run: mvn -q test -Dtest=RunExample [-Dexample.search=瀑布]
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample extends AppTestSupport {

	@Test
	public void run() {
		System.out.println("stand-in server: " + server.baseUrl());
		// The launcher intent names the app's entry activity, so the run starts where a user's tap
		// would.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ls.sjdtbz");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		System.out.println("privacy dialog shown: " + ShadowDialog.getLatestDialog().isShowing() + ", pressing agree");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// waitFor idles the main looper until the splash finishes or ten seconds pass.
		waitFor(splash::isFinishing);

		// Reads the first intent the splash started, which carries what it handed to the main
		// screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TabHost tabHost = main.findViewById(android.R.id.tabhost);
		System.out.println("main screen: " + main.getClass().getSimpleName() + ", current tab " + tabHost.getCurrentTabTag());
		for (String tag : new String[]{"tab1", "tab2", "tab3"}) {
			// Each tab spec holds an intent; shadows read it back to print the activity class it
			// names.
			Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			System.out.println("  " + tag + " -> " + tab.getComponent().getShortClassName());
		}

		// The host does not launch a TabHost's contents: start the first tab's screen from its intent.
		Intent first = shadowOf(shadowOf(tabHost).getSpecByTag("tab1")).getContentAsIntent();
		Activity videos = Robolectric.buildActivity(VideowpHomeActivity.class, first).setup().get();
		printFirstPage("first page of videos (featured)", videos, null);

		String word = System.getProperty("example.search", "瀑布");
		Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), VideowpSearchActivity.class)
				.putExtra("typeName", "");
		VideowpSearchActivity search = Robolectric.buildActivity(VideowpSearchActivity.class, searchIntent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText(word);
		search.findViewById(R.id.btn_search).performClick();
		// The loading view serves as the no-data marker: if it becomes visible, the search is
		// printed as having no results.
		printFirstPage("search \"" + word + "\"", search, search.findViewById(R.id.loading));
	}

	/** Waits for the list to fill, taps its first tile (which hands the list over) and prints it. */
	private static void printFirstPage(String title, Activity activity, View noData) {
		RecyclerView list = findList(activity.getWindow().getDecorView());
		// The wait ends when the marker is visible or the adapter has at least two items. With a
		// null marker only the count can end it; otherwise it fails after ten seconds.
		waitFor(() -> (noData != null && noData.getVisibility() == View.VISIBLE)
				|| list.getAdapter().getItemCount() > 1);
		System.out.println(title + ":");
		if (noData != null && noData.getVisibility() == View.VISIBLE) {
			System.out.println("  (no data)");
			return;
		}
		// The loop below reads ZZApplication.items, not the adapter, so it depends on this tap.
		list.getChildAt(0).performClick();
		int shown = 0;
		for (Object item : ZZApplication.items) {
			// shown++ runs only for VideowpBean items because of the short-circuit, so other items
			// are skipped uncounted. At most ten lines print, while the total below counts every
			// item.
			if (item instanceof VideowpBean && shown++ < 10) {
				VideowpBean video = (VideowpBean) item;
				System.out.println("  " + video.getId() + "  [" + video.getTag() + "]  " + video.getVideo());
			}
		}
		System.out.println("  ... " + ZZApplication.items.size() + " items on the list");
	}

	private static RecyclerView findList(View view) {
		// isShown requires the view and all its ancestors to be visible, so lists on hidden pages
		// are skipped.
		if (view instanceof RecyclerView && view.isShown()) {
			return (RecyclerView) view;
		}
		// Depth-first search in child order returns the first shown RecyclerView, or null when
		// there is none.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				RecyclerView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
