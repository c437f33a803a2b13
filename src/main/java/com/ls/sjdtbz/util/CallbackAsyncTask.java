/*
 * Each execute() starts a new thread for run() and then posts OnPostExecute to the main looper.
 */
package com.ls.sjdtbz.util;

import android.os.Handler;
import android.os.Looper;

/**
 * execute() 在后台线程执行 run()，结束后在主线程执行 OnPostExecute()
 */
public abstract class CallbackAsyncTask {

	/* 后台执行 */
	public abstract void run();

	/* 主线程执行 */
	public abstract void OnPostExecute();

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CallbackAsyncTask.this.run();
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							OnPostExecute();
						}
					});
				}
			}
		}).start();
	}
}
