package com.lannevex.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpClientUtils against a loopback HTTP server that echoes what it got. android-all (first on the
 * test class path) holds older org.apache.http classes, so the class runs in a loader that sees
 * httpclient and the libraries it needs only.
 */
public class HttpClientUtilsTest {
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
					+ exchange.getRequestURI().getRawQuery() + "|" + body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/err") ? 500 : 200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String send(String method, Object... args) throws IOException {
		URL[] urls = Stream.of(org.apache.http.impl.client.HttpClientBuilder.class, org.apache.http.util.EntityUtils.class,
				org.apache.commons.logging.LogFactory.class, org.apache.commons.lang.StringUtils.class,
				org.apache.commons.codec.binary.Base64.class, HttpClientUtils.class)
				.map(c -> c.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
		Class<?>[] types = method.endsWith("XmlRequest")
				? new Class<?>[] {String.class, String.class, String.class, String.class}
				: new Class<?>[] {String.class, Map.class, String.class, String.class};
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			return (String) loader.loadClass(HttpClientUtils.class.getName()).getMethod(method, types).invoke(null, args);
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof IOException) {
				throw (IOException) ex.getCause();
			}
			throw new AssertionError(ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	@Test
	public void getPostXmlAndErrors() throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "x y汉");
		assertEquals("GET|text/html; charset=UTF-8|a=1&b=x+y%E6%B1%89|", send("sendHttpRequest", url + "/q", params, null, "GET"));
		assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|null|a=1&b=x+y%E6%B1%89",
				send("sendHttpRequest", url + "/q", params, "UTF-8", "POST"));
		assertEquals("POST|text/xml; charset=UTF-8|null|<a>汉</a>", send("sendHttpXmlRequest", url + "/x", "<a>汉</a>", null, null));
		try {
			send("sendHttpRequest", url + "/err", null, null, "GET");
			fail();
		} catch (IOException expected) {
			assertEquals("send HttpRequest error:[500]Internal Server Error", expected.getMessage());
		}
		// plain HTTP answering a TLS client (the test server above would wait for a request line)
		try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = plain.accept()) {
					s.getInputStream().read(new byte[1024]);
					s.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (IOException ignored) {
				}
			}).start();
			try {
				send("sendHttpsXmlRequest", "https://127.0.0.1:" + plain.getLocalPort() + "/x", "<a/>", null, null);
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void eachCallClosesItsConnection() throws Exception {
		for (String method : new String[] {"sendHttpRequest", "sendHttpXmlRequest"}) {
			try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				// answers one request, then waits for the client to close the connection
				CompletableFuture<Boolean> closed = CompletableFuture.supplyAsync(() -> {
					try (Socket s = raw.accept()) {
						String head = "";
						while (!head.endsWith("\r\n\r\n")) {
							head += (char) s.getInputStream().read();
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
						s.setSoTimeout(3000);
						while (s.getInputStream().read() != -1) {
						}
						return true;
					} catch (SocketTimeoutException kept) {
						return false;
					} catch (IOException ex) {
						throw new AssertionError(ex);
					}
				});
				String at = "http://127.0.0.1:" + raw.getLocalPort() + "/c";
				assertEquals("ok", method.endsWith("XmlRequest") ? send(method, at, "<a/>", null, null) : send(method, at, null, null, "GET"));
				assertTrue(method, closed.get());
			}
		}
	}
}
