package com.ls.sjdtbz.fragment;

import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.last;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.scrollToEnd;
import static com.ls.sjdtbz.activity.VideowpHomeActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ls.sjdtbz.AppTestSupport;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.PicassoImageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** No screen hosts the grid, so a plain FragmentActivity does, showing it as a pager would. */
@RunWith(RobolectricTestRunner.class)
public class ImageHorizontalFragmentTest extends AppTestSupport {

	@Test
	public void pagesZeroToThreeThenTheEndMarker() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment grid = ImageHorizontalFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
		grid.setUserVisibleHint(true);
		RecyclerView rv = grid.getView().findViewById(R.id.recycler_view);
		waitFor(() -> shown(rv).size() > 0);
		// Each tile shows its own image, fetched from the server.
		for (int i = 0; i < 2; i++) {
			int position = i;
			waitFor(() -> tileRequest(rv, position) != null);
			String url = ((PicassoImageBean) shown(rv).get(i)).getImg();
			String request = tileRequest(rv, i);
			assertTrue(request, request.contains("model=" + url + ","));
		}
		for (int page = 1; page <= 4; page++) {
			scrollToEnd(rv);
		}
		assertTrue(last(rv) instanceof LoadingEndBean);
		Set<String> ids = new HashSet<>();
		for (Object o : shown(rv)) {
			if (o instanceof PicassoImageBean) {
				ids.add(((PicassoImageBean) o).getId());
				assertTrue(((PicassoImageBean) o).getImg().startsWith(server.baseUrl()));
			}
		}
		// Four pages of 100 (the page size the app asks for), each image once.
		assertEquals(400, ids.size());
		assertEquals(401, shown(rv).size());

		// A pager drops the view and later builds it again: the new list shows page 0 again.
		host.getSupportFragmentManager().beginTransaction().detach(grid).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(grid).commitNow();
		RecyclerView again = grid.getView().findViewById(R.id.recycler_view);
		waitFor(() -> again.getChildCount() > 0);
		assertEquals(100, shown(again).size());

		// Once the tiles are drawn, a refresh the server answers with an error empties the list, on screen too.
		for (int i = 0; i < again.getChildCount(); i++) {
			int position = i;
			waitFor(() -> tileRequest(again, position) != null);
		}
		answerFailure();
		((SwipeRefreshLayout.OnRefreshListener) grid).onRefresh();
		waitFor(() -> shown(again).isEmpty());
		again.scrollBy(0, 300);
		assertEquals(0, again.getChildCount());
	}

	/** The Glide request that drew into the tile, or null while the tile is blank. */
	private static String tileRequest(RecyclerView rv, int position) {
		ImageView tile = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image);
		Object request = tile.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
		return tile.getDrawable() == null ? null : String.valueOf(request);
	}
}
