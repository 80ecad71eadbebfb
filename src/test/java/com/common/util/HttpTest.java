/*
 * Starts a JDK HttpServer on a free loopback port with three handlers. /echo returns the method,
 * raw query, X-Test header and body joined by "|". /fail answers 500. /system/getProperties
 * returns JSON settings and counts its calls. The tests send through Common's GET and POST helpers
 * and check the echoed text. They also check that Common.getProperties adds remote settings
 * without overriding the file's own only when agsupport.read is true.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class HttpTest {

	static HttpServer server;

	static String url;

	// Counts settings fetches, so a test can show that none took place.
	static int settingsCalls;

	/** answers with what it got: method, query, X-Test header and body */
	@BeforeClass
	public static void peer() throws Exception {
		// Port 0 lets the system pick a free port; url is then built from the bound port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String body = RestUtils.pasePostInputStream(ex.getRequestBody());
				answer(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
						+ ex.getRequestHeaders().getFirst("X-Test") + "|" + body);
			}
		});
		server.createContext("/fail", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				answer(ex, 500, "fail");
			}
		});
		server.createContext("/system/getProperties", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				settingsCalls++;
				answer(ex, 200, "{\"remote.only\":\"r\",\"both\":\"remote\"}");
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void answer(HttpExchange ex, int status, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes("UTF-8");
		// The length is known in advance, so the response is not chunked.
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void sendsParametersBodyAndHeaders() throws Exception {
		Map header = new HashMap();
		header.put("X-Test", "h");
		// JSON parameters become a UTF-8 percent-encoded query string; the empty body is what
		// follows the last "|".
		assertEquals("GET|a=%E4%B8%AD|h|", Common.sendGet(url + "/echo", "{\"a\":\"中\"}", header));
		// The JSON becomes a form body a=1; no query or header was sent, so both print as null.
		assertEquals("POST|null|null|a=1", Common.sendPost(url + "/echo", "{\"a\":1}"));
		assertEquals("POST|null|null|字节", Common.sendPostBts(url + "/echo", "字节".getBytes("UTF-8")));
		// A 500 response gives null, and so does a stopped server, as shown below.
		assertNull(Common.sendPost(url + "/fail", null));
		server.stop(0);
		assertNull(Common.sendGet(url + "/echo", null));
		// Starts a new server on a new port and resets url, so tests that run later still have a
		// peer.
		peer();
	}

	private String settingsFile(String name, boolean read) throws Exception {
		File root = new File(HttpTest.class.getResource("/").toURI());
		// Written under the class-path root; agsupport.url points at this server, and "both" is
		// set locally to test precedence.
		Common.writeUTFFile(new File(root, name).getPath(), new StringBuffer("agsupport.url=" + url
				+ "\nagsupport.read=" + read + "\nboth=local\n"));
		return name;
	}

	@Test
	public void remoteSettingsMergeUnderTheFileOwn() throws Exception {
		Map merged = Common.getProperties(settingsFile("remote-on.properties", true));
		assertEquals("r", merged.get("remote.only"));
		assertEquals("local", merged.get("both"));
		int calls = settingsCalls;
		Map local = Common.getProperties(settingsFile("remote-off.properties", false));
		// With read false, no request reaches the server.
		assertEquals(calls, settingsCalls);
		assertNull(local.get("remote.only"));
		assertEquals("local", local.get("both"));
	}
}
