/*
 * Collects query parameters in insertion order and encodes them into a query string; putting an
 * existing key again replaces its value but keeps its first position.
 */
package com.ls.sjdtbz.util.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 请求的参数，按放入的顺序拼成查询串
 */
public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null keys or values are dropped without notice, so they never appear in the query.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/** 数字、布尔等按 String.valueOf 存入 */
	public void put(String key, Object value) {
		if (value != null) {
			put(key, String.valueOf(value));
		}
	}

	/** key1=value1&key2=value2，键和值按 UTF-8 编码 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so a space becomes + and "a b&c" becomes a+b%26c.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
