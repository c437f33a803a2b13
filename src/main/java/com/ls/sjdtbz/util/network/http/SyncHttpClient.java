package com.ls.sjdtbz.util.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.ls.sjdtbz.util.SharedPreferencesSettings;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 客户端（HttpURLConnection）：在调用线程上阻塞，返回响应体。
 * 系统属性 sjdtbz.server（如 http://127.0.0.1:8099）设置时，所有请求改发到该地址，路径和查询串不变。
 * 已登录时带上请求头 token（偏好 tokenid）。
 */
public class SyncHttpClient {

	/** 替换服务器地址的系统属性 */
	public static final String SERVER_PROPERTY = "sjdtbz.server";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static SyncHttpClient instance;

	private final Context mContext;

	private SyncHttpClient(Context context) {
		mContext = context;
	}

	public static synchronized SyncHttpClient getInstance(Context context) {
		// 应用对象换了（如测试中每个用例一个）时跟着换，token 从当前应用的偏好读取
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new SyncHttpClient(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * sjdtbz.server 设置时把 url 的 scheme://host:port 换成它，路径和查询串保留；否则原样返回
	 */
	public static String rewriteUrl(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(base) || url == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		String rest = pathStart < 0 ? "" : url.substring(pathStart);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + rest;
	}

	public String get(Context context, String url, Header[] headers, RequestParams params) throws HttpException {
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				if (url.endsWith("?") || url.endsWith("&")) {
					url = url + query;
				} else if (url.contains("?")) {
					url = url + "&" + query;
				} else {
					url = url + "?" + query;
				}
			}
		}
		return execute("GET", url, headers, null, null);
	}

	public String get(String url) throws HttpException {
		return execute("GET", url, null, null, null);
	}

	/** 无请求体的 POST（参数在 url 中） */
	public String post(String url) throws HttpException {
		return execute("POST", url, null, null, null);
	}

	public String post(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
		return execute("POST", url, null, entity, contentType);
	}

	private String execute(String method, String url, Header[] headers, HttpEntity entity, String contentType)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(rewriteUrl(url)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			String token = new SharedPreferencesSettings(mContext).getPreferenceValue("tokenid", "");
			if (!TextUtils.isEmpty(token)) {
				conn.setRequestProperty("token", token);
			}
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
