/*
 * Shows a list of videos in a two-column grid, fetched in one go by two chained requests with no
 * paging. getData first asks for the dictionary list. onSuccess stores dictContent from its "data"
 * object and then issues request 5, which doInBackground sends as getVipVideos(dictContent). The
 * array returned for request 5 replaces the whole list, each entry becoming a VideowpBean whose
 * category depends on whether typeName is "神秘分类". onRefresh sets isLoadingData and the first
 * response clears it.
 */
package com.ls.sjdtbz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.adapter.multitype.OnLoadMoreListener;
import com.ls.sjdtbz.util.StatusBarCompat;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【视讯】=> 视讯列表（不需要搜索）=> case 5 onSuccess
 */
@SuppressWarnings("ALL")
public class VideowpVipListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;

    private static final int SPAN_COUNT = 2;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected boolean canLoadMore = false;

    protected boolean isLoadingData = false;

    protected MultiTypeAdapter adapter;

    /**
     * The list the adapter shows and the one handed to ZZApplication.setItems on an item click.
     * Each request 5 response rebuilds it from scratch.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();


    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();
    /**
     * Title text: the trimmed typeName extra, or empty when none was passed.
     */
    private String key = "";
    /**
     * Parameter for the video request, taken from the dictionary response. It keeps its previous
     * value when a later dictionary request fails.
     */
    private String dictContent = "";

    private ImageView iv_back;
    private TextView tv_titlename;

    VideowpViewBinder videowpViewBinder;
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videowp_category_multi);

        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(this);

        // typeName is kept untrimmed for the "神秘分类" comparison in onSuccess, while key holds the
        // trimmed copy. For example, " 神秘分类" shows the right title but gets the "私密壁纸" category.
        typeName = getIntent().getStringExtra("typeName");
        categoryId = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(typeName)) {
            key = "";
        } else {
            key = typeName.trim();
        }

        tv_titlename = findViewById(R.id.tv_titlename);
        tv_titlename.setText(key);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        videowpViewBinder = new VideowpViewBinder(mVideoWallpaper);
        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        videowpViewBinder.setOnItemClick(new VideowpViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {
                ZZApplication.setItems(items);
            }
        });

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Loading and end markers span both columns; each video takes one.
                        if (items.get(position) instanceof LoadingBean
                                || items.get(position) instanceof LoadingEndBean) {
                            return SPAN_COUNT;
                        }
                        return 1;
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The listener does nothing, so scrolling never asks for more.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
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
        // Empties the grid before restarting the two-request chain. It is ignored while
        // isLoadingData is set.
        if (!isLoadingData) {
            onShowLoading();
            itemUrls.clear();
            items.clear();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            getData();
            isLoadingData = true;
        }
    }

    @Override
    public Object doInBackground(int what, String id) {
        switch (what) {
            case SealHttpAction.REQUEST_CODE_DICT_LIST:
                try {
                    return action.getDictList();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                // if the dictionary request fails, fall through to the video request with the
                // last stored dictContent; onSuccess then takes its array as request 5's
            case 5:
                try {
                    return action.getVipVideos(dictContent);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    int beforeItemsLength = 0;

    @Override
    public void onSuccess(int what, Object result) {
        try {
            // Every response clears isLoadingData, including the dictionary one, so a refresh can
            // start again while request 5 is still pending.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            String res;
            switch (what) {
                // Request 32 chains to request 5: it stores dictContent and then asks for the
                // videos, without touching the list. If "data" or "dictContent" is missing, the
                // result is the video array of a failed dictionary request (see doInBackground)
                // and is handled as request 5's.
                case SealHttpAction.REQUEST_CODE_DICT_LIST:
                    res = (String) result;
                    try {
                        JSONObject json = new JSONObject(res);
                        JSONObject data = json.getJSONObject("data");
                        dictContent = data.getString("dictContent");
                        // request(5) is only reached after dictContent is stored. An exception
                        // above skips it and falls into case 5 with the same result.
                        request(5);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                case 5:
                    res = (String) result;
                    try {
                        // The response must be a JSON array. A JSON object throws here, before the
                        // clear, and leaves the list unchanged.
                        JSONArray array = new JSONArray(res);
                        items.clear();
                        itemUrls.clear();
                        // Both branches build the same fields from id, cover and url, with url
                        // used for both video and view video. Only the category differs: "神秘分类" or
                        // "私密壁纸".
                        if ("神秘分类".equals(typeName)) {
                            for (int i = 0; i < array.length(); i++) {
                                // An entry missing id, cover or url is skipped alone; the loop
                                // goes on.
                                try {
                                    JSONObject item = array.getJSONObject(i);
                                    String id = item.getString("id");
                                    String cover = item.getString("cover");
                                    String url = item.getString("url");

                                    VideowpBean videoBean = new VideowpBean();
                                    videoBean.setTag("");
                                    videoBean.setVideo(url);
                                    videoBean.setImg(cover);
                                    videoBean.setId(id);
                                    videoBean.setViewVideo(url);
                                    videoBean.setCategory("神秘分类");
                                    videoBean.setNickname("");
                                    items.add(videoBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject item = array.getJSONObject(i);
                                    String id = item.getString("id");
                                    String cover = item.getString("cover");
                                    String url = item.getString("url");

                                    VideowpBean videoBean = new VideowpBean();
                                    videoBean.setTag("");
                                    videoBean.setVideo(url);
                                    videoBean.setImg(cover);
                                    videoBean.setId(id);
                                    videoBean.setCategory("私密壁纸");
                                    videoBean.setViewVideo(url);
                                    videoBean.setNickname("");
                                    items.add(videoBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Raw typeName extra, compared as it stands in onSuccess.
     */
    private String typeName;
    @Override
    public void onFailure(int what, int status, Object result) {
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With more than one entry, a trailing loading footer becomes the end marker. Lists of zero or
     * one entry are left alone. Paging is turned off in every case.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }
        canLoadMore = false;
    }

    public void getData() {
        // Every load starts with the dictionary request. The video request follows only from
        // onSuccess.
        request(SealHttpAction.REQUEST_CODE_DICT_LIST);
    }

}
