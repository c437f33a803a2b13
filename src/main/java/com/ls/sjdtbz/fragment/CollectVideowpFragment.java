/*
 * Lists the user's saved video wallpapers in a two-column grid, reading them from the local
 * collect database. The flow matches the image collection: the lazy initData calls getData.
 * getData keeps only entries whose video file still exists, fills the shared items list, updates
 * the adapter and toggles the empty view. One VideoWallpaper instance is handed to the item
 * binder. When an item is clicked, the current items list is published to ZZApplication for use
 * outside this fragment.
 */
package com.ls.sjdtbz.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.adapter.multitype.OnLoadMoreListener;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.LoadingEndViewBinder;
import com.ls.sjdtbz.util.entity.LoadingViewBinder;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.entity.VideowpLocalViewBinder;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectVideowpFragment extends BaseAsyncLazyFragment {

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    List<Object> items = new ArrayList<>();
    private View ll_no_data_show;
    private DBNewCollectHelper dbHelper;
    /**
     * Kept as a field so the click callback can be attached after the binder is registered.
     */
    VideowpLocalViewBinder videowpViewBinder;

    private static final int SPAN_COUNT = 2;

    /**
     * One instance per fragment, created with the fragment and shared with the item binder.
     */
    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();


    public static Fragment newInstance() {
        return new CollectVideowpFragment();
    }

    @Override
    protected void initView() {
        ll_no_data_show = findView(R.id.ll_no_data_show);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        videowpViewBinder = new VideowpLocalViewBinder(mVideoWallpaper);
        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        // The click passes no position; the whole current list is published instead.
        videowpViewBinder.setOnItemClick(new VideowpLocalViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {
                // Passes the items list object, so later clears or adds made by getData change
                // what ZZApplication holds.
                ZZApplication.setItems(items);
            }
        });
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading and end markers fill both columns, and video cells take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes items directly, so this depends on the adapter holding this same list.
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(
                new OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {

                    }
                });
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collect_multi;
    }


    public void getData() {
        // Clearing first keeps reloads from adding duplicate entries.
        items.clear();
        dbHelper = new DBNewCollectHelper(getActivity());
        List<VideowpBean> list = dbHelper.getVideos();
        // With no saved entries, or none whose video file is left, the empty view shows.
        if (list.size() > 0) {
            for (VideowpBean bean : list) {
                String path = bean.getVideo();
                // A null video path makes new File throw; the catch skips that entry and carries
                // on with the rest.
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        items.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Set only when the database returned entries.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // Example: two saved videos, both deleted from disk, leave items empty, so the empty
            // view shows even though the database had rows.
            ll_no_data_show.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            ll_no_data_show.setVisibility(View.VISIBLE);
        }

    }

}
