/*
 * Shows video categories in a two-column grid, with pull-to-refresh and a full-width footer row
 * for the loading and end states. initData and onRefresh fetch page 0, and doLoadDataAgain appends
 * a LoadingBean footer before fetching the next page. doInBackground makes the category call for
 * request code 2. onSuccess parses the JSON reply, filters and renames entries by two
 * ZZApplication flags, and rebuilds the items list that both the adapter and the span lookup read.
 * isLoadingData stops refresh and load-more from overlapping, and both onSuccess and onFailure
 * clear it.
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
import com.ls.sjdtbz.util.TimeUtils;
import com.ls.sjdtbz.util.entity.LoadingBean;
import com.ls.sjdtbz.util.entity.LoadingEndBean;
import com.ls.sjdtbz.util.entity.LoadingEndViewBinder;
import com.ls.sjdtbz.util.entity.LoadingViewBinder;
import com.ls.sjdtbz.util.entity.VideoCategoryBean;
import com.ls.sjdtbz.util.entity.VideoCategoryViewBinder;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCategoryFragment extends BaseAsyncLazyFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;

    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    protected SwipeRefreshLayout swipeRefreshLayout;

     /**
      * Shared by the adapter and the span lookup, which reads it by adapter position, so it must
      * hold exactly what was last passed to adapter.setItems; page 0 clears it and later pages
      * append to it.
      */
     List<Object> items = new ArrayList<>();
    private static final int SPAN_COUNT = 2;

    /**
     * Reset to 0 by onRefresh and raised by doLoadDataAgain; onSuccess checks it to decide whether
     * to clear the list.
     */
    private int page = 0;
    private int pagesize = 21;

    public static Fragment newInstance() {
        return new VideoCategoryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi;
    }


    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(VideoCategoryBean.class, new VideoCategoryViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());


        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(),
                SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With SPAN_COUNT 2, a footer returns 2 and takes the whole row, while each
                // category returns 1; for example, five categories plus a LoadingBean lay out as
                // three rows, the last holding only the footer.
                Object obj = items.get(position);
                // loading / end footers span the full row
                return obj instanceof LoadingBean || obj instanceof LoadingEndBean ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    //显示加载中
    public void onShowLoading() {
        // The change is posted to the view's queue rather than applied directly, so it runs on the
        // view's thread in call order.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    //隐藏加载中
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
        // Ignored while a fetch is in progress, so a second pull does not start a parallel
        // request.
        if (!isLoadingData) {
            onShowLoading();
            page = 0;
            getData();
            isLoadingData = true;
        }
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // The footer goes in first and the adapter is told at once, so the loading row shows
            // before the request starts.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // A no-arg Handler is bound to the calling thread's looper; the page is raised only
            // when the delayed task runs, 100 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }


    @Override
    public Object doInBackground(int what, String id) {
        // Only code 2 does work; other codes and a failed HTTP call return null, which onSuccess
        // then ignores.
        switch (what) {
            case 2://获取视频分类
                try {
                    return action.getVideosCategory();
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
        }
        return null;
    }

    @Override
    public void onSuccess(int what, Object object) {
        try {
            // The flags are reset and the spinner hidden before the null check, so even an empty
            // result ends the loading state.
            isLoadingData = false;
            canLoadMore = false;

            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object != null) {
            switch (what) {
                case 2:
                    final String str = (String) object;
                    try {
                        // A reply missing msg or res throws here, before the page-0 clear, and the
                        // outer catch leaves the list unchanged.
                        JSONObject jsonObject = new JSONObject(str);
                        String msg =  jsonObject.getString("msg");
                        JSONObject res =  jsonObject.getJSONObject("res");
                        // On the first page the list is cleared before msg is checked, so a
                        // non-"ok" first page returns with the old list dropped; the adapter is
                        // told at once.
                        if(page==0) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (!"ok".equals(msg)) {
                            return;
                        }

                        JSONArray cat = res.getJSONArray("category");
                        // An empty category array ends paging. On page 0 the list is already
                        // empty, so onShowNoMore changes nothing there.
                        if (cat.length() == 0) {
                            onShowNoMore();
                            return;
                        }
                        // The trailing LoadingBean from doLoadDataAgain is dropped before new rows
                        // are appended; a list holding only that footer (size 1) is not trimmed.
                        if(items.size() > 1) {
                            if(items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }

                        // When the first flag is set and the second is not, a fixed extra category
                        // is added before the server's entries on every page that reaches this
                        // point.
                        if (ZZApplication.isRealShowAd && !ZZApplication.isContentJiaMi) {
                            VideoCategoryBean bean = new VideoCategoryBean();
                            bean.setId("sm001");
                            bean.setName("神秘分类");
                            bean.setCover("https://cdn.example/files/category_cover.png");
                            items.add(bean);
                        }

                        // Each entry has its own try, so one with a missing field is skipped
                        // without losing the rest.
                        for (int i = 0; i < cat.length(); i++) {
                            try {
                                JSONObject jObj = cat.getJSONObject(i);

                                String name = jObj.getString("name");
                                // required fields, values unused
                                jObj.getString("img");
                                jObj.getString("clickurl");
                                String cover = jObj.getString("cover");
                                String type = jObj.getString("type");
                                String id = jObj.getString("id");

                                VideoCategoryBean item = new VideoCategoryBean();
                                item.setName(name);
                                item.setCover(cover);
                                item.setType(type);
                                item.setId(id);
                                // Both branches rename names containing the third string. The two
                                // exact names are dropped when the first flag is off and kept only
                                // while the second flag is false when it is on.
                                if(ZZApplication.isRealShowAd) {
                                    if (name.equals("歌曲热舞")) {
                                        if (!ZZApplication.isContentJiaMi) {
                                            items.add(item);
                                        }
                                        continue;
                                    }
                                    if (name.equals("网络红人")) {
                                        if (!ZZApplication.isContentJiaMi) {
                                            items.add(item);
                                        }
                                        continue;
                                    }
                                    if(name.contains("热门推荐")) {
                                        item.setName("高清壁纸");
                                    }
                                    items.add(item);
                                }else{
                                    if(name.equals("网络红人") || name.equals("歌曲热舞")){
                                        continue;
                                    }
                                    if(name.contains("热门推荐")) {
                                        item.setName("高清壁纸");
                                    }
                                    items.add(item);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The list is handed over again even though it is the same object, so the
                        // adapter and the span lookup keep reading the same contents.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Returns true from midnight up to 08:00 and after 21:00 of the current date. For example,
     * 22:30 is after the left bound and gives true, while 12:00 gives false. At exactly 21:00:00
     * or 08:00:00 both checks are false, so the result is false.
     */
    public static boolean isShowTimeOrNot(){
        String currTime = TimeUtils.getCurrTime();
        String currDate = TimeUtils.getCurrDate();
        String leftTime = currDate + " 21:00:00";
        String rightTime = currDate + " 08:00:00";

        Date dc = TimeUtils.getDateFromStr(currTime);
        Date dl = TimeUtils.getDateFromStr(leftTime);
        Date dr = TimeUtils.getDateFromStr(rightTime);

        boolean isRight = dc.before(dr);
        boolean isLeft = dc.after(dl);

        if(isRight || isLeft){
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void onFailure(int what, int httpcode, Object object) {
        try {
            isLoadingData = false;
            canLoadMore = false;

            onHideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onShowNoMore() {
        // The LoadingBean footer is swapped for the end footer only when it is last and the list
        // holds more than that one row.
        if(items.size() > 1) {
            if(items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }
        canLoadMore = false;
    }


    public void getData(){
        // Code 2 is the same one that doInBackground and onSuccess switch on.
        request(2);
    }
}
