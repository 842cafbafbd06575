/*
 * Runs HttpUtil's get, post and postJson against a local HttpServer that echoes each request's
 * method and URL-decoded body. For /json it wraps the echo as JSON under "got", and for /fail it
 * answers 500.
 */
package com.dorlabex.psychixx.en.droid.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void getPostAndFailedStatus() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The \A delimiter makes next() return the whole body as one token; an empty GET body
			// has no token, so hasNext() falls back to "" and the echo is "GET ".
			Scanner in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String path = x.getRequestURI().getPath(), got = x.getRequestMethod() + " " + URLDecoder.decode(in.hasNext() ? in.next() : "", "UTF-8");
			byte[] out = (path.equals("/json") ? "{\"got\":\"" + got + "\"}" : got).getBytes("UTF-8");
			x.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Non-ASCII text and a space make the decoded echo match only if the values survive
		// encoding and decoding.
		List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("name", "りんご"), new BasicNameValuePair("x", "a b"));
		try {
			assertEquals("GET ", HttpUtil.get(base + "page"));
			assertEquals("POST name=りんご&x=a b", HttpUtil.post(base + "form", form));
			assertEquals("POST name=りんご&x=a b", HttpUtil.postJson(base + "json", form).getString("got"));
			// A 500 status makes get, and below postJson, give null instead of the body.
			assertNull(HttpUtil.get(base + "fail"));
			assertNull(HttpUtil.postJson(base + "fail", form));
			// "Aa" and "BB" have the same String hash code (2112), so equal hashes alone must not
			// make two pairs equal.
			assertNotEquals(new BasicNameValuePair("Aa", "x"), new BasicNameValuePair("BB", "x"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
