/*
 * Gives TabActivity screens the same request flow as BaseActivity. onCreate fetches the shared
 * AsyncTaskManager and builds a SealHttpAction. request(code) passes the code and this listener to
 * the manager. Subclasses override doInBackground, onSuccess and onFailure. It adds no header or
 * content frame.
 */
package com.ls.sjdtbz.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.async.AsyncTaskManager;
import com.ls.sjdtbz.util.network.async.OnDataListener;
import com.ls.sjdtbz.util.network.http.HttpException;

/**
 * TabActivity 基类：与 BaseActivity 相同的请求方式和回调。
 */
public class BaseTabActivity extends TabActivity implements OnDataListener {

    protected SealHttpAction action;
    private AsyncTaskManager mAsyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncTaskManager = AsyncTaskManager.getInstance(getApplicationContext());
        action = new SealHttpAction(this);
    }

    /**
     * 通过请求码执行请求，结果回到 onSuccess / onFailure
     */
    public void request(int requestCode) {
        // mAsyncTaskManager is set only in onCreate, so calling this earlier throws
        // NullPointerException.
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
