package com.ls.sjdtbz.util.network;

/**
 * 
 *  将获取的数据通过此回调方法操作       
 *
 */
public interface OnDataListener {
	/* 成功 */
	public void onSuccess(String url, Object object);

	/* 失败 */
	public void onFailure(String msg);
}
