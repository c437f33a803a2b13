/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package com.ls.sjdtbz.util.network.http;

/**
 * 网络请求或数据解析失败
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
