/*
 * Checks ApiHelper's request methods against a local HttpServer on a loopback port picked by the
 * system. Its handlers echo what they received as JSON that maps onto the key and path fields of
 * PBCache.Cache. Each assertion therefore reads back the method, URI, body, form fields or user
 * agent the client sent. It also checks which hostname verifier HttpClientManager.createInstance
 * puts on the https scheme for each flag. createInstance must run before the ApiHelper calls and
 * before httpsFactory, which reads the client it made.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.protobuf.ExtensionRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class ApiHelperTest {
	private static HttpServer fServer;
	private static String fBase;

	private static void reply(HttpExchange exchange, int status, byte[] body, boolean gzip) throws IOException {
		if (gzip) {
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		// A length of 0 makes the server send a chunked body, so the byte count need not be known
		// in advance, which matters for the gzipped case.
		exchange.sendResponseHeaders(status, 0);
		// Closing the stream, gzip or plain, writes the gzip trailer where there is one and ends
		// the exchange.
		try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@BeforeAll
	static void start() throws IOException {
		fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fServer.createContext("/get", exchange -> reply(exchange, 200,
				("{\"key\":\"" + exchange.getRequestMethod() + "\",\"path\":\"" + exchange.getRequestURI() + "\"}").getBytes(), false));
		// echoes a JSON body, refuses anything else
		fServer.createContext("/json", exchange -> {
			// Only an exact application/json Content-Type gets 201, which lets postRequest with a
			// message show which header it sent.
			boolean json = "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
			reply(exchange, json ? 201 : 415, exchange.getRequestBody().readAllBytes(), false);
		});
		// answers the form's key field and the method and user agent, gzipped
		fServer.createContext("/form", exchange -> {
			Map<String, String> form = new LinkedHashMap<String, String>();
			// Decodes an urlencoded body, so the value a b&c only comes back whole if the client
			// encoded the space and the ampersand.
			for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
				String[] kv = pair.split("=");
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String answer = "{\"key\":\"" + form.get("key") + "\",\"path\":\"" + exchange.getRequestMethod() + " "
					+ exchange.getRequestHeaders().getFirst("User-Agent") + "\"}";
			reply(exchange, 200, answer.getBytes(), true);
		});
		fServer.createContext("/fail", exchange -> reply(exchange, 500, new byte[0], false));
		fServer.start();
		fBase = "http://127.0.0.1:" + fServer.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		fServer.stop(0);
	}

	@Test
	void requestsMappedOntoMessages() throws Exception {
		HttpClientManager.createInstance(false);
		PBCache.Cache prototype = PBCache.Cache.getDefaultInstance();
		ExtensionRegistry registry = ExtensionRegistry.getEmptyRegistry();

		// The trailing 7 fills the %d in the URL, as the echoed path /get?id=7 shows.
		PBCache.Cache got = ApiHelper.sendRequest(fBase + "/get?id=%d", prototype, registry, 7);
		assertEquals("GET", got.getKey());
		assertEquals("/get?id=7", got.getPath());

		PBCache.Cache sent = PBCache.Cache.newBuilder().setKey("k").setPath("p")
				.addEntry(PBCache.Cache.Entry.newBuilder().setSize(3).setWhen(4L)).build();
		// Getting an equal message back means it went out as JSON with a JSON Content-Type and the
		// 201 reply was accepted and parsed.
		assertEquals(sent, ApiHelper.postRequest(fBase + "/json", sent, prototype, registry));

		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("key", "a b&c");
		form.put("json", "1");
		// The form route answers gzipped, so this also expects the client to inflate the body; the
		// path carries the method and the given user agent.
		PBCache.Cache posted = ApiHelper.postRequest(fBase + "/form", prototype, registry, form, "Agent/1");
		assertEquals("a b&c", posted.getKey());
		assertEquals("POST Agent/1", posted.getPath());
		PBCache.Cache put = ApiHelper.postRequest(fBase + "/form", prototype, registry, form, "Agent/2", ApiHelper.PostMethod.PUT);
		assertEquals("PUT Agent/2", put.getPath());

		// A 500 from either post form is expected to surface as HttpException rather than as an
		// empty message.
		assertThrows(HttpException.class, () -> ApiHelper.postRequest(fBase + "/fail", prototype, registry, form, "Agent/1"));
		assertThrows(HttpException.class, () -> ApiHelper.postRequest(fBase + "/fail", sent, prototype, registry));
		assertEquals("GET", ApiHelper.sendRequest(fBase + "/get", prototype, registry).getKey());
	}

	/**
	 * Reads the https scheme of the client HttpClientManager last created; the cast expects that
	 * client to be a DefaultHttpClient.
	 */
	private static SSLSocketFactory httpsFactory() {
		return (SSLSocketFactory) ((DefaultHttpClient) HttpClientManager.getInstance()).getConnectionManager()
				.getSchemeRegistry().getScheme("https").getSocketFactory();
	}

	@Test
	void productionSetsTheHttpsScheme() {
		HttpClientManager.createInstance(false);
		// false gives the allow-all verifier and true the strict one; getInstance is expected to
		// return the client of the latest createInstance call.
		assertSame(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER, httpsFactory().getHostnameVerifier());
		HttpClientManager.createInstance(true);
		assertSame(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER, httpsFactory().getHostnameVerifier());
	}
}
