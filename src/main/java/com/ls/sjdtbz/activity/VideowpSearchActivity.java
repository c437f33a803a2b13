/*
 * Searches videos by keyword and shows the results in a two-column grid, loading more pages as the
 * user scrolls. onCreate picks the starting keyword, wires the search box, the button and
 * swipe-to-refresh to onRefresh, and sends the first request. doInBackground runs the search with
 * the current key, page and pagesize, and the response reaches onSuccess or onFailure. The shared
 * fields key, page, items, itemUrls, isLoadingData and canLoadMore tie these callbacks together:
 * isLoadingData blocks a second load while one is pending, and canLoadMore lets the scroll
 * listener ask for only one page at a time.
 */
package com.ls.sjdtbz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.ls.sjdtbz.util.TimeUtils;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.LoadingEndViewBinder;
import com.ls.sjdtbz.util.entity.LoadingViewBinder;
import com.ls.sjdtbz.util.entity.VideoCategoryBean;
import com.ls.sjdtbz.util.entity.VideoVipCategoryViewBinder;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.entity.VideowpViewBinder;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【视讯】搜索列表 => case 5 onSuccess
 */
@SuppressWarnings("ALL")
public class VideowpSearchActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;

    private static final int SPAN_COUNT = 2;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Gate for the scroll listener. Each response clears it, and it becomes true again only after
     * a non-empty page is shown or after a page request returns no result.
     */
    protected boolean canLoadMore = false;

    /**
     * True from the start of a refresh or next-page load until onSuccess or onFailure. onRefresh
     * and doLoadDataAgain do nothing while it is set.
     */
    protected boolean isLoadingData = false;

    protected MultiTypeAdapter adapter;

    /**
     * The single list the adapter shows, changed in place. The same instance goes to
     * adapter.setItems and, on an item click, to ZZApplication.setItems.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Image URLs already shown since the last restart, used to drop duplicates across pages. It is
     * always cleared together with items.
     */
    List<String> itemUrls = new ArrayList<>();

    /**
     * Offset sent with the search. It starts at 1, each further page adds 10 (1, 11, 21, ...), and
     * it equals pageInitValue only for the first page.
     */
    private int page = 1;
    private int pageInitValue = 1;
    private int pagesize = 100;


    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();
    /**
     * Search keyword. onCreate replaces this default, and the search box overwrites it before each
     * new search.
     */
    private String key = "美女";

    private ImageView iv_back;
    private EditText et_search;
    private Button btn_search;

    private View loading;

    VideowpViewBinder videowpViewBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videowp_search_multi);

        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(this);


        // A missing or empty typeName falls back to "风景". That becomes "美女" only when isRealShowAd
        // is set and isContentJiaMi is not. Otherwise the trimmed typeName is searched.
        String typeName = getIntent().getStringExtra("typeName");
        if (TextUtils.isEmpty(typeName)) {
            key = "风景";
            if (ZZApplication.isRealShowAd) {
                if (ZZApplication.isContentJiaMi) {
                    key = "风景";
                } else {
                    key = "美女";
                }
            }
        } else {
            key = typeName.trim();
        }
        Logger.e("xxx", "key ===" + key);

        page = 1;
        pageInitValue = 1;

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        et_search = findViewById(R.id.et_search);
        et_search.setInputType(InputType.TYPE_CLASS_TEXT);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action (delivered with a null event) and the Enter key
                // start a search. Returning false keeps the editor's default handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // An empty View is attached to the first child of the decor view before
                        // the keyboard is hidden with the edited view's window token. That child
                        // must be a ViewGroup, or the cast throws.
                        View view = new View(VideowpSearchActivity.this);
                        ((ViewGroup) ((ViewGroup) getWindow().getDecorView()).getChildAt(0)).addView(view);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    //搜索
                    key = et_search.getText().toString().trim();
                    // An empty box searches with an empty key. The call is ignored while another
                    // load is pending.
                    onRefresh();
                }
                return false;
            }
        });

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索
                key = et_search.getText().toString().trim();
                onRefresh();

            }
        });
        // Shown in place of the grid by showNoData when a search returns nothing.
        loading = findViewById(R.id.loading);


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();

        videowpViewBinder = new VideowpViewBinder(mVideoWallpaper);
        // The category binder renders the VideoCategoryBean that onSuccess may put at the top of
        // the first page.
        adapter.register(VideoCategoryBean.class,new VideoVipCategoryViewBinder());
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
                        // Loading and end markers span both columns so each sits alone on a row.
                        // Every other entry, including the category entry, takes one column.
                        if (items.get(position) instanceof LoadingBean
                                || items.get(position) instanceof LoadingEndBean) {
                            return SPAN_COUNT;
                        }
                        return 1;
                    }
                });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Cleared before loading so further scroll events during the request do nothing.
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        getData();
    }

    public void onShowLoading() {
        // Posting runs setRefreshing through the view's message queue, so it can be called from
        // onCreate and from response callbacks alike.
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
        // Restarts the search from page 1. The list is emptied and redrawn at once, then the first
        // page is requested. A pull while a load is pending is dropped.
        if (!isLoadingData) {
            onShowLoading();
            page = 1;
            pageInitValue = 1;
            itemUrls.clear();
            items.clear();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            getData();
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // Set at once, so that a refresh during the delay below waits for this page.
            isLoadingData = true;
            // A LoadingBean footer is appended at once so a spinner row shows during the 100 ms
            // delay. onSuccess removes it when results arrive, or onShowNoMore swaps it for the
            // end marker.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: after the first page (1) this requests 11, then 21.
                    page = page + 10;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int what, String id) {
        switch (what) {
            case SealHttpAction.REQUEST_CODE_VIDEO_SEARCH:
                try {
                    // key, page and pagesize are read when the request runs, so they must be set
                    // before the search request.
                    return action.searchVideos(key, page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns true when the current time is before 08:00:00 or after 21:00:00 of today, comparing
     * Dates parsed from TimeUtils strings. Exactly 08:00:00 or 21:00:00 gives false.
     */
    public static boolean isShowTimeOrNot() {
        String timeCurr = TimeUtils.getCurrTime();
        String strEnd = TimeUtils.getCurrDate() + " 21:00:00";
        String strStart = TimeUtils.getCurrDate() + " 08:00:00";
        Date curr = TimeUtils.getDateFromStr(timeCurr);
        Date dateE = TimeUtils.getDateFromStr(strEnd);
        Date dateS = TimeUtils.getDateFromStr(strStart);
        if (curr.before(dateS) || curr.after(dateE)) {
            return true;
        }
        return false;
    }

    /**
     * List size just before a page's videos are appended, which is the index of the first new
     * video.
     */
    int beforeItemsLength = 0;
    int loadCount = 1;

    @Override
    public void onSuccess(int what, Object result) {
        try {
            // Both flags are reset first, whatever the result, so a refresh is possible even if
            // parsing below fails.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            if (what == SealHttpAction.REQUEST_CODE_VIDEO_SEARCH) {
                String res = (String) result;
                try {
                    JSONObject js = new JSONObject(res);
                    int code = js.getInt("code");
                    // Only the first page rebuilds the list. When isRealShowAd is set and
                    // isContentJiaMi is not, a fixed "神秘分类" category entry is put first.
                    if (page == pageInitValue) {
                        items.clear();
                        itemUrls.clear();
                        if (ZZApplication.isRealShowAd) {
                            if (ZZApplication.isContentJiaMi) {
                            } else {
                                VideoCategoryBean categoryBean = new VideoCategoryBean();
                                categoryBean.setId("sm001");
                                categoryBean.setName("神秘分类");
                                categoryBean.setCover("https://assets.example/category/cover.png");
                                items.add(categoryBean);
                            }
                        }
                    }
                    // Any code other than 0 adds nothing and leaves canLoadMore false, so only a
                    // refresh or a new search loads again.
                    if (code == 0) {
                        JSONArray array = js.getJSONArray("res");
                        // An empty array ends paging. With the category entry alone (size 1),
                        // onShowNoMore changes nothing visible.
                        if(array.length()==0){
                            onShowNoMore();
                        }else{
                            // Drops the footer added by doLoadDataAgain so the new videos follow
                            // the last video.
                            if (items.size() > 1) {
                                if (items.get(items.size() - 1) instanceof LoadingBean) {
                                    items.remove(items.size() - 1);
                                }
                            }
                            beforeItemsLength = items.size();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                        JSONObject item = array.getJSONObject(i);
                                        VideowpBean videoBean = new VideowpBean();
                                        // tag is optional and becomes an empty string when
                                        // missing. A missing required field makes getString throw,
                                        // and only that item is skipped.
                                        try {
                                            String tag = item.getString("tag");
                                            videoBean.setTag(tag);
                                        } catch (Exception e) {
                                            videoBean.setTag("");
                                        }
                                        String url = item.getString("video");
                                        videoBean.setVideo(url);
                                        videoBean.setDuration(item.getString("duration"));
                                        videoBean.setFavnum(item.getString("favnum"));
                                        String category = item.getString("category");
                                        videoBean.setCategory(category);
                                        String img = item.getString("img");
                                        videoBean.setImg(img);
                                        videoBean.setUser(item.getJSONObject("user").toString());
                                        videoBean.setId(item.getString("id"));
                                        videoBean.setViewVideo(item.getString("view_video"));
                                        videoBean.setNickname(item.getString("name"));
                                        // Example: a video whose img was already shown on page 1
                                        // and comes back on page 11 is not added again.
                                        if (!itemUrls.contains(img)) {
                                            items.add(videoBean);
                                            itemUrls.add(img);
                                        }
                                    }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // Besides a failed page request, this is the only place that
                            // re-enables loading more.
                            canLoadMore = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            // A page request that failed: its footer goes, and the next scroll asks for the same
            // page again.
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
            // Example: a failed request for page 21 sets page back to 11, so the next load-more
            // adds 10 and asks for 21 again.
            page = page - 10;
            canLoadMore = true;
        }
    }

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
     * With more than one entry, a trailing loading footer becomes the end marker. With no entries,
     * the no-data view replaces the grid. Exactly one entry changes nothing. Paging stays off in
     * every case.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            showNoData();
        }
        canLoadMore = false;
    }

    public void showNormal() {
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    public void getData() {
        // Shows the grid again first, undoing an earlier showNoData, before asking for the current
        // key and page.
        showNormal();
        request(SealHttpAction.REQUEST_CODE_VIDEO_SEARCH);
    }

}
