/*
 * Shows the user's saved images, read from the local collect database, in a two-column grid.
 * initView wires the adapter and the span lookup. The base class's lazy load then calls initData,
 * which calls getData. getData rebuilds the shared items list from the database and keeps only
 * entries whose file is still on disk. It then hands the list to the adapter and shows the empty
 * view when nothing is left. The span lookup and the adapter both read items, so the two must stay
 * in step.
 */
package com.ls.sjdtbz.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.adapter.multitype.OnLoadMoreListener;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.LoadingEndViewBinder;
import com.ls.sjdtbz.util.entity.LoadingViewBinder;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.PicassoImageLocalViewBinder;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectImageFragment extends BaseAsyncLazyFragment{

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    List<Object> items = new ArrayList<>();
    private View ll_no_data_show;
    private DBNewCollectHelper dbHelper;

    private static final int SPAN_COUNT = 2;

    /**
     * The type is stored as a string under the key "type".
     */
    public static Fragment newInstance(int type) {
        CollectImageFragment fragment = new CollectImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        ll_no_data_show = findView(R.id.ll_no_data_show);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        adapter.register(PicassoImageBean.class, new PicassoImageLocalViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading and end markers fill a whole row of two columns, and image cells take one column
        // each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position is used as an index straight into items, so the lookup assumes the
                // adapter is showing this same list.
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
        // Clearing first keeps repeated loads from doubling the list.
        items.clear();
        // A new helper is made on each load.
        dbHelper = new DBNewCollectHelper(getActivity());
        List<PicassoImageBean> list = dbHelper.getImages();
        // With no saved entries, or none whose file is left, the empty view shows.
        if (list.size() > 0) {
            for (PicassoImageBean bean : list) {
                String path = bean.getImg();
                // new File(null) throws NullPointerException, which is caught here, so an entry
                // without a path is skipped rather than ending the loop.
                try {
                    File file = new File(path);
                    if(file.exists()){
                        items.add(bean);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The adapter is given the shared items list itself, which the span lookup also reads.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // Example: three saved entries with one file still present gives a grid of one and
            // hides the empty view; with none present the empty view shows.
            ll_no_data_show.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }else{
            ll_no_data_show.setVisibility(View.VISIBLE);
        }

    }
}
