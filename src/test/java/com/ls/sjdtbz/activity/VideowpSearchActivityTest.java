package com.ls.sjdtbz.activity;

import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.last;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.scrollToEnd;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.stub.ReplyServer;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.VideowpBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Video search from the video tab's search button. */
@RunWith(RobolectricTestRunner.class)
public class VideowpSearchActivityTest extends AppTestSupport {

	private static int matching(RecyclerView rv, String key) {
		int n = 0;
		for (Object o : shown(rv)) {
			VideowpBean v = (VideowpBean) o;
			assertTrue(v.getNickname().contains(key) || v.getTag().contains(key));
			n++;
		}
		return n;
	}

	@Test
	public void searchByButtonAndKeyboardWithPagingAndNoData() throws Exception {
		VideowpHomeActivity home = Robolectric.buildActivity(VideowpHomeActivity.class).setup().get();
		home.findViewById(R.id.iv_search).performClick();
		VideowpSearchActivity s = Robolectric.buildActivity(VideowpSearchActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		RecyclerView rv = s.findViewById(R.id.recycler_view);
		EditText field = s.findViewById(R.id.et_search);

		// No preset word and ads off: 风景. Scrolling adds the next page's new entries.
		waitFor(() -> shown(rv).size() > 0);
		assertEquals(100, matching(rv, "风景"));
		// A page request that fails drops its footer, and the next scroll asks for that page again.
		ReplyServer down = new ReplyServer(path -> null);
		System.setProperty("sjdtbz.server", down.baseUrl());
		scrollToEnd(rv);
		down.stop();
		assertEquals(100, matching(rv, "风景"));
		System.setProperty("sjdtbz.server", server.baseUrl());
		scrollToEnd(rv);
		assertEquals(110, matching(rv, "风景"));

		// The button: a rare name, paged to its end (23 in the catalogue, the app's first skip is 1).
		field.setText("清晨湖泊");
		s.findViewById(R.id.btn_search).performClick();
		waitFor(() -> shown(rv).size() > 0);
		assertEquals(22, matching(rv, "清晨湖泊"));
		while (!(last(rv) instanceof LoadingEndBean)) {
			scrollToEnd(rv);
		}
		assertEquals(23, shown(rv).size());

		// The keyboard's enter key, on a word nothing holds: the no-data view.
		field.setText("没有这个词");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		View noData = s.findViewById(R.id.loading);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rv.getVisibility());

		// And a word it holds brings the list back.
		field.setText("夜景");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shown(rv).size() > 0);
		assertEquals(View.VISIBLE, rv.getVisibility());
		assertEquals(100, matching(rv, "夜景"));

		// The soft keyboard's search action, which comes with no key event, searches as well.
		field.setText("星空");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shown(rv).size() > 0);
		assertEquals(100, matching(rv, "星空"));
	}
}
