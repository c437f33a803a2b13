/*
 * Fetches image categories from the server page by page and shows them in a two-column grid with
 * pull-to-refresh. getData sends the category request code through the base class's
 * AsyncTaskManager. The manager calls doInBackground, which asks action for the current page and
 * pagesize, and passes the response to onSuccess. onSuccess parses the JSON, filters categories by
 * title, and appends them to the shared items list. The fields page, isLoadingData and canLoadMore
 * carry the paging state between these calls. Page 0 means a fresh list and later pages append to
 * it. A LoadingBean footer marks a page in flight, and a LoadingEndBean footer marks the end of
 * the data.
 */
package com.ls.sjdtbz.fragment;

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
import com.ls.sjdtbz.util.entity.PicassoCategoryBean;
import com.ls.sjdtbz.util.entity.PicassoCategoryViewBinder;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCategoryFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;

    /**
     * Set to true only after a page is parsed with status success. It is cleared on every response
     * and when the end is reached.
     */
    protected boolean canLoadMore = false;
    /**
     * Blocks a new refresh or load-more while a response is still due; onSuccess and onFailure
     * clear it.
     */
    protected boolean isLoadingData = false;
    List<Object> items = new ArrayList<>();
    /**
     * Zero-based page index. It is sent with pagesize 21 to getImageCategory, and onSuccess treats
     * 0 as a fresh list.
     */
    private int page = 0;
    private int pagesize = 21;

    private static final int SPAN_COUNT = 2;

    public static Fragment newInstance() {
        return new ImageCategoryFragment();
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(PicassoCategoryBean.class, new PicassoCategoryViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);
        // Loading and end footers span both columns, and category cells take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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
        return R.layout.activity_multi;
    }

    public void onShowLoading() {
        // post queues the change on the view's message queue instead of applying it in the current
        // call.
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
        // A pull during a load does not send a second request.
        if (!isLoadingData) {
            onShowLoading();
            // Resetting to page 0 makes onSuccess clear the old list before adding the new rows.
            page = 0;
            getData();
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (isLoadingData) {
            return;
        }
        // The loading footer is shown right away, before the request goes out.
        items.add(new LoadingBean());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // After 100 ms the page moves forward and the request is sent. For example, page 0 becomes
        // page 1 and the response is appended rather than replacing the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getData();
                isLoadingData = true;
            }
        }, 100);
    }

    @Override
    public Object doInBackground(int requestCode, String id)
            {
        // 2: 分类列表请求
        if (requestCode == SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY) {
            // Only the category request code is handled. An HttpException, like any other code,
            // yields null, and onSuccess skips a null result.
            try {
                return action.getImageCategory(page, pagesize);
            } catch (HttpException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

        try {
            // Flags are reset and the spinner is hidden before parsing, so this happens even when
            // the result is null or cannot be parsed.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            if (requestCode == SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY) {
                JSONObject responseDataJson;
                try {
                    String content = (String) result;
                    JSONObject jsonObject = new JSONObject(content);
                    // The response carries a "msg" status string and a "res" object; only the
                    // status "success" leads to new items.
                    String status = jsonObject.getString("msg");
                    responseDataJson = jsonObject.getJSONObject("res");

                    // On page 0 the list is emptied and the adapter notified before any rows are
                    // added.
                    if (page == 0) {//重新加载列表
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if ("success".equals(status)) {
                        JSONArray categoryArray = responseDataJson.getJSONArray("category");
                        // An empty page means no more data. The return skips setItems, and
                        // canLoadMore stays false.
                        if (categoryArray.length() == 0) {
                            onShowNoMore();
                            return;
                        }

                        // Drops the loading footer so new categories go where it was. With one
                        // entry or fewer it is left as it is.
                        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }
                        // Walks the array from last to first, so a response [A, B, C] is appended
                        // as C, B, A.
                        for (int i = categoryArray.length() - 1; i >= 0; i--) {
                            try {
                                // A missing required key throws here; the catch skips only that
                                // category. atime is the one optional field and defaults to the
                                // empty string.
                                JSONObject categoryJson = categoryArray.getJSONObject(i);
                                String count = categoryJson.getString("count");
                                String ename = categoryJson.getString("ename");
                                String rname = categoryJson.getString("rname");
                                String cover_temp = categoryJson.getString("cover_temp");
                                String title = categoryJson.getString("name");
                                String img = categoryJson.getString("cover");
                                String rank = categoryJson.getString("rank");
                                String icover = categoryJson.getString("icover");
                                String atime = "";
                                if (categoryJson.has("atime")) {
                                    atime = categoryJson.getString("atime");
                                }
                                String type = categoryJson.getString("type");
                                String id = categoryJson.getString("id");
                                String picassoCover = categoryJson.getString("picasso_cover");
                                PicassoCategoryBean categoryBean = new PicassoCategoryBean();
                                categoryBean.setCount(count);
                                categoryBean.setEname(ename);
                                categoryBean.setRname(rname);
                                categoryBean.setCoverTemp(cover_temp);
                                categoryBean.setName(title);
                                categoryBean.setCover(img);
                                categoryBean.setRank(rank);
                                categoryBean.setIcover(icover);
                                categoryBean.setAtime(atime);
                                categoryBean.setType(type);
                                categoryBean.setId(id);
                                categoryBean.setPicassoCover(picassoCover);
                                // With isRealShowAd set, a category titled "美女" or "男人", or whose
                                // title contains 动漫 or 游戏, is hidden while isContentJiaMi is
                                // true. Without isRealShowAd, any title containing 美女, 动漫 or 游戏
                                // is dropped.
                                if (ZZApplication.isRealShowAd) {
                                    if (title.equals("美女") || (title.equals("男人") || title.contains("动漫") || title.contains
                                            ("游戏"))) {
                                        // 内容加密时不显示该分类
                                        if (!ZZApplication.isContentJiaMi) {
                                            items.add(categoryBean);
                                        }
                                    } else {
                                        items.add(categoryBean);
                                    }
                                } else {
                                    if (!(title.contains("美女") || title.contains("动漫") || title.contains("游戏"))) {
                                        items.add(categoryBean);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        // Set only after a page with at least one category has been handled.
                        canLoadMore = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        try {
            // On failure, items and page keep their current values; only the flags and the spinner
            // are reset.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // Swaps a trailing loading footer for the end marker, for example [cat, cat, Loading]
        // becomes [cat, cat, End]. If there is no such footer the list is unchanged.
        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }

    public void getData() {
        // Goes through the base class request, which is dropped if the manager is not set up yet.
        request(SealHttpAction.REQUEST_CODE_IMAGE_CATEGORY);
    }

}
