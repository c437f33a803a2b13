/*
 * Shows one category's video wallpapers in a two-column grid that pages through the server's list.
 * onCreate reads the category id and title from the intent, picks a random starting page and calls
 * getData, whose request code 5 is served by doInBackground and answered in onSuccess or
 * onFailure. Scrolling near the end calls doLoadDataAgain, which appends a loading row and asks
 * for the page 30 further on. Pull-to-refresh empties the list and starts again at a new random
 * page. The shared flags isLoadingData and canLoadMore decide when a refresh or a further page may
 * start.
 */
package com.ls.sjdtbz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideowpCategoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected MultiTypeAdapter adapter;

    /**
     * Indicate whether the activity can load more or not.
     */
    protected boolean canLoadMore=false;
    /**
     * If it is loading data.
     */
    protected boolean isLoadingData=false;

    /**
     * span count
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Rows the grid shows: VideowpBean videos, plus a LoadingBean row at the end while a further
     * page loads, or a LoadingEndBean row once an empty page has arrived; the span lookup and the
     * click handler read this same list.
     */
    List<Object> items = new ArrayList<>();
    /**
     * Image paths of the videos already in items, used to drop a video whose img repeats across
     * pages; it is always cleared together with items.
     */
    List<String> itemUrls = new ArrayList<>();
    VideowpViewBinder videowpViewBinder;


    private TextView tv_titlename;


    private ImageView iv_back;


    /**
     * page is the page number sent with the next request; pageInitValue holds the first page of
     * the current run, so onSuccess can tell that a response for that page replaces the list
     * rather than extending it.
     */
    private int page=1;
    private  int pageInitValue=1;
    /**
     * Number of videos asked for in each request.
     */
    private int pagesize=20;

    private VideoWallpaper mVideoWallpaper = new VideoWallpaper();
    /**
     * Trimmed typeName extra, or empty when the extra is missing or blank; shown as the screen
     * title.
     */
    private String key="";

    /**
     * Category id sent with every request, taken unchanged from the "type" extra.
     */
    private String categoryId="";

    /**
     * Number of rows in items just before the current page's videos are appended; set in
     * onSuccess.
     */
    int beforeItemsLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videowp_category_multi);

        ZZApplication.getInstance().addActivity(this);

        setHeadVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(this);

        String typeName=getIntent().getStringExtra("typeName");
        categoryId=getIntent().getStringExtra("type");
        if(TextUtils.isEmpty(typeName)){
            key="";
        }else{
            key = typeName.trim();
        }
        // nextInt(20) yields 0 to 19, so the first load starts at a random page; with 7, later
        // pages are 37, 67 and so on.
        Random random=new Random();
        //0-19 之间随机
        page=random.nextInt(20);
        pageInitValue=page;


        tv_titlename = (TextView) findViewById(R.id.tv_titlename);
        tv_titlename.setText(key);

        iv_back=(ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        videowpViewBinder= new VideowpViewBinder(mVideoWallpaper);
        adapter.register(VideowpBean.class, videowpViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        // On an item click the whole current list, not just the clicked row, is stored in
        // ZZApplication.
        videowpViewBinder.setOnItemClick(new VideowpViewBinder.OnItemClick() {
            @Override
            public void onItemClick() {

                ZZApplication.setItems(items);

            }
        });

        final GridLayoutManager manager=new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Loading and end rows fill both columns, each video fills one; twenty videos plus
                // a loading row make ten rows of two and then one full-width row.
                return (items.get(position) instanceof LoadingBean)||(items.get(position) instanceof LoadingEndBean) ? SPAN_COUNT : 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
                // canLoadMore is cleared before loading, so further scroll callbacks that arrive
                // before the page comes back start no second load.
                if(canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // First page of the run; page equals pageInitValue here, so its response replaces the
        // list.
        getData();

    }


    /**
     * Show loading view
     */
    public void onShowLoading() {
        // Posting runs the change from the view's message queue instead of during the current
        // call.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Hide loading view
     */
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
        /**
         * 重新加载数据时本地缓存置空，加载列表重新开始
         */
        if (!isLoadingData) {
            // The range here is 0 to 199, wider than the 0 to 19 used in onCreate. Clearing
            // itemUrls as well lets videos from the previous run appear again. isLoadingData stays
            // true until onSuccess or onFailure resets it, so a second refresh or a further page
            // waits.
            onShowLoading();

            Random random=new Random();
            //0-199 之间随机
            page=random.nextInt(200);
            pageInitValue=page;
            itemUrls.clear();
            items.clear();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            getData();
            isLoadingData = true;
        }
    }

    /**
     * 加载下一页数据
     */
    public void doLoadDataAgain(){
        if (!isLoadingData) {
            // Set at once, so that a refresh during the delay below waits for this page.
            isLoadingData = true;
            // The loading row shows at once; the page step and the request follow 100 ms later
            // through a Handler on the current thread's looper.
            items.add(new LoadingBean());
            adapter.setItems(items);

            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each further page moves 30 on, while only 20 videos are asked for: from 7
                    // the next request is for page 37.
                    page=page+30;
                    getData();
                    isLoadingData = true;
                }
            }, 100);
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        // 5: 获取分类视频列表
        if (requestCode == 5) {
            try {
                // A failed call returns null, which onSuccess treats as a failed request; any
                // other request code also yields null.
                return action.getCategoryVideos(categoryId,page,pagesize);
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
            // The flags are reset before the null check. A null result is a failed request; if
            // it was a further page, its loading row goes and the next scroll asks again.
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == null) {
            if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                // Undoes the step from doLoadDataAgain, for example 37 back to 7, so the next load
                // asks for 37 again.
                page = page - 30;
                canLoadMore = true;
            }
            return;
        }
        if (requestCode == 5) {
            String json = (String) result;
            try {
                JSONObject jo = new JSONObject(json);
                String msg = jo.getString("msg");
                // A response for the run's first page, after onCreate or a refresh, starts from an
                // empty list; this clearing happens before msg is checked.
                if(page==pageInitValue){
                    items.clear();
                    itemUrls.clear();
                }
                if ("ok".equals(msg)) {
                    JSONObject resjo = jo.getJSONObject("res");
                    JSONArray ja = resjo.getJSONArray("videowp");
                    // An empty array ends paging: onShowNoMore swaps the loading row for the end
                    // row and canLoadMore stays false.
                    if (ja.length() == 0) {
                        //即表示没有更多数据
                        onShowNoMore();
                    } else {
                        // The loading row is taken off before appending, so it never sits between
                        // two pages of videos.
                        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }

                        // 记录添加前的数据总量
                        beforeItemsLength = items.size();
                        //将获取到的网络数据添加到列表中
                        for (int i = 0; i < ja.length(); i++) {
                            // A missing tag falls back to an empty string, but a missing video,
                            // duration, favnum, category, img, user, id, view_video or name throws
                            // here and drops only that one video.
                            try {
                                JSONObject js = ja.getJSONObject(i);
                                VideowpBean cb = new VideowpBean();
                                String tag="";
                                try {
                                    tag = js.getString("tag");
                                    cb.setTag(tag);
                                }catch (Exception ex){
                                    cb.setTag("");
                                }
                                cb.setVideo(js.getString("video"));
                                cb.setDuration(js.getString("duration"));
                                cb.setFavnum(js.getString("favnum"));
                                cb.setCategory(js.getString("category"));
                                String path=js.getString("img");
                                cb.setImg(path);
                                cb.setUser(js.getJSONObject("user").toString());
                                cb.setId(js.getString("id"));
                                cb.setViewVideo(js.getString("view_video"));
                                String title=js.getString("name");
                                cb.setNickname(title);
                                // Duplicates are judged by image path alone; the first video with
                                // a given path is the one kept.
                                if(!itemUrls.contains(path)){
                                    // When isRealShowAd is true every new video is kept; otherwise
                                    // a video is dropped if its tag or name contains any keyword
                                    // from the fixed list below.
                                    if(ZZApplication.isRealShowAd){
                                        items.add(cb);
                                        itemUrls.add(path);
                                    }else{
                                        //未开启广告时过滤含指定关键词的内容
                                        if(tag.contains("车模")||tag.contains("女")||tag.contains("网红")
                                                ||tag.contains("性感")||tag.contains("泫雅")
                                                ||title.contains("颜")||title.contains("女")||title.contains("千与千寻")||title.contains("爱")||title.contains("清纯")
                                                ||title.contains("喵")||title.contains("娘")||title.contains("停")||title.contains("婷")||title.contains("模")||title.contains("少")||title.contains("妇")
                                                ||title.contains("姐")||title.contains("玉")||title.contains("性")||title.contains("夏美酱")
                                                ||title.contains("兔")||title.contains("1080")||title.contains("大")||title.contains("美人")||title.contains("动漫")
                                                ||title.contains("明日方舟")||title.contains("崩坏")||title.contains("火舞")||title.contains("八重樱")||title.contains("美")||title.contains("。")
                                                ||title.contains("你呢")||title.contains("一只猫")||title.contains("q")||title.contains("妖梦")
                                                ||title.contains("鬼")||title.contains("1.23")||title.contains("甘雨")||title.contains("vvv")||title.contains("嘿")
                                                ||title.contains("是")||title.contains("豆子")||title.contains("初音")||title.contains("碧蓝航线")||title.contains("金克斯")
                                                ||title.contains("特莉丝")||title.contains("22")||title.contains("好看")||title.contains("缺她")||title.contains("眉眼里")||title.contains("文姬")
                                                ||title.contains("蝴蝶")||title.contains("贞德")||title.contains("猜一下")||title.contains("血红色")||title.contains("吾王")||title.contains("血手")
                                                ||title.contains("啊")||title.contains("莉")||title.contains("秀身材")||title.contains("超火高清手机壁纸")
                                                ||title.contains("泫雅")
                                        ){

                                        }else{
                                            items.add(cb);
                                            itemUrls.add(path);
                                        }
                                    }

                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        //这里是上拉后，再刷新后的列表
                        adapter.setItems(items);

                        // Paging stays open after any non-empty page, even when every video in it
                        // was a duplicate or filtered out.
                        adapter.notifyDataSetChanged();
                        //表示可以加载更多
                        canLoadMore =true;

                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(int requestCode, int resultCode, Object result) {
        // Only the flags and the spinner are reset; unlike a null result in onSuccess, the list
        // and page are left as they are, and canLoadMore stays false until a later successful page
        // or a refresh.
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Show no more view
     */

    public void  onShowNoMore() {

        /*
        将loadingView置于最后一位，并替换为没有更多数据的显示模板
         */
        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            // The end row takes the loading row's place; with only one row in the list nothing is
            // swapped, but paging still closes.
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();

        }
        canLoadMore =false;

    }



    public void getData(){
        // Request code 5 links this call to the matching branches in doInBackground and onSuccess.
        request(5);

    }

}
