/*
 * Shows a two-column grid of video wallpapers fetched from a hot-videos request, with
 * pull-to-refresh and paging triggered by scrolling. initView builds the adapter, the span lookup
 * and the scroll listener and picks a random starting page; initData, onRefresh and
 * doLoadDataAgain all lead to getData, whose request code 3 is served by doInBackground and
 * handled by onSuccess or onFailure. The fields items, itemUrls, page, pageInitValue,
 * isLoadingData and canLoadMore are shared state: the two flags gate new requests, page equal to
 * pageInitValue marks a first page that replaces the list, and itemUrls stops an image from
 * appearing twice. onSuccess parses the JSON, drops entries that match a keyword filter chosen by
 * two ZZApplication flags, and swaps the loading footer for items or an end footer.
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

public class VideowpHotFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Number of grid columns; the span lookup gives footer rows 2 spans, so a footer fills a whole
     * row while videos sit two per row.
     */
    private static final int SPAN_COUNT = 2;


    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    //刷新
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean canLoadMore = false;//标识列表外部判断，是否能加载更多
    protected boolean isLoadingData = false;//标识，是否已经在请求数据

    /**
     * Backing list shared with the adapter through setItems and handed to ZZApplication on item
     * click; it holds VideowpBean entries, plus a LoadingBean or LoadingEndBean footer at the end
     * while paging.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Image URLs already in the list, used to skip duplicates across pages; it is cleared together
     * with items whenever a first page arrives.
     */
    List<String> itemUrls = new ArrayList<>();


    /**
     * Request offset; this 40 is replaced in initView by a random value from 0 to 2999, and each
     * load-more adds 40, so 1234 is followed by 1274, then 1314.
     */
    private int page = 40;
    /**
     * Offset of the first page of the current list; onSuccess compares page with it to decide
     * whether a response starts a fresh list.
     */
    private int pageInitValue = 40;
    /**
     * Size sent with every hot-videos request, independent of the 40 step between offsets.
     */
    private int pagesize = 100;

    private Random random;

    /**
     * One instance, shared by every item through the VideowpViewBinder built in initView.
     */
    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();

    /**
     * The type is stored as a string under the "type" argument key.
     */
    public static Fragment newInstance(int type) {
        VideowpHotFragment tabFragment = new VideowpHotFragment();
        Bundle args = new Bundle();
        args.putString("type", String.valueOf(type));
        tabFragment.setArguments(args);
        return tabFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi;
    }


    @Override
    protected void initView() {
        random =new Random();
        // nextInt(3000) yields 0 to 2999, and pageInitValue copies it so that the first response
        // is recognised as a fresh list and clears items.
        page = random.nextInt(3000);
        pageInitValue = page;
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();

        // The adapter picks a binder by the item's class, so every object put into items must be
        // one of these three registered types.
        videowpViewBinder = new VideowpViewBinder(mVideoWallpaper);
        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // On click, the current items list, including any footer, is passed to ZZApplication.
        videowpViewBinder.setOnItemClick(new VideowpViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {
                ZZApplication.setItems(items);
            }
        });

        final GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);

        // The lookup reads items directly by position, so items must match what the adapter was
        // last given or the index can be out of range.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = items.get(position);
                if (object instanceof LoadingBean || object instanceof LoadingEndBean) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // canLoadMore is true only after a page has been parsed or a failed page has been rolled
        // back, so scrolling cannot start a second request while one is pending.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;//为防止多次调用
                    doLoadDataAgain();

                }
            }
        });


    }

    @Override
    protected void initData() {
        // The first load uses the same getData path as a refresh; page already equals
        // pageInitValue, so the response replaces whatever items holds.
        getData();
    }


    public void onShowLoading() {
        // Posting queues the spinner change on the view, so these two methods can be called from
        // the request callbacks without touching the view directly.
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
        // A pull during a pending request is ignored. A new random offset becomes pageInitValue,
        // so the response clears the list and its URLs before adding entries.
        if (!isLoadingData) {
            onShowLoading();
            page = new Random().nextInt(3000);
            pageInitValue = page;
            getData();
            isLoadingData = true;
        }
    }


    /**
     * Adds the loading footer, marks loading, and after 100 ms advances page by 40 and requests;
     * if that page comes back null, onSuccess takes the 40 back.
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page += 40;
                    getData();
                    // isLoadingData is already set before the delay, so a refresh in those 100 ms
                    // is ignored.
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    /**
     * Only request code 3 is handled; for any other code, or when getHotVideos throws
     * HttpException, the result stays null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) {
        String result = null;

        switch (requestCode) {
            //热门
            case 3:
                try {
                    result = action.getHotVideos(page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    VideowpViewBinder videowpViewBinder;

    /**
     * Item count just before a page's entries are appended, taken after the loading footer is
     * removed.
     */
    int beforeItemsLength = 0;

    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            // The flags are reset before parsing, so canLoadMore stays false on every early return
            // below and paging waits for a refresh.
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
                // Rolling page back makes the retry ask for the same offset: 1274 returns to 1234,
                // and the next doLoadDataAgain adds 40 to reach 1274 again. A null first page has
                // no footer and only returns.
                page -= 40;
                canLoadMore = true;
            }
            return;
        }
        switch (requestCode) {
            //热门
            case 3:
                String resultStr = (String) result;
                try {
                    // The response must carry a "msg" string and a "res" object; a missing key
                    // throws JSONException, caught at the end, which leaves the list untouched.
                    JSONObject jo = new JSONObject(resultStr);
                    String msg = jo.getString("msg");
                    JSONObject res = jo.getJSONObject("res");
                    // Clearing happens before the msg check, so a first page whose msg is not "ok"
                    // leaves the grid empty.
                    if (page == pageInitValue) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (!"ok".equals(msg)) {
                        return;
                    }

                    // An empty "videowp" array ends paging: onShowNoMore turns the loading footer
                    // into the end footer.
                    JSONArray jsonArray = res.getJSONArray("videowp");

                    if (jsonArray.length() == 0) {
                        onShowNoMore();
                        return;
                    }


                    // The footer is removed before appending so new entries follow the existing
                    // ones; no footer is added back, and notifyDataSetChanged below covers the
                    // removal.
                    if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                        items.remove(items.size() - 1);
                    }
                    beforeItemsLength = items.size();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        try {


                            // Each entry has its own try, so a missing required field (video,
                            // duration, favnum, category, img, user, id, view_video or name) skips
                            // only that entry and the loop goes on.
                            JSONObject videoJson = jsonArray.getJSONObject(i);
                            VideowpBean videowpBean = new VideowpBean();

                            // The tag is optional; a missing one becomes "", which contains none
                            // of the tag substrings tested below.
                            String tag = "";
                            try {
                                tag = videoJson.getString("tag");
                                videowpBean.setTag(tag);
                            } catch (Exception e) {
                                videowpBean.setTag("");
                            }
                            videowpBean.setVideo(videoJson.getString("video"));
                            videowpBean.setDuration(videoJson.getString("duration"));
                            videowpBean.setFavnum(videoJson.getString("favnum"));
                            String category = videoJson.getString("category");
                            videowpBean.setCategory(category);
                            String img = videoJson.getString("img");
                            videowpBean.setImg(img);
                            videowpBean.setUser(videoJson.getJSONObject("user").toString());
                            videowpBean.setId(videoJson.getString("id"));
                            videowpBean.setViewVideo(videoJson.getString("view_video"));
                            String nickname = videoJson.getString("name");
                            videowpBean.setNickname(nickname);
                            // The image URL is the duplicate key, so an entry whose img is already
                            // listed is dropped even if its other fields differ.
                            if (!itemUrls.contains(img)) {

                                // Three cases: with isRealShowAd and isContentJiaMi both true,
                                // matching entries are skipped; with isRealShowAd true and
                                // isContentJiaMi false, every new entry is kept; with isRealShowAd
                                // false, only entries matching none of a list with one extra term
                                // are kept.
                                if (ZZApplication.isRealShowAd) {
                                    if (ZZApplication.isContentJiaMi) {
                                        // Tag and nickname tests are substring checks, so a single
                                        // listed character anywhere in the nickname excludes the
                                        // entry; category is compared for exact equality with two
                                        // ids.
                                        if (tag.contains("车模") || tag.contains("女") ||
                                                tag.contains("网红") || tag.contains("性感") ||
                                                nickname.contains("颜") || nickname.contains("女") ||
                                                nickname.contains("千与千寻") || nickname.contains("爱") ||
                                                nickname.contains("清纯") || nickname.contains("喵") ||
                                                nickname.contains("娘") || nickname.contains("停") ||
                                                nickname.contains("婷") || nickname.contains("模") ||
                                                nickname.contains("少") || nickname.contains("妇") ||
                                                nickname.contains("姐") || nickname.contains("玉") ||
                                                nickname.contains("性") ||
                                                nickname.contains("夏美酱") ||
                                                nickname.contains("兔") ||
                                                nickname.contains("1080") ||
                                                nickname.contains("大") || nickname.contains("美人") ||
                                                nickname.contains("动漫") ||
                                                nickname.contains("明日方舟") ||
                                                nickname.contains("崩坏") ||
                                                nickname.contains("火舞") ||
                                                nickname.contains("八重樱") ||
                                                nickname.contains("美") || nickname.contains("。") || nickname.contains("你呢")
                                                || nickname.contains("一只猫")
                                                || nickname.contains("q") || nickname.contains("妖梦") ||
                                                nickname.contains("鬼") ||
                                                nickname.contains("1.23") ||
                                                nickname.contains("甘雨") ||
                                                nickname.contains("vvv") ||
                                                nickname.contains("嘿") ||
                                                nickname.contains("是") ||
                                                nickname.contains("豆子") ||
                                                nickname.contains("初音") ||
                                                nickname.contains("碧蓝航线") ||
                                                nickname.contains("金克斯") ||
                                                nickname.contains("特莉丝") ||
                                                nickname.contains("22") ||
                                                nickname.contains("好看") ||
                                                nickname.contains("缺她") ||
                                                nickname.contains("眉眼里") ||
                                                nickname.contains("文姬") ||
                                                nickname.contains("蝴蝶") ||
                                                nickname.contains("贞德") ||
                                                nickname.contains("猜一下") ||
                                                nickname.contains("血红色") ||
                                                nickname.contains("吾王") ||
                                                nickname.contains("血手") ||
                                                nickname.contains("啊") ||
                                                nickname.contains("莉") ||
                                                nickname.contains("秀身材") ||
                                                nickname.contains("超火高清手机壁纸") ||
                                                category.equals("5930e061e7bce72ce01371ae") ||
                                                category.equals("5930e081e7bce72ce01371c8")
                                        ) {
                                            // continue skips adding to both items and itemUrls, so
                                            // the same image can still be accepted later if it
                                            // arrives under other values.
                                            continue;
                                        }
                                        items.add(videowpBean);
                                        itemUrls.add(img);
                                    } else {
                                        items.add(videowpBean);
                                        itemUrls.add(img);
                                    }
                                } else if (!tag.contains("车模") && !tag.contains("女") &&
                                        !tag.contains("网红") && !tag.contains("性感") &&
                                        !tag.contains("泫雅") &&
                                        (!nickname.contains("颜") && !nickname.contains("女") &&
                                                !nickname.contains("千与千寻") &&
                                                !nickname.contains("爱") &&
                                                !nickname.contains("清纯") &&
                                                !nickname.contains("喵") &&
                                                !nickname.contains("娘") &&
                                                !nickname.contains("停") &&
                                                !nickname.contains("婷") &&
                                                !nickname.contains("模") &&
                                                !nickname.contains("少") &&
                                                !nickname.contains("妇") &&
                                                !nickname.contains("姐") &&
                                                !nickname.contains("玉") &&
                                                !nickname.contains("性") &&
                                                !nickname.contains("夏美酱") &&
                                                !nickname.contains("兔") &&
                                                !nickname.contains("1080") &&
                                                !nickname.contains("大") && !nickname.contains("美人") &&
                                                !nickname.contains("动漫") &&
                                                !nickname.contains("明日方舟") &&
                                                !nickname.contains("崩坏") &&
                                                !nickname.contains("火舞") &&
                                                !nickname.contains("八重樱") &&
                                                !nickname.contains("美") && !nickname.contains("。") && !nickname.contains("你呢")
                                                && !nickname.contains("一只猫")
                                                && !nickname.contains("q") && !nickname.contains("妖梦") &&
                                                !nickname.contains("鬼") &&
                                                !nickname.contains("1.23") &&
                                                !nickname.contains("甘雨") &&
                                                !nickname.contains("vvv") &&
                                                !nickname.contains("嘿") &&
                                                !nickname.contains("是") &&
                                                !nickname.contains("豆子") &&
                                                !nickname.contains("初音") &&
                                                !nickname.contains("碧蓝航线") &&
                                                !nickname.contains("金克斯") &&
                                                !nickname.contains("特莉丝") &&
                                                !nickname.contains("22") &&
                                                !nickname.contains("好看") &&
                                                !nickname.contains("缺她") &&
                                                !nickname.contains("眉眼里") &&
                                                !nickname.contains("文姬") &&
                                                !nickname.contains("蝴蝶") &&
                                                !nickname.contains("贞德") &&
                                                !nickname.contains("猜一下") &&
                                                !nickname.contains("血红色") &&
                                                !nickname.contains("吾王") &&
                                                !nickname.contains("血手") &&
                                                !nickname.contains("啊") &&
                                                !nickname.contains("莉") &&
                                                !nickname.contains("秀身材") &&
                                                !nickname.contains("超火高清手机壁纸") &&
                                                !nickname.contains("泫雅") && !category.equals("5930e061e7bce72ce01371ae") &&
                                                !category.equals("5930e081e7bce72ce01371c8"))) {

                                    // Reached only when no tag, nickname or category test matches;
                                    // the extra term in this branch is checked in both the tag and
                                    // the nickname.
                                    items.add(videowpBean);
                                    itemUrls.add(img);
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are logged per entry and never stop the page.
                            e.printStackTrace();
                        }
                    }


                    // canLoadMore becomes true even if filtering kept nothing: a page of 100
                    // entries that all match leaves the list unchanged, and the next scroll asks
                    // for the following offset.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    canLoadMore = true;

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorNo, Object result) {
        try {
            // Unlike a null result, failure leaves items and page as they are; with canLoadMore
            // false, scrolling does not request again until a refresh succeeds.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onShowNoMore() {
        // The end footer replaces the loading footer only when it is last and something precedes
        // it, so an empty first page shows no end marker; either way paging stops until a refresh.
        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }


    public void getData() {
        // Code 3 is the only one that doInBackground and onSuccess act on.
        request(3);
    }


}
