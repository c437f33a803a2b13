/*
 * Shows a two-column, pull-to-refresh grid of video wallpaper entries that loads more as the user
 * scrolls. initView builds the adapter, the row binders and the grid, and initData starts the
 * first request. Request type 3 goes to doInBackground, which fetches entries at the current page
 * offset; onSuccess parses the JSON string it returns into VideowpBean rows and adds them to the
 * items list. The flags isLoadingData and canLoadMore keep refresh and scroll loading from
 * overlapping. Comparing page with pageInitValue tells a fresh list, which replaces the rows, from
 * a later page, which is appended. A LoadingBean footer marks a pending page and a LoadingEndBean
 * marks the end of the feed.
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
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideowpNewFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener{



    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Set true only after a non-empty page is processed or a failed page is rolled back; the
     * scroll listener clears it before each load, so one scroll gesture starts at most one
     * request.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the moment a refresh or page load starts until onSuccess or onFailure runs;
     * onRefresh and doLoadDataAgain do nothing while it is set.
     */
    protected boolean isLoadingData = false;

    /**
     * Rows given to the adapter and read by the span lookup and the item click: VideowpBean
     * entries, plus at most one trailing LoadingBean or LoadingEndBean footer.
     */
    List<Object> items = new ArrayList<>();

    /**
     * Image URLs of the rows already added, so an entry whose img was seen before is skipped, even
     * when it comes back on a later page; it is cleared together with items on a fresh list.
     */
    List<String> itemUrls = new ArrayList<>();

    private Random random;

    /**
     * Offset passed to getNewVideos; initView and onRefresh set it to a random value from 0 to
     * 2999, and each load-more adds 40.
     */
    private int page = 40;

    private final static int SPAN_COUNT = 2;

    /**
     * Offset the current list started at; a response that arrives while page still equals it
     * replaces the list instead of being appended.
     */
    private int pageInitValue = 40;


    /**
     * Page size sent with every request; it does not change.
     */
    private int pagesize = 100;

    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();


    VideowpViewBinder videowpViewBinder;

    /**
     * Stores type as a string argument under the key "type".
     */
    public static Fragment newInstance(int type) {
        VideowpNewFragment videowpNewFragment = new VideowpNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",String.valueOf(type));
        videowpNewFragment.setArguments(bundle);
        return videowpNewFragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi;
    }

    @Override
    protected void initView() {

        random = new Random();
        // Each new fragment starts at a random offset. For example, 1234 becomes both page and
        // pageInitValue, so the first response clears the list before filling it.
        page = random.nextInt(3000);
        pageInitValue = page;
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        adapter = new MultiTypeAdapter();

        videowpViewBinder = new VideowpViewBinder(mVideoWallpaper);


        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        videowpViewBinder.setOnItemClick(new VideowpViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {
                // Each tap hands the fragment's current items list to ZZApplication.
                ZZApplication.setItems(items);
            }
        });


        //使用支持自定义SpanSize的GridLayoutManager
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Footer beans span both columns, so they show as one full-width row under the grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                //LoadingBean 和　LoadingEndBean 独自占一整行
                return item instanceof LoadingBean || item instanceof LoadingEndBean ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);
        //添加加载监听事件
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //是否可以加载更多
                if (canLoadMore) {
                    //防止重新请求
                    canLoadMore = false;
                    //执行到这里才是真正的加载事件
                    doLoadDataAgain();
                }
            }
        });

    }


    @Override
    protected void initData() {
        getData();

    }


    /**
     * 显示网络请求 加载动画
     */
    public void onShowLoading() {
        // post puts the change on the view's message queue, so the spinner is updated on the UI
        // thread whichever callback calls this.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 隐藏网络请求，加载动画
     */
    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 下拉刷新，重置页码并重新请求数据
     */
    @Override
    public void onRefresh() {
        // Ignored while a request is running. Otherwise a new random offset becomes both page and
        // pageInitValue, so the response replaces the list rather than appending to it.
        if (!isLoadingData) {
            onShowLoading();
            page = new Random().nextInt(3000);
            pageInitValue = page;

            getData();
            isLoadingData = true;
        }
    }

    /**
     * 此处写 加载更多数据的过程，以及网络请求
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The footer is added at once so the spinner row shows while the request waits.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            // After 100 ms the offset moves on by 40 and the request is made. For example, from
            // 1234 the next request asks for 1274; that no longer equals pageInitValue, so its
            // rows are appended.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page += 40;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int requestType, String id) {
        Object response = null;
        try {
            // Only request type 3 fetches anything; any other type returns null.
            switch (requestType) {

                case 3:

                    response = action.getNewVideos(page, pagesize);
                    break;


            }
        } catch (HttpException e) {
            // An HttpException is printed and turned into a null result, which onSuccess handles
            // as a failed page.
            e.printStackTrace();
            return null;
        }
        return response;
    }

    @Override
    public void onSuccess(int requestType, Object result) {
        try {
            isLoadingData = false;
            // canLoadMore stays false until a non-empty page has been appended or a page request
            // has failed. A msg other than "ok", or an empty page, therefore stops scroll loading
            // until the next refresh.
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (result != null && (requestType == 3)) {

            try {
                JSONObject responseJson = new JSONObject((String) result);
                String msg = responseJson.getString("msg");
                JSONObject res = responseJson.getJSONObject("res");
                // The list is cleared only after msg and res have parsed. A malformed fresh
                // response therefore keeps the old rows, while a response whose msg is not "ok"
                // clears them and adds nothing.
                if (page == pageInitValue) {
                    items.clear();
                    itemUrls.clear();
                    adapter.notifyDataSetChanged();
                }
                if ("ok".equals(msg)) {
                    JSONArray jsonArray = res.getJSONArray("videowp");
                    if (jsonArray.length() != 0) {
                        // The pending footer is taken off before new rows are appended, so it does
                        // not end up in the middle of the grid.
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }
                        // Records the list size before this page's rows are added.
                        beforeItemsLength = items.size();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject data_object = jsonArray
                                        .getJSONObject(i);
                                VideowpBean videowpBean = new VideowpBean();
                                String tag = "";
                                // tag is optional: an entry without it gets an empty tag, which
                                // passes every tag test below.
                                try {
                                    tag = data_object.getString("tag");
                                    videowpBean.setTag(tag);
                                } catch (Exception e) {
                                    videowpBean.setTag("");
                                }
                                // Any other missing field throws. The per-entry catch then skips
                                // only that entry, and the rest of the page is still added.
                                videowpBean.setVideo(data_object.getString("video"));
                                videowpBean.setDuration(data_object.getString("duration"));
                                videowpBean.setFavnum(data_object.getString("favnum"));
                                String category = data_object.getString("category");
                                videowpBean.setCategory(category);
                                String img = data_object.getString("img");
                                videowpBean.setImg(img);
                                JSONObject user = data_object.getJSONObject("user");
                                videowpBean.setUser(user.toString());
                                String id = data_object.getString("id");
                                videowpBean.setId(id);
                                String viewVideo = data_object.getString("view_video");
                                videowpBean.setViewVideo(viewVideo);
                                String name = data_object.getString("name");
                                videowpBean.setNickname(name);
                                // Entries are de-duplicated by image URL across every page loaded
                                // since the last clear.
                                if (!itemUrls.contains(img)) {
                                    // Two ZZApplication flags choose the filter. With isRealShowAd
                                    // set and isContentJiaMi clear, entries are added unfiltered.
                                    // In both other cases an entry is added only if its tag and
                                    // name contain none of the listed substrings and its category
                                    // is neither of the two listed ids.
                                    if (ZZApplication.isRealShowAd) {
                                        if (ZZApplication.isContentJiaMi) {
                                            if (!tag.contains("车模") && !tag.contains("女") && !tag.contains("网红") && !tag.contains("性感") && !name.contains("颜")
                                                    && !name.contains("女") && !name.contains("千与千寻") && !name.contains("爱") && !name.contains("清纯") &&!name.contains("喵") && !name.contains("娘") && !name.contains("停")
                                                    && !name.contains("婷") && !name.contains("模") && !name.contains("少") && !name.contains("妇") && !name.contains("姐") && !name.contains("玉") && !name.contains("性") && !name.contains("夏美酱") &&!name.contains("兔") && !name.contains("1080") && !name.contains("大") && !name.contains("美人") && !name.contains("动漫") && !name.contains("明日方舟") && !name.contains("崩坏") && !name.contains("火舞") && !name.contains("八重樱") && !name.contains("美") && !name.contains("。") && !name.contains("你呢") && !name.contains("一只猫") && !name.contains("q") && !name.contains("妖梦") && !name.contains("鬼") && !name.contains("1.23") && !name.contains("甘雨") && !name.contains("vvv") && !name.contains("嘿") && !name.contains("是") && !name.contains("豆子") && !name.contains("初音") && !name.contains("碧蓝航线") && !name.contains("金克斯") && !name.contains("特莉丝") && !name.contains("22") && !name.contains("好看") && !name.contains("缺她") && !name.contains("眉眼里") && !name.contains("文姬")
                                                    && !name.contains("蝴蝶") && !name.contains("贞德") && !name.contains("猜一下") && !name.contains("血红色") && !name.contains("吾王") && !name.contains("血手") && !name.contains("啊") && !name.contains("莉") && !name.contains("秀身材") && !name.contains("超火高清手机壁纸") && !category.equals("5930e061e7bce72ce01371ae") && !category.equals("5930e081e7bce72ce01371c8")) {
                                                items.add(videowpBean);
                                                itemUrls.add(img);
                                            }
                                        } else {
                                            items.add(videowpBean);
                                            itemUrls.add(img);
                                        }
                                    }else {
                                        // Same test as the branch above, with one extra name
                                        // substring.
                                        if (!tag.contains("车模") && !tag.contains("女") && !tag.contains("网红") && !tag.contains("性感") && !name.contains("颜")
                                                && !name.contains("女") && !name.contains("千与千寻") && !name.contains("爱") && !name.contains("清纯") &&!name.contains("喵") && !name.contains("娘") && !name.contains("停")
                                                && !name.contains("婷") && !name.contains("模") && !name.contains("少") && !name.contains("妇") && !name.contains("姐") && !name.contains("玉") && !name.contains("性") && !name.contains("夏美酱") &&!name.contains("兔") && !name.contains("1080") && !name.contains("大") && !name.contains("美人") && !name.contains("动漫") && !name.contains("明日方舟") && !name.contains("崩坏") && !name.contains("火舞") && !name.contains("八重樱") && !name.contains("美") && !name.contains("。") && !name.contains("你呢") && !name.contains("一只猫") && !name.contains("q") && !name.contains("妖梦") && !name.contains("鬼") && !name.contains("1.23") && !name.contains("甘雨") && !name.contains("vvv") && !name.contains("嘿") && !name.contains("是") && !name.contains("豆子") && !name.contains("初音") && !name.contains("碧蓝航线") && !name.contains("金克斯") && !name.contains("特莉丝") && !name.contains("22") && !name.contains("好看") && !name.contains("缺她") && !name.contains("眉眼里") && !name.contains("文姬")
                                                && !name.contains("蝴蝶") && !name.contains("贞德") && !name.contains("猜一下") && !name.contains("血红色") && !name.contains("吾王") && !name.contains("血手") && !name.contains("啊") && !name.contains("莉") && !name.contains("秀身材") && !name.contains("超火高清手机壁纸")   && !name.contains("泫雅")&& !category.equals("5930e061e7bce72ce01371ae") && !category.equals("5930e081e7bce72ce01371c8")) {
                                            items.add(videowpBean);
                                            itemUrls.add(img);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // canLoadMore turns back on here even when every entry of the page was
                        // filtered out or was a duplicate, so scrolling can still move past a page
                        // that added no rows.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    } else {
                        // An empty videowp array means the feed has ended, and the pending footer
                        // becomes the end marker.
                        onShowNoMore();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == null && items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            // A page request that failed: its footer goes, and the next scroll asks again.
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
            // Rolling page back by 40 makes the next scroll ask for the same offset again. For
            // example, 1274 drops to 1234, and the next load adds 40 to reach 1274 again.
            page -= 40;
            canLoadMore = true;
        }

    }

    @Override
    public void onFailure(int requestType, int errorCode, Object result) {
        try {
            // Only the spinner and the flags are reset; canLoadMore stays false, so scroll loading
            // stays off until a pull-to-refresh starts a new list.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 没有更多数据的操作，这个时候取消无限滚动监听
     */
    public void onShowNoMore() {

        // The footer is swapped only when the last item is a LoadingBean and at least one other
        // item exists.
        if (items.size() > 1)
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }

        // Scroll loading stays off from here until onRefresh starts a new list and a non-empty
        // page arrives.
        canLoadMore = false;
    }

    public void getData() {

        // Always uses request type 3, the only type that doInBackground and onSuccess handle.
        request(3);
    }


    /**
     * Set in onSuccess to the list size just before a page's rows are appended.
     */
    int beforeItemsLength = 0;
}
