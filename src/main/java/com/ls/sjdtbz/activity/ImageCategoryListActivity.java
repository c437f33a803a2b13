/*
 * Shows a two-column grid of images for one category, chosen by the "type" intent extra, and loads
 * it page by page. getData asks BaseActivity to run request code
 * REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST; doInBackground fetches the JSON text, and onSuccess or
 * onFailure handles the outcome. A swipe refresh sets page back to 40 and reloads. Scrolling near
 * the end calls doLoadDataAgain, which adds a LoadingBean footer and moves page forward by 20. The
 * flags canLoadMore and isLoadingData are the shared gate that keeps at most one request under
 * way. The items list is read by the adapter and by the span lookup alike.
 */
package com.ls.sjdtbz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.PicassoImageViewBinder;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCategoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView iv_back, iv_search;
    private TextView tv_title;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Set true only after a page with entries is shown, or after a failed further page is rolled
     * back; the scroll listener clears it before loading.
     */
    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    private static final int SPAN_COUNT = 2;
    /**
     * The same list is handed to the adapter with setItems and read by the span lookup, so
     * positions in both always refer to the same entries.
     */
    List<Object> items = new ArrayList<>();
    /**
     * page starts at 40 and moves in steps of 20. A page of 40 marks the first page, which
     * onSuccess uses to replace the list rather than append to it. pagesize goes with each
     * request.
     */
    private int page = 40, pagesize = 20;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_category_image_list_multi);
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(ImageCategoryListActivity.this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(ImageCategoryListActivity.this);

        // Sent with every request in doInBackground; typeName below is only shown as the title.
        type = getIntent().getStringExtra("type");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_titleNew);
        tv_title.setText(getIntent().getStringExtra("typeName"));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        adapter.register(PicassoImageBean.class, new PicassoImageViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // Loading and end footers take both columns, so they sit alone on their own row: with five
        // images and a LoadingBean, position 5 returns 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if (item instanceof LoadingBean || item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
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
                // Clearing the flag first means repeated scroll callbacks before the result
                // arrives start only one load.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        getData();
    }

    public void onShowLoading() {
        // Posted to the view's queue, so the spinner change happens on the UI thread after any
        // pending layout, whichever callback calls it.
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
        if (!isLoadingData) {
            onShowLoading();
            // Going back to 40 makes onSuccess clear the list, so the refreshed first page
            // replaces what was shown.
            page = 40;
            getData();
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // Set at once, so that a refresh during the delay below waits for this page.
            isLoadingData = true;
            // The footer is shown first; the request goes out 100 ms later, after the grid has
            // redrawn with it.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moves to the next page, for example 40 to 60, before the request reads page
                    // in doInBackground.
                    page += 20;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        // Only request code 4 is served. An HttpException yields null, which onSuccess treats as
        // a failed request.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST:
                try {
                    // The current type, page and pagesize are read at call time, so they must be
                    // set before getData is called.
                    return action.getImageCategoryImageList(type, page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            // Flags are reset before parsing, so an unparsable result leaves paging off until a
            // page with entries arrives or the user refreshes. A null result is a failed request;
            // if it was a further page, its footer goes and the next scroll asks again.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            // Needs more than one entry with a trailing LoadingBean. Rolling page back by 20, for
            // example 60 to 40, lets the next scroll ask for the same page again.
            if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                page -= 20;
                canLoadMore = true;
            }
            return;
        }
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST:
                // The expected JSON has a "msg" string and a "res" object holding the "vertical"
                // array of entries.
                String str = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String msg = jsonObject.getString("msg");
                    JSONObject res = jsonObject.getJSONObject("res");
                    // On the first page the list is emptied before the msg check, so a first page
                    // whose msg is not "success" leaves the grid empty.
                    if (page == 40){
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if ("success".equals(msg)) {
                        JSONArray vertical = res.getJSONArray("vertical");
                        // An empty array means no further pages; onShowNoMore swaps the footer and
                        // canLoadMore stays false.
                        if (vertical.length() == 0){
                            onShowNoMore();
                        }else {

                            // The loading footer is removed before appending, so new images follow
                            // the old ones with no gap.
                            if (items.size() > 1 && items.get(items.size()-1) instanceof LoadingBean){
                                items.remove(items.size()-1);
                            } 
                            
                            for (int i = 0; i < vertical.length(); i++) {
                                // Each entry is parsed on its own: an entry missing any field is
                                // skipped and the rest of the page is still shown.
                                try {
                                    JSONObject verticalObj = vertical.getJSONObject(i);
                                    String views = verticalObj.getString("views");
                                    String ncos = verticalObj.getString("ncos");
                                    String rank = verticalObj.getString("rank");
                                    String source_type = verticalObj.getString("source_type");
                                    String wp = verticalObj.getString("wp");
                                    String favs = verticalObj.getString("favs");
                                    String atime = verticalObj.getString("atime");
                                    String id = verticalObj.getString("id");
                                    String thumb = verticalObj.getString("thumb");
                                    String img = verticalObj.getString("img");
                                    // cid is an array in the JSON and is stored as its JSON text.
                                    String cid = verticalObj.getJSONArray("cid").toString();
                                    String rule = verticalObj.getString("rule");
                                    String preview = verticalObj.getString("preview");

                                    PicassoImageBean bean = new PicassoImageBean();
                                    bean.setViews(views);
                                    bean.setNcos(ncos);
                                    bean.setRank(rank);
                                    bean.setSourceType(source_type);
                                    bean.setWp(wp);
                                    bean.setFavs(favs);
                                    bean.setAtime(atime);
                                    bean.setId(id);
                                    bean.setThumb(thumb);
                                    bean.setImg(img);
                                    bean.setCid(cid);
                                    bean.setRule(rule);
                                    bean.setPreview(preview);
                                    items.add(bean);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // Paging is allowed again only here, after a non-empty page has been
                            // added.
                            canLoadMore = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int httpCode, Object errorJson) {
        try {
            // With canLoadMore false, scrolling starts no further page until a refresh succeeds.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // The end footer only replaces a trailing loading footer. When the first page comes back
        // empty the list has just been cleared, so no footer appears.
        if (items.size() > 1 && items.get(items.size()-1) instanceof LoadingBean){
            items.remove(items.size()-1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }

    public void getData() {
        // BaseActivity routes this code back to doInBackground, then to onSuccess or onFailure.
        request(SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY_IMAGE_LIST);
    }

}
