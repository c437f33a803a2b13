/*
 * Shows a two-column grid of images from the horizontal-image request, fetched in numbered pages
 * starting at 0. initView wires the adapter, span lookup, pull-to-refresh and scroll listener, and
 * initData requests page 0. doLoadDataAgain adds a loading footer, then requests the next page
 * number. onSuccess parses the data.list array into image beans, clears the list for page 0, and
 * ends the listing when page reaches 4. The canLoadMore and isLoadingData flags decide which fetch
 * may start.
 */
package com.ls.sjdtbz.fragment;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.adapter.multitype.OnLoadMoreListener;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.LoadingEndViewBinder;
import com.ls.sjdtbz.util.entity.LoadingViewBinder;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.PicassoImageViewBinder;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageHorizontalFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener{

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * Turned on after a page is appended or a failed page is rolled back; the scroll listener
     * clears it before loading.
     */
    protected boolean canLoadMore = false;
    /**
     * Set while a refresh or load-more is pending; it blocks onRefresh and doLoadDataAgain until
     * onSuccess or onFailure clears it.
     */
    protected boolean isLoadingData = false;
    protected SwipeRefreshLayout swipeRefreshLayout;

    List<Object> items = new ArrayList<Object>();
    int beforeItemsLength = 0;

    /**
     * A page number, not an offset: 0 is the first page and each load-more adds 1. onSuccess
     * clears the list on 0 and stops at 4.
     */
    private int page = 0;
    private int pagesize = 20;

    private static final int SPAN_COUNT = 2;
    Random random;

    public static Fragment newInstance() {
        return new ImageHorizontalFragment();
    }
    @Override
    protected void initView() {
        // A rebuilt view loads again from page 0.
        page = 0;
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(PicassoImageBean.class, new PicassoImageViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        final GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Footer beans take both columns (SPAN_COUNT is 2); images take one each.
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean){
                    return 2;
                }else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Cleared first, so that scroll callbacks arriving before the reply start no extra
                // request.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

    }

    @Override
    protected void initData() {
        getData();
    }

    public void onShowLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to page 0, so onSuccess clears the old list before adding the reply.
        if (!isLoadingData) {
            onShowLoading();
            page = 0;
            getData();
            isLoadingData = true;
        }

    }

    public void doLoadDataAgain() {

        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            // After a 100 ms delay, advances page by one and requests; meanwhile the footer added
            // above is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + 1;
                    getData();
                    isLoadingData = true;
                }
            }, 100L);
        }

    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        String result = null;

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_IMAGE_HORIZONTAL:

                try {
                    result = action.getHorizontalImage(page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }

        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            // The flags reset first, so every return below leaves loading unlocked.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            // A page request that failed: its footer goes, and the next scroll asks again.
            if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                // Rolling page back by one makes the next scroll request the same page again.
                page = page - 1;
                canLoadMore = true;
            }
            return;
        }

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_IMAGE_HORIZONTAL:
                String json = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    JSONObject res = jsonObject.getJSONObject("data");

                    // Cleared before the code check, so a page-0 reply with a non-zero code still
                    // empties the list.
                    if (page == 0) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // A code of "0" means success; any other value returns with the list unchanged
                    // and load-more off.
                    if (!"0".equals(code)) {
                        return;
                    }

                    JSONArray jArray = res.getJSONArray("list");

                    // Reaching page 4 ends the listing without adding that reply's images, so only
                    // pages 0 to 3 appear, e.g. 80 images when each returns 20.
                    if (page == 4) {
                        onShowNoMore();
                        return;
                    }

                    if (items.size() > 1) {
                        if (items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }
                    }

                    beforeItemsLength = items.size();
                    // Each element supplies only id and sourceUrl, used for both the full image
                    // and the thumbnail; an element that fails to parse is skipped on its own.
                    for (int i = 0; i < jArray.length(); i++) {
                        try {

                            JSONObject imageJson = jArray.getJSONObject(i);
                            String id = imageJson.getString("id");
                            String sourceUrl = imageJson.getString("sourceUrl");
                            PicassoImageBean item = new PicassoImageBean();
                            item.setId(id);
                            item.setImg(sourceUrl);
                            item.setThumb(sourceUrl);
                            items.add(item);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Load-more is turned back on only after the new page is in the adapter.
                    canLoadMore = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        try {
            // Only unlocks the flags and hides the spinner; the list, any footer and page stay
            // unchanged, and canLoadMore stays false.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // Replaces the trailing loading footer with an end footer and stops load-more until a
        // refresh reply sets canLoadMore again.
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }
        canLoadMore = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi;
    }

    public void getData(){
        // doInBackground reads page when it runs, so page must already hold the wanted number.
        request(SealHttpAction.REQUEST_CODE_IMAGE_HORIZONTAL);
    }

}
