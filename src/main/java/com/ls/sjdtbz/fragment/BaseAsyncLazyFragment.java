/*
 * Base for fragments that build their view from a layout and load data lazily. It also routes HTTP
 * requests through a shared AsyncTaskManager, with the fragment itself as the listener.
 * onCreateView inflates the layout and calls initView. It then sets up mContext, mAsyncTaskManager
 * and action, and tries a lazy load. setUserVisibleHint also tries a lazy load, and lazyLoadData
 * starts initData only once all its flags agree. Subclasses issue requests with request(...) and
 * get results through doInBackground, onSuccess and onFailure. Here those three hooks do nothing,
 * so subclasses override them.
 */
package com.ls.sjdtbz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.async.AsyncTaskManager;
import com.ls.sjdtbz.util.network.async.OnDataListener;
import com.ls.sjdtbz.util.network.http.HttpException;

/**
 * Lazy-loading base: initData runs at most once per view, and only after the view has been
 * built and the fragment has been marked visible through setUserVisibleHint(true). If that hint
 * never arrives, initData never runs.
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {

    /**
     * Set only by setUserVisibleHint, so it stays false until the host passes a visibility hint.
     */
    private boolean isVisible = false;
    private boolean isInitView = false;
    /**
     * Public, so code outside the class can read or reset the one-shot load gate.
     */
    public boolean isFirstLoad = true;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 异步管理器
     */
    public AsyncTaskManager mAsyncTaskManager;

    /**
     * Created in onInitBaseAsyncHttp, which runs after initView, so action and mContext are still
     * null while initView runs.
     */
    protected SealHttpAction action;

    /**
     * Fragment的根布局
     */
    private View convertView;

    /**
     * 缓存已查找过的View
     */
    private SparseArray<View> mViews;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        convertView = inflater.inflate(getLayoutId(), container, false);
        // A new cache for each new view, so findView never returns views from an earlier,
        // destroyed layout.
        mViews = new SparseArray<View>();
        initView();
        // A rebuilt view has a new, empty adapter, so it loads its data again.
        isFirstLoad = true;
        isInitView = true;
        // Runs before lazyLoadData, so mAsyncTaskManager is ready if initData issues a request
        // straight away.
        onInitBaseAsyncHttp();
        // Covers the case where the visibility hint arrived before the view existed; that earlier
        // call was blocked by isInitView.
        lazyLoadData();
        return convertView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isVisible = true;
            lazyLoadData();
        } else {
            isVisible = false;
        }
        // The flags are updated and the load is attempted before the superclass records the hint.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * isFirstLoad is set back to true in onCreateView, so a rebuilt view gets initData again.
     */
    private void lazyLoadData() {
        if (isFirstLoad && isVisible && isInitView) {
            initData();
            isFirstLoad = false;
        }
    }

    /**
     * @return find a view
     */
    @SuppressWarnings("unchecked")
    protected <E extends View> E findView(int viewId) {
        // Returns null before onCreateView has run.
        if (convertView != null) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                // A miss stores null, and the next get returns null again, so the lookup is simply
                // repeated.
                mViews.put(viewId, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (E) view;
        }
        return null;
    }

    /**
     * 布局资源ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化相关View
     */
    protected abstract void initView();

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * 初始化异步HTTP设置
     */
    public void onInitBaseAsyncHttp() {
        mContext = getActivity();
        // A single manager obtained from the application context, shared rather than created per
        // fragment.
        mAsyncTaskManager = AsyncTaskManager.getInstance(mContext
                .getApplicationContext());
        action = new SealHttpAction(mContext);
    }

    /**
     * 通过请求码执行某个请求方法
     */
    public void request(int requestCode) {
        // Before onCreateView the manager is null, so the request is dropped without notice.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, this);
        }
    }

    /**
     * 通过URL执行请求
     */
    public void request(String url, int requestCode) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(url, requestCode, this);
        }
    }

    /**
     * 通过requestCode执行请求
     */
    public void request(int requestCode, boolean isCache) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, isCache, this);
        }
    }

    /**
     * 取消全部请求
     */
    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }

    /**
     * Default returns null for every request code; subclasses override this to do the actual work.
     */
    @Override
    public Object doInBackground(int requestCode, String id)
            throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {

    }

}
