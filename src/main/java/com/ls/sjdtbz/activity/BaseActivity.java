/*
 * A base screen that puts each subclass layout below a shared header with a back button and a
 * title. It also routes numbered network requests through the shared AsyncTaskManager. A subclass
 * calls request(code), maps that code to a SealHttpAction call in doInBackground, and handles the
 * outcome in onSuccess or onFailure. The defaults return null and do nothing, so a subclass
 * overrides only the codes it uses.
 */
package com.ls.sjdtbz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.async.AsyncTaskManager;
import com.ls.sjdtbz.util.network.async.OnDataListener;
import com.ls.sjdtbz.util.network.http.HttpException;

/**
 * 页面基类：头部栏（返回 + 标题）在上，子类的布局放在下面的内容区；
 * 网络请求通过 AsyncTaskManager 在后台执行，结果回到主线程的回调。
 */
public class BaseActivity extends AppCompatActivity implements OnDataListener {

    protected SealHttpAction action;
    private AsyncTaskManager mAsyncTaskManager;

    private View mHeadLayout;
    private TextView mHeadTitle;
    private FrameLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses the super call because the overridden setContentView below only fills the
        // content frame. Subclass layouts therefore land under the header.
        super.setContentView(R.layout.activity_base);
        mHeadLayout = findViewById(R.id.head_layout);
        mHeadTitle = (TextView) findViewById(R.id.head_title);
        mContentLayout = (FrameLayout) findViewById(R.id.head_content);
        mHeadTitle.setText(getTitle());
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAsyncTaskManager = AsyncTaskManager.getInstance(getApplicationContext());
        // This is built with the activity itself, and subclasses call it from doInBackground.
        action = new SealHttpAction(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // A second call replaces the earlier layout instead of stacking on it. The method needs
        // mContentLayout, so subclasses must call it after super.onCreate, or it throws
        // NullPointerException.
        mContentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentLayout);
    }

    /**
     * 显示或隐藏头部栏
     */
    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    /**
     * 通过请求码执行请求，结果回到 onSuccess / onFailure
     */
    public void request(int requestCode) {
        mAsyncTaskManager.request(requestCode, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
    }
}
