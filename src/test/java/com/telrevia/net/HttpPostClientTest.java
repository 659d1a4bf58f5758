/*
 * Checks HttpPostClient.sendReqJson against an in-process HTTP server on a free local port. A form
 * post must reach the given path with its fields in order, and its JSON answer must be parsed. A
 * non-JSON body, a 404 and a stopped server must each give null.
 */
package com.telrevia.net;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpPostClientTest {

	@Test
	public void postsTheFormAndReadsTheJsonAnswer() throws Exception {
		// Filled by the handler for each request and read by the asserts after each call: slot 0
		// holds the request path, slot 1 the URL-decoded body.
		final String[] received = new String[2];
		// Port 0 lets the system choose a free port; the base URL reads it back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received[0] = ex.getRequestURI().getPath();
			received[1] = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			// A path ending in bad.do gets a body that is not JSON; every other path gets a JSON
			// object with msg.
			byte[] out = (received[0].endsWith("bad.do") ? "not json" : "{\"type\":\"1\",\"msg\":\"成功\"}").getBytes(StandardCharsets.UTF_8);
			// A path ending in gone.do gets status 404, with the same body as the others.
			ex.sendResponseHeaders(received[0].endsWith("gone.do") ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/posService";
		try {
			JSONObject answer = HttpPostClient.sendReqJson(base + "/x.do", new String[] { "storeid", "json" }, "101", "{\"code\":\"会员 1&2\"}");
			assertEquals("成功", answer.getString("msg"));
			assertEquals("/posService/x.do", received[0]);
			// The body is compared after URL decoding, so this checks the field names, their order
			// and the raw values whatever escaping the client applies to the space, the & and the
			// Chinese text.
			assertEquals("storeid=101&json={\"code\":\"会员 1&2\"}", received[1]);
			assertNull(HttpPostClient.sendReqJson(base + "/bad.do", new String[] { "a" }, "1"));
			assertNull(HttpPostClient.sendReqJson(base + "/gone.do", new String[] { "a" }, "1"));
		} finally {
			server.stop(0);
		}
		// After stop(0) nothing listens on the port, so this checks that a failed connection also
		// gives null.
		assertNull(HttpPostClient.sendReqJson(base + "/x.do", new String[] { "a" }, "1"));
	}
}
