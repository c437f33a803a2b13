package com.ls.sjdtbz.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * Test-side: a loopback server whose replies the test gives, for answers the stand-in server never
 * sends (a failed request, a refused page). replies maps a request's path to its body; null gives
 * HTTP 500.
 */
public final class ReplyServer {
	public volatile Function<String, String> replies;
	private final HttpServer http;

	public ReplyServer(Function<String, String> replies) throws IOException {
		this.replies = replies;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			String body = this.replies.apply(ex.getRequestURI().getPath());
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}
}
