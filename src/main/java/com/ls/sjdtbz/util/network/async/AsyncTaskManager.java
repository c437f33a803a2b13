/*
 * Runs background work from an OnDataListener and delivers the outcome on the main thread. Each
 * request records the current generation number, runs doInBackground on a thread pool, turns any
 * exception into an error code, and posts the result through a main-looper Handler, where a
 * changed generation drops it. The single instance is created lazily; the Context argument is not
 * stored.
 */
package com.ls.sjdtbz.util.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ls.sjdtbz.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步请求管理：在线程池中执行 OnDataListener.doInBackground，
 * 再在主线程回调 onSuccess / onFailure。
 */
public class AsyncTaskManager {

	/** 网络请求失败（HttpException） */
	public static final int HTTP_ERROR_CODE = -200;
	/** 其他异常 */
	public static final int REQUEST_ERROR_CODE = -999;

	private static AsyncTaskManager instance;

	/**
	 * A cached pool creates threads as needed, so concurrent requests run in parallel and can
	 * finish in any order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** cancelRequest 时加一，之前发出的请求不再回调 */
	private final AtomicInteger mGeneration = new AtomicInteger();

	/** 全应用共用一个实例 */
	public static synchronized AsyncTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	public void request(int requestCode, OnDataListener listener) {
		request(null, requestCode, listener);
	}

	/** isCache：没有缓存层，请求照常执行 */
	public void request(int requestCode, boolean isCache, OnDataListener listener) {
		request(null, requestCode, listener);
	}

	/** id 原样传给 doInBackground */
	public void request(final String id, final int requestCode, final OnDataListener listener) {
		// Read before queuing, so a cancelRequest made while the task is still waiting or running
		// also suppresses its callback.
		final int generation = mGeneration.get();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				// 0 means success; a thrown HttpException maps to HTTP_ERROR_CODE and any other
				// exception to REQUEST_ERROR_CODE, and the exception itself is passed on as the
				// result.
				int state = 0;
				try {
					result = listener.doInBackground(requestCode, id);
				} catch (HttpException e) {
					e.printStackTrace();
					result = e;
					state = HTTP_ERROR_CODE;
				} catch (Exception e) {
					e.printStackTrace();
					result = e;
					state = REQUEST_ERROR_CODE;
				}
				final Object fResult = result;
				final int fState = state;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration.get()) {
							return;
						}
						if (fState == 0) {
							listener.onSuccess(requestCode, fResult);
						} else {
							listener.onFailure(requestCode, fState, fResult);
						}
					}
				});
			}
		});
	}

	/** 取消全部请求：尚未回调的结果被丢弃 */
	public void cancelRequest() {
		mGeneration.incrementAndGet();
	}
}
