/*
 * Downloads URLs one at a time on a background thread and reports progress, success or failure to
 * a DownLoadCallback on the main thread. addHandler captures the callback current at call time, so
 * a later setDownLoadCallback affects only later downloads. The connection uses
 * SyncHttpClient.rewriteUrl, but the local file name comes from the original url.
 */
package com.ls.sjdtbz.util.network.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ls.sjdtbz.util.network.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：在后台线程把 url 下载到应用外部文件目录的 download/ 下，
 * 进度和结果在主线程交给当前设置的 DownLoadCallback。
 * 文件名为 url 的哈希加原文件名，同一 url 下载到同一文件。
 */
public class DownloadManager {

	/** getExternalFilesDir 下的子目录 */
	public static final String DOWNLOAD_DIR = "download";

	/** 进度回调的最短间隔（毫秒） */
	private static final long PROGRESS_INTERVAL = 200;

	private static DownloadManager instance;

	private final Context mContext;
	/**
	 * With a single thread, queued downloads run strictly in order and never at the same time.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DownLoadCallback mCallback;

	private DownloadManager(Context context) {
		// getInstance passes the application context, so the singleton holds no Activity.
		mContext = context;
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setDownLoadCallback(DownLoadCallback callback) {
		mCallback = callback;
	}

	/** 开始下载 url，结果交给此刻设置的回调 */
	public void addHandler(final String url) {
		final DownLoadCallback callback = mCallback;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(url, callback);
			}
		});
	}

	private void download(final String url, final DownLoadCallback callback) {
		HttpURLConnection conn = null;
		File file = null;
		try {
			conn = (HttpURLConnection) new URL(SyncHttpClient.rewriteUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			// A non-2xx status fails before any file is created, so nothing is written to disk.
			if (code < 200 || code >= 300) {
				postFailure(callback, url, "下载失败(" + code + ")");
				return;
			}
			File dir = new File(mContext.getExternalFilesDir(null), DOWNLOAD_DIR);
			dir.mkdirs();
			// The name is url.hashCode() in hex plus the last path segment, so a url ending in
			// /a.mp4 gives <hex>_a.mp4 and downloading the same url again overwrites it; with no
			// path segment the suffix is the text null.
			file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment());
			// -1 when the server gives no length; it reaches onLoading unchanged.
			final int total = conn.getContentLength();
			int written = 0;
			long lastReport = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[16384];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					written += len;
					long now = System.currentTimeMillis();
					// Posts progress at most once per 200 ms; lastReport starts at 0, so the first
					// chunk always reports.
					if (now - lastReport >= PROGRESS_INTERVAL) {
						lastReport = now;
						postLoading(callback, url, written, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// This final report makes the last progress equal the full byte count even when the
			// throttle skipped the final chunk.
			postLoading(callback, url, written, total);
			final String path = file.getAbsolutePath();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(url, path);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				// Once the file has been named, any failure deletes it, so a failed download
				// leaves no truncated copy behind.
				file.delete();
			}
			postFailure(callback, url, "下载失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final DownLoadCallback callback, final String url, final int written, final int total) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(url, written, total);
			}
		});
	}

	private void postFailure(final DownLoadCallback callback, final String url, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(url, msg);
			}
		});
	}
}
