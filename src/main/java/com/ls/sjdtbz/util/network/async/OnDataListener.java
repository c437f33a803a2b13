package com.ls.sjdtbz.util.network.async;

import com.ls.sjdtbz.util.network.http.HttpException;

/**
 * AsyncTaskManager 的回调：doInBackground 在后台线程执行，
 * 其结果在主线程交给 onSuccess，出错时交给 onFailure。
 */
public interface OnDataListener {

	/* 后台执行的请求，返回值交给 onSuccess */
	public Object doInBackground(int requestCode, String id) throws HttpException;

	/* 成功 */
	public void onSuccess(int requestCode, Object result);

	/* 失败：state 为 AsyncTaskManager 的错误码，result 为异常 */
	public void onFailure(int requestCode, int state, Object result);
}
