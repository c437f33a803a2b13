/*
 * Shows a two-column grid of video wallpapers fetched page by page, with pull-to-refresh and
 * loading more on scroll. initView builds the adapter, grid and listeners; getData issues the
 * video request, doInBackground fetches the page at the current offset, and onSuccess parses the
 * JSON, filters and de-duplicates entries into items, then refreshes the adapter. The flags
 * isLoadingData and canLoadMore control when requests start: refresh and load-more start only
 * while no load is running, and load-more only after the last response allowed it. items is the
 * one list read by both the adapter and the span lookup, and page equal to pageInitValue marks a
 * fresh start that clears it.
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
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.entity.VideowpViewBinder;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazy, asynchronous fragment that overrides doInBackground, onSuccess and onFailure for the video
 * request and handles the swipe-to-refresh gesture itself.
 */
public class VideowpHomeFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Number of grid columns; loading and end-of-list footers span all of them.
     */
    private static final int SPAN_COUNT = 2;
    protected MultiTypeAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    VideowpViewBinder videowpViewBinder;
    /**
     * Becomes true after a page is appended or a page request fails; the scroll listener clears it
     * before loading, so a burst of scroll callbacks starts one load.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the start of a refresh or load-more until onSuccess or onFailure runs; it blocks
     * overlapping requests.
     */
    protected boolean isLoadingData = false;


    /**
     * Backing list shared with the adapter through setItems and with the span lookup; holds
     * VideowpBean entries plus a trailing footer bean while loading or at the end.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Image URLs already placed in items, used to drop repeats across pages; cleared together with
     * items on a fresh start.
     */
    List<String> itemUrls = new ArrayList<>();
    private Random random;
    /**
     * Offset passed to getVideos; set to a random value on init and refresh, then raised by 40 for
     * each load-more.
     */
    private int page = 40;
    /**
     * Offset of the first request in the current sequence; onSuccess clears the list only while
     * page still equals it.
     */
    private int pageInitValue = 40;
    /**
     * Number of entries asked for in each getVideos call.
     */
    private int pagesize = 100;
    protected RecyclerView recyclerView;
    /**
     * Handed to the view binder when it is built.
     */
    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();
    /**
     * Size of items just before the latest page was appended; written only in onSuccess.
     */
    int beforeItemsLength = 0;

    /**
     * Stores typeIndex as a string under the key "type" in the fragment arguments.
     */
    public static Fragment newInstance(int typeIndex) {
        VideowpHomeFragment fragment = new VideowpHomeFragment();
        Bundle args = new Bundle();
        args.putString("type", String.valueOf(typeIndex));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi;
    }

    @Override
    protected void initView() {
        random = new Random();
        // Both take the same random value in 0..2999, so the first response counts as a fresh
        // start and replaces the list.
        pageInitValue = page = random.nextInt(3000);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        videowpViewBinder = new VideowpViewBinder(mVideoWallpaper);
        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // On any item click, publishes the current items list to ZZApplication so code outside
        // this fragment can read the same list.
        videowpViewBinder.setOnItemClick(new VideowpViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {
                ZZApplication.setItems(items);
            }
        });
        final GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);

        // Footer beans span both columns so a loading or end row sits alone below the grid; with 5
        // videos and a LoadingBean, positions 0 to 4 get span 1 and position 5 gets span 2.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                return (item instanceof LoadingBean || item instanceof LoadingEndBean) ? SPAN_COUNT : 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // canLoadMore is cleared before loading, so repeated callbacks near the bottom start only
        // one load.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // First load; page equals pageInitValue here, so the response replaces whatever items
        // holds.
        getData();
    }

    /**
     * Posts to the refresh layout so the spinner change runs from its message queue, after any
     * pending layout.
     */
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

    /**
     * Ignored while a load is running. A new random offset makes page equal pageInitValue again,
     * so onSuccess clears the grid before adding the new page.
     */
    @Override
    public void onRefresh() {
        if (!isLoadingData) {
            onShowLoading();

            pageInitValue = page = new Random().nextInt(3000);

            getData();
            isLoadingData = true;
        }
    }

    /**
     * Shows a LoadingBean footer at once, then after 100 ms raises page by 40 and requests it;
     * with a start offset of 1200 the first load-more asks for 1240 and the second for 1280.
     * onSuccess and onShowNoMore look for this footer to remove or replace it.
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            // new Handler() binds to the looper of the calling thread, which here is the thread
            // delivering the scroll callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + 40;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        switch (requestCode) {
            // Request code 3 is the only one handled. An HttpException yields null, which
            // onSuccess treats as a failed request.
            case SealHttpAction.REQUEST_CODE_VIDEO:
                try {
                    // The raw response is passed on; onSuccess casts it to a JSON string.
                    return action.getVideos(page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            // Reset before the null check so that every response ends the loading state.
            // canLoadMore stays false unless a page is appended or a page request failed.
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
                // Rolls page back so the retry asks for the same offset: if 1240 fails, page
                // returns to 1200 and the next load-more asks for 1240 again.
                page = page - 40;
                canLoadMore = true;
            }
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_VIDEO:
                // Expects a JSON object with an integer code and an object res; a missing field
                // throws and is caught below, and a non-zero code returns without adding, leaving
                // canLoadMore false and any loading footer in place.
                String json = (String) result;
                try {
                    JSONObject jo = new JSONObject(json);
                    int code = jo.getInt("code");
                    JSONObject jr = jo.getJSONObject("res");
                    // Fresh start from init or refresh: the old list and seen URLs are dropped
                    // before code is checked, so a non-zero code leaves the grid empty.
                    if (page == pageInitValue) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (code == 0) {
                        JSONArray videowp = jr.getJSONArray("videowp");

                        // An empty page means the end: the loading footer becomes a LoadingEndBean
                        // and canLoadMore stays false, so scrolling requests no more.
                        if (videowp.length() == 0) {
                            onShowNoMore();
                            return;
                        }
                        // Removing the footer first puts the new videos where it was, at the end
                        // of the list.
                        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }

                        beforeItemsLength = items.size();
                        try {
                            // Each entry has its own try, so an entry missing video, duration,
                            // favnum, category, img, user, id, view_video or name is skipped
                            // without stopping the loop; a missing tag only leaves the tag empty.
                            for (int i = 0; i < videowp.length(); i++) {
                                try {
                                    JSONObject data = videowp.getJSONObject(i);
                                    VideowpBean item = new VideowpBean();
                                    String tag = "";
                                    try {
                                        tag = data.getString("tag");
                                        item.setTag(tag);
                                    } catch (Exception e2) {
                                        item.setTag("");
                                    }
                                    item.setVideo(data.getString("video"));
                                    item.setDuration(data.getString("duration"));
                                    item.setFavnum(data.getString("favnum"));
                                    String category = data.getString("category");
                                    item.setCategory(category);
                                    String iurl = data.getString("img");
                                    item.setImg(iurl);
                                    JSONObject user = data.getJSONObject("user");
                                    // The user object is kept as its JSON text.
                                    item.setUser(user.toString());
                                    item.setId(data.getString("id"));
                                    item.setViewVideo(data.getString("view_video"));
                                    String videoname = data.getString("name");
                                    item.setNickname(videoname);
                                    // Skip images already listed; otherwise filter by tag, name and category
                                    if (itemUrls.contains(iurl)) {

                                    } else {
                                        // Two ZZApplication flags choose the filter. With
                                        // isRealShowAd and isContentJiaMi both true, or with
                                        // isRealShowAd false, an entry is kept only if its tag and
                                        // name contain none of the listed substrings and its
                                        // category matches neither listed id. With isRealShowAd
                                        // true and isContentJiaMi false, every entry whose image
                                        // is new is kept. The second list checks one more
                                        // substring than the first, in both tag and name.
                                        if (ZZApplication.isRealShowAd) {
                                            if (ZZApplication.isContentJiaMi) {
                                                if (!tag.contains("车模") && !tag.contains("女") &&
                                                        !tag.contains("网红") && !tag.contains("性感")
                                                        && !videoname.contains("颜") && !videoname.contains("女")
                                                        && !videoname.contains("千与千寻") && !videoname.contains("爱")
                                                        && !videoname.contains("清纯") && !videoname.contains("喵")
                                                        && !videoname.contains("娘") && !videoname.contains("停")
                                                        && !videoname.contains("婷") && !videoname.contains("模")
                                                        && !videoname.contains("少") && !videoname.contains("妇")
                                                        && !videoname.contains("姐") && !videoname.contains("玉")
                                                        && !videoname.contains("性") && !videoname.contains("夏美酱")
                                                        && !videoname.contains("兔") && !videoname.contains("1080")
                                                        && !videoname.contains("大") && !videoname.contains("美人")
                                                        && !videoname.contains("动漫") && !videoname.contains("明日方舟")
                                                        && !videoname.contains("崩坏") && !videoname.contains("火舞")
                                                        && !videoname.contains("八重樱") && !videoname.contains("美")
                                                        && !videoname.contains("。")  && !videoname.contains("你呢")
                                                        && !videoname.contains("一只猫") && !videoname.contains("q")
                                                        && !videoname.contains("妖梦") && !videoname.contains("鬼")
                                                        && !videoname.contains("1.23") && !videoname.contains("甘雨")
                                                        && !videoname.contains("vvv") && !videoname.contains("嘿")
                                                        && !videoname.contains("是") && !videoname.contains("豆子")
                                                        && !videoname.contains("初音") && !videoname.contains("碧蓝航线")
                                                        && !videoname.contains("金克斯") && !videoname.contains("特莉丝")
                                                        && !videoname.contains("22") && !videoname.contains("好看") && !videoname.contains("缺她")
                                                        && !videoname.contains("眉眼里") && !videoname.contains("文姬") && !videoname.contains("蝴蝶")
                                                        && !videoname.contains("贞德") && !videoname.contains("猜一下") && !videoname.contains("血红色")
                                                        && !videoname.contains("吾王") && !videoname.contains("血手") && !videoname.contains("啊") && !videoname.contains("莉")

                                                        && !videoname.contains("秀身材") && !videoname.contains("超火高清手机壁纸")
                                                        && (!category.equals("5930e061e7bce72ce01371ae") &&
                                                        !category.equals("5930e081e7bce72ce01371c8"))) {
                                                    // Item and URL are added together, so itemUrls
                                                    // matches the image of every video in items.
                                                    items.add(item);
                                                    itemUrls.add(iurl);
                                                }
                                            } else {
                                                items.add(item);
                                                itemUrls.add(iurl);
                                            }
                                        } else {
                                            if (!tag.contains("车模") && !tag.contains("女") &&
                                                    !tag.contains("网红") && !tag.contains("性感") && !tag.contains("泫雅")
                                                    && !videoname.contains("颜") && !videoname.contains("女")
                                                    && !videoname.contains("千与千寻") && !videoname.contains("爱")
                                                    && !videoname.contains("清纯") && !videoname.contains("喵")
                                                    && !videoname.contains("娘") && !videoname.contains("停")
                                                    && !videoname.contains("婷") && !videoname.contains("模")
                                                    && !videoname.contains("少") && !videoname.contains("妇")
                                                    && !videoname.contains("姐") && !videoname.contains("玉")
                                                    && !videoname.contains("性") && !videoname.contains("夏美酱")
                                                    && !videoname.contains("兔") && !videoname.contains("1080")
                                                    && !videoname.contains("大") && !videoname.contains("美人")
                                                    && !videoname.contains("动漫") && !videoname.contains("明日方舟")
                                                    && !videoname.contains("崩坏") && !videoname.contains("火舞")
                                                    && !videoname.contains("八重樱") && !videoname.contains("美")
                                                    && !videoname.contains("。") && !videoname.contains("你呢")
                                                    && !videoname.contains("一只猫") && !videoname.contains("q")
                                                    && !videoname.contains("妖梦") && !videoname.contains("鬼")
                                                    && !videoname.contains("1.23") && !videoname.contains("甘雨")
                                                    && !videoname.contains("vvv") && !videoname.contains("嘿")
                                                    && !videoname.contains("是") && !videoname.contains("豆子")
                                                    && !videoname.contains("初音") && !videoname.contains("碧蓝航线")
                                                    && !videoname.contains("金克斯") && !videoname.contains("特莉丝")
                                                    && !videoname.contains("22") && !videoname.contains("好看")
                                                    && !videoname.contains("缺她") && !videoname.contains("眉眼里")
                                                    && !videoname.contains("文姬") && !videoname.contains("蝴蝶")
                                                    && !videoname.contains("贞德") && !videoname.contains("猜一下")
                                                    && !videoname.contains("血红色") && !videoname.contains("吾王")
                                                    && !videoname.contains("血手") && !videoname.contains("啊")
                                                    && !videoname.contains("莉") && !videoname.contains("秀身材")
                                                    && !videoname.contains("超火高清手机壁纸") && !videoname.contains("泫雅")
                                                    && (!category.equals("5930e061e7bce72ce01371ae") &&
                                                    !category.equals("5930e081e7bce72ce01371c8"))) {
                                                items.add(item);
                                                itemUrls.add(iurl);
                                            }
                                        }
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                            // canLoadMore becomes true even when every entry on the page was
                            // filtered out or repeated, so the next scroll fetches the following
                            // page.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            this.canLoadMore = true;
                            return;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return;
                        }
                    }
                    return;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Clears the flags and the spinner but leaves page and any LoadingBean footer as they are;
     * canLoadMore stays false, so the scroll listener starts no load until a refresh succeeds.
     */
    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the footer only when there are at least two items and the last is a LoadingBean; if a
     * fresh start returns no videos the list stays empty. canLoadMore is cleared in either case.
     */
    public void onShowNoMore() {
        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        }
        this.canLoadMore = false;
    }

    /**
     * Uses whatever page holds now, so callers set page before calling.
     */
    public void getData() {
        request(SealHttpAction.REQUEST_CODE_VIDEO);
    }
}
