/*
 * Base for network request classes, holding the Context and the shared SyncHttpClient from
 * getInstance, and passing JSON conversion straight to JsonMananger. getURL joins a fixed server
 * address, a path and optional segments.
 */
package com.ls.sjdtbz.util.network;

import android.content.Context;

import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.util.network.http.SyncHttpClient;
import com.ls.sjdtbz.util.network.json.JsonMananger;

import java.util.List;

/**
 * @ClassName: BaseAction
 * @Description: 网络请求父类
 * 
 */
public class BaseAction {
	protected Context mContext;
	protected SyncHttpClient httpManager;

	private static final String DOMAIN = "http://api.wallpaper.example:8092";

	/**
	 * @Title: BaseAction
	 * @Description: BaseAction 的构造函数
	 * @param context
	 */
	public BaseAction(Context context) {
		super();
		this.mContext = context;

		this.httpManager = SyncHttpClient.getInstance(context);
	}

	public <T> T jsonToBean(String json, Class<T> clazz) throws HttpException {
		return JsonMananger.jsonToBean(json, clazz);
	}

	public <T> List<T> jsonToList(String json, Class<T> clazz)
			throws HttpException {
		return JsonMananger.jsonToList(json, clazz);
	}

	public String beanToJson(Object object) throws HttpException {
		return JsonMananger.beanToJson(object);
	}

	protected String getURL(String url) {
		// An empty array makes the overload return DOMAIN plus url unchanged.
		return getURL(url, new String[0]);
	}

	protected String getURL(String url, String... segments) {
		StringBuilder sb = new StringBuilder(DOMAIN);
		sb.append(url);

		if (segments != null) {
			for (String segment : segments) {
				// Adds a slash only when missing: getURL("/list", "a", "b") gives DOMAIN +
				// "/list/a/b", and a url ending in "/" gets no double slash.
				if (!sb.toString().endsWith("/")) {
					sb.append("/");
				}
				sb.append(segment);
			}
		}
		return sb.toString();
	}
}
