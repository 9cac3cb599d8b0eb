package com.lannevex.share.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class ToolKitUtilsTest {

	@Test
	public void luhnRandomRegexProperty() throws Exception {
		assertEquals(3, ToolKitUtils.calcLuhn("7992739871"));
		assertTrue(ToolKitUtils.checkLuhn("79927398713"));
		assertFalse(ToolKitUtils.checkLuhn("79927398710"));
		assertTrue(ToolKitUtils.checkLuhn(new int[] {7, 9, 9, 2, 7, 3, 9, 8, 7, 1, 3}));
		assertTrue(ToolKitUtils.checkLuhn(new int[] {4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}));
		assertFalse(ToolKitUtils.checkLuhn(new int[] {4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2}));
		assertTrue(ToolKitUtils.randomHexString(4).matches("[0-9A-F]{8}"));
		assertTrue(ToolKitUtils.randomString(10, "AB", "Z").matches("AB[A-Za-z]{7}Z"));
		assertTrue(ToolKitUtils.randomNumber(6).matches("[0-9]{6}"));
		assertEquals("ABC", ToolKitUtils.randomString(3, "AB", "CD"));
		assertArrayEquals(new String[] {"12", "345"}, ToolKitUtils.regexParse("\\d+", "a12b345"));
		assertEquals("page.jsp?|page.jsp?a=1&", ToolKitUtils.joinChar("page.jsp") + "|" + ToolKitUtils.joinChar("page.jsp?a=1"));
		assertEquals("35", ToolKitUtils.getProperty("robolectric.properties", "sdk"));
	}

	/** A servlet object whose methods answer from the map by name (absent: null). */
	private static <T> T fake(Class<T> type, Map<String, java.util.function.Function<Object[], Object>> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName()).apply(args) : null));
	}

	private static HttpServletRequest request(String method, Map<String, String[]> params, Cookie[] cookies, Map<String, Object> session) {
		Map<String, java.util.function.Function<Object[], Object>> s = new HashMap<>();
		s.put("getAttribute", a -> session.get(a[0]));
		s.put("setAttribute", a -> session.put((String) a[0], a[1]));
		s.put("removeAttribute", a -> session.remove(a[0]));
		HttpSession httpSession = fake(HttpSession.class, s);
		Map<String, java.util.function.Function<Object[], Object>> r = new HashMap<>();
		r.put("getMethod", a -> method);
		r.put("getParameter", a -> params.containsKey(a[0]) ? params.get(a[0])[0] : null);
		r.put("getParameterValues", a -> params.get(a[0]));
		r.put("getCookies", a -> cookies);
		r.put("getContextPath", a -> "/app");
		r.put("getSession", a -> httpSession);
		return fake(HttpServletRequest.class, r);
	}

	@Test
	public void requestSessionAndCookieHelpers() throws Exception {
		Map<String, String[]> params = new HashMap<>();
		params.put("name", new String[] {new String("汉".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)});
		params.put("n", new String[] {"42"});
		params.put("u", new String[] {"\\u6c49x"});
		params.put("list", new String[] {"%BA%BA", "b"});
		HttpServletRequest get = request("GET", params, null, new HashMap<>());
		assertEquals("汉", RequestUtils.string(get, "name"));
		assertEquals("汉x", RequestUtils.string(get, "u"));
		assertEquals(42, RequestUtils.integer(get, "n"));
		assertEquals(-1L, RequestUtils.longer(get, "missing"));
		assertArrayEquals(new String[] {"汉", "b"}, RequestUtils.array(get, "list"));
		params.put("p", new String[] {"a%2Bb+c"});
		assertEquals("a+b c", RequestUtils.string(request("POST", params, null, null), "p"));

		Map<String, Object> session = new HashMap<>();
		HttpServletRequest req = request("GET", params, new Cookie[] {new Cookie("Token", "t1"), new Cookie("b", "2")}, session);
		ToolKitUtils.writeSession(req, "user", "u1");
		assertEquals("u1", ToolKitUtils.readSession(req, "user"));
		ToolKitUtils.removeSession(req, "user");
		assertEquals("", ToolKitUtils.readSession(req, "user"));
		assertEquals("t1", ToolKitUtils.readCookie(req, "token"));
		assertEquals("2", ToolKitUtils.readCookie(req).get("b"));

		List<Cookie> sent = new ArrayList<>();
		Map<String, java.util.function.Function<Object[], Object>> r = new HashMap<>();
		r.put("addCookie", a -> sent.add((Cookie) a[0]));
		HttpServletResponse response = fake(HttpServletResponse.class, r);
		ToolKitUtils.writeCookie(req, response, "k", "v", 7);
		ToolKitUtils.clearCookie(req, response);
		assertEquals("k=v /app/ 604800|Token= /app/ 0|b= /app/ 0", sent.stream()
				.map(c -> c.getName() + "=" + c.getValue() + " " + c.getPath() + " " + c.getMaxAge())
				.reduce((x, y) -> x + "|" + y).get());
	}
}
