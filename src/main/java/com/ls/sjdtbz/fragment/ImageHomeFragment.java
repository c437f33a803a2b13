/*
 * Shows a two-column grid of images fetched page by page, starting each listing at a random offset
 * so that each refresh brings a different set. initView reads the type argument, picks the start
 * offset, and wires the adapter, span lookup, pull-to-refresh and scroll listener; initData then
 * sends the first request. Both refresh and scroll load-more go through getData. onSuccess parses
 * the JSON reply, clears the list when the reply is for the start offset, appends image beans and
 * turns load-more back on. The shared canLoadMore and isLoadingData flags guard both paths, so a
 * new fetch starts only while none is marked in progress.
 */
package com.ls.sjdtbz.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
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

public class ImageHomeFragment extends BaseAsyncLazyFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;

    protected MultiTypeAdapter adapter;
    /**
     * Becomes true only after a page has been appended or a failed page rolled back. The scroll
     * listener clears it before loading, so one burst of scroll callbacks triggers one request.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the start of a refresh or load-more until onSuccess or onFailure runs; while it is
     * set, onRefresh and doLoadDataAgain do nothing.
     */
    protected boolean isLoadingData = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter: PicassoImageBean rows, plus a trailing footer bean while
     * a page loads or after the listing ends. The span lookup reads it by position.
     */
    List<Object> items = new ArrayList<Object>();

    List<String> itemUrls = new ArrayList<>();
    int beforeItemsLength = 0;
    /**
     * Request offset passed to getImageHome. initView and onRefresh overwrite this default with a
     * random start, and each load-more adds pagesize to it.
     */
    private int page = 40;//上拉刷新初始值
    /**
     * Start offset of the current listing; onSuccess treats a reply whose page equals it as the
     * first page and clears the list.
     */
    private int pageInitValue = page;//这个值必须和page保持一致
    /**
     * Number of images per request and also the step added to page. For example, a start of 37
     * gives offsets 37, 57 and 77 on successive load-mores.
     */
    private int pagesize = 20;
    private int type = 0;

    private static final int SPAN_COUNT = 2;

    Random random;
    /**
     * Stores type as a string because initView parses it back with Integer.parseInt.
     */
    public static Fragment newInstance(int type) {
        Fragment f = new ImageHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", String.valueOf(type));
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void initView() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String typeString = bundle.getString("type");
            type = Integer.parseInt(typeString);
        }

        //随机取起始值page
        random = new Random();
        // nextInt(200) yields 0..199 and type 4 narrows this to 0..49; onRefresh repeats the same
        // bounds.
        page = random.nextInt(200);
        if (type == 4) {
            page = random.nextInt(50);
        }
        // Must follow the random draw, so that the first reply matches it and clears any earlier
        // items.
        pageInitValue = page;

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

                // Footer beans span both columns (2 equals SPAN_COUNT) and so sit on their own
                // row; each image cell takes one column.
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing the flag first means that further scroll callbacks before the reply
                // arrives start no extra request.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });


    }

    @Override
    protected void initData() {
        // The first fetch uses the random page set in initView, which equals pageInitValue, so
        // onSuccess clears the list before adding.
        getData();
    }

    public void onShowLoading() {
        // Posting defers setRefreshing to the view's message queue instead of changing the
        // indicator immediately.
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
        // Ignored while a fetch runs. Otherwise it draws a fresh start with the same bounds as
        // initView; because page then equals pageInitValue, onSuccess wipes the old list.
        if (!isLoadingData) {
            onShowLoading();
            page = random.nextInt(200);//随机一个起始值，这里需要和前面page的最大值保持一致
            if (type == 4) {
                page = random.nextInt(50);
            }
            pageInitValue = page;

            getData();
            isLoadingData = true;
        }

    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // Shows a loading footer at once, then after 100 ms advances page by pagesize and
            // requests. The isLoadingData flag set below blocks a refresh or a second load-more in
            // the meantime.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + pagesize;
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
            case SealHttpAction.REQUEST_CODE_IMAGE_HOME:
                try {
                    result = action.getImageHome(type, page, pagesize);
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
            // The flags are reset before anything else, so every return below leaves loading
            // unlocked; canLoadMore is switched back on only further down.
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
                // Stepping back by pagesize makes the retry use the same offset, e.g. 57 becomes
                // 37 and the next scroll asks for 57 again.
                page = page - pagesize;
                canLoadMore = true;
            }
            return;
        }

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_IMAGE_HOME:
                String json = (String) result;
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    String msg = jsonObject.getString("msg");
                    JSONObject res = jsonObject.getJSONObject("res");

                    // The clear happens before the msg check, so a first-page reply whose msg is
                    // not success still empties the list.
                    if (page == pageInitValue) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (!"success".equals(msg)) {
                        return;
                    }

                    // Images come from res.vertical; an empty array ends the listing through
                    // onShowNoMore.
                    JSONArray jArray = res.getJSONArray("vertical");


                    if (jArray.length() == 0) {
                        onShowNoMore();
                        return;
                    }

                    // The loading footer is removed before appending, so new images follow the
                    // last image.
                    if (items.size() > 1) {
                        if (items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }
                    }
                    beforeItemsLength = items.size();
                    // Each element is parsed inside its own try, so a missing key skips only that
                    // image.
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            JSONObject imageJson = jArray.getJSONObject(i);
                            String views = imageJson.getString("views");
                            String ncos = imageJson.getString("ncos");
                            String rank = imageJson.getString("rank");
                            String sourceType = imageJson.getString("source_type");
                            String wp = imageJson.getString("wp");
                            String favs = imageJson.getString("favs");
                            String atime = imageJson.getString("atime");
                            String id = imageJson.getString("id");
                            String thumb = imageJson.getString("thumb");
                            String img = imageJson.getString("img");
                            // cid keeps the array's JSON text, so the filter below is a substring
                            // test on that text.
                            String cid = imageJson.getJSONArray("cid").toString();
                            String rule = imageJson.getString("rule");
                            String preview = imageJson.getString("preview");


                            PicassoImageBean item = new PicassoImageBean();

                            item.setViews(views);
                            item.setNcos(ncos);
                            item.setRank(rank);
                            item.setSourceType(sourceType);
                            item.setWp(wp);
                            item.setFavs(favs);
                            item.setAtime(atime);
                            item.setId(id);
                            item.setThumb(thumb);
                            item.setImg(wp);//建议放wp
                            item.setCid(cid);
                            item.setRule(rule);
                            item.setPreview(preview);


                            try {

                                // Items whose cid text contains either listed id are dropped. The
                                // only exception is when isRealShowAd is set and qudao lacks the
                                // substring checked here; in that case every item is kept.
                                if (ZZApplication.isRealShowAd) {
                                    if (ZZApplication.qudao.contains("huawei")) {
                                        // skip items in the filtered categories
                                        if (!cid.contains("4e4d610cdf714d2966000000") && !cid.contains("4e4d610cdf714d2966000003")) {
                                            items.add(item);
                                        }

                                    } else {
                                        items.add(item);
                                    }
                                } else {
                                    // skip items in the filtered categories
                                    if (!cid.contains("4e4d610cdf714d2966000000") && !cid.contains("4e4d610cdf714d2966000003")) {
                                        items.add(item);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Load-more is turned back on only after the new page has been handed to the
                    // adapter.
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
            // Only unlocks the flags and hides the spinner; the list, any loading footer and page
            // stay as they were, and canLoadMore stays false.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // Replaces the trailing loading footer with an end footer. canLoadMore stays false until a
        // successful refresh reply sets it again.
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

    public void getData() {

        // doInBackground reads page and type when it runs, so callers set page before calling
        // this.
        request(SealHttpAction.REQUEST_CODE_IMAGE_HOME);

    }

}
