package com.ls.sjdtbz.util.network.download;

/**
 * DownloadManager 的下载回调，均在主线程调用；按需覆写。
 */
public abstract class DownLoadCallback {

	/** 下载进度（字节）；totalSize 为 -1 表示服务器未给出长度 */
	public void onLoading(String url, int bytesWritten, int totalSize) {
	}

	/** 下载完成，filePath 为本地文件 */
	public void onSuccess(String url, String filePath) {
	}

	/** 下载失败 */
	public void onFailure(String url, String msg) {
	}
}
