/*
 * Sends one HTTP or HTTPS request, either a form built from a parameter map or a raw string body,
 * and returns the response text. Each public method builds its request through initHttpGet or
 * initHttpPost and its client through initHttpClient, or initHttpClients for HTTPS, runs one
 * request, and closes the client with try-with-resources. A blank charset falls back to UTF-8 for
 * both the request and the decoding of the reply. No state is shared between calls apart from the
 * two timeout constants.
 */
package com.lannevex.share.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers that build a new client for every call, with 30-second timeouts, and close it
 * when the call ends. Each call returns the response body only on status 200 and throws
 * IOException on any other status.
 */
public class HttpClientUtils {
	
	/**
	 * Both values are milliseconds, as RequestConfig expects, and both are used by every client
	 * built here.
	 */
	final static int CONNECT_TIMEOUT = 30000;
  	final static int SOCKET_TIMEOUT = 30000;
	
	/**
	 * Gives a client with the default socket factories plus the shared timeouts and a
	 * DefaultHttpRequestRetryHandler, which by default retries a failed request up to three times
	 * when it judges a retry safe.
	 */
	static CloseableHttpClient initHttpClient() {
		
		HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler();
	    RequestConfig requestConfig =
	        RequestConfig.custom()
	        .setConnectTimeout(CONNECT_TIMEOUT)
	        .setSocketTimeout(SOCKET_TIMEOUT)
	        .build();
	    HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
	    httpClientBuilder.setDefaultRequestConfig(requestConfig);
	    httpClientBuilder.setRetryHandler(retryHandler);
	    return httpClientBuilder.build();
	}
	
	/**
	 * Same settings as initHttpClient, but https connections are opened through the given socket
	 * factory, so the caller's SSLContext decides the TLS setup.
	 */
	static CloseableHttpClient initHttpClients(SSLConnectionSocketFactory sslsf) {
		
		HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler();
	    RequestConfig requestConfig =
	        RequestConfig.custom()
	        .setConnectTimeout(CONNECT_TIMEOUT)
	        .setSocketTimeout(SOCKET_TIMEOUT)
	        .build();
	    HttpClientBuilder httpClientBuilder = HttpClients.custom();
	    httpClientBuilder.setDefaultRequestConfig(requestConfig);
	    httpClientBuilder.setRetryHandler(retryHandler);
	    httpClientBuilder.setSSLSocketFactory(sslsf);
	    return httpClientBuilder.build();
	}
	
	static HttpPost initHttpPost(String url, String contentType, String charset) {
		
		HttpPost post = new HttpPost(url);
		post.setHeader( "pragma", "no-cache" );
		post.setHeader( "cache-control", "no-cache" );
		post.setHeader( "Content-Type", contentType );
		post.setHeader( "Charset", charset );
		return post;
	}
	
	/**
	 * Same headers as initHttpPost, set on a GET; the local named post holds the GET.
	 */
	static HttpGet initHttpGet(String url, String contentType, String charset) {
		
		HttpGet post = new HttpGet(url);
		post.setHeader( "pragma", "no-cache" );
		post.setHeader( "cache-control", "no-cache" );
		post.setHeader( "Content-Type", contentType );
		post.setHeader( "Charset", charset );
		return post;
	}
	
	/**
	 * Sends params as a form; method picks GET, where they go in the query string, or POST, where
	 * they go in the body, and is compared case-insensitively, so it is expected to be one of
	 * those two.
	 */
	@SuppressWarnings("deprecation")
	public static String sendHttpRequest(final String url, final Map<String, String> params, final String charset, final String method) throws IOException {
		
		String rspTxt = null;
		String encoding = charset;
		if(org.apache.commons.lang.StringUtils.isBlank(encoding)) {
			encoding = "UTF-8";
		}
		try (CloseableHttpClient httpClient = HttpClientUtils.initHttpClient()) {
			// Both requests are built up front, but only the one that matches method is executed.
			HttpGet get = HttpClientUtils.initHttpGet(url, "text/html; charset=UTF-8", encoding);
			HttpPost post = HttpClientUtils.initHttpPost(url, "application/x-www-form-urlencoded; charset=" + encoding, encoding);
			List<NameValuePair> formParams = null;
			// A null or empty map leaves formParams null, so the request goes out with no query
			// string and no body.
			if(!(params == null || params.isEmpty())) {
				formParams = new ArrayList<NameValuePair>(params.size());
				for (Map.Entry<String, String> pair : params.entrySet()) {
					formParams.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
				}
			}
			if(formParams != null && formParams.size() > 0) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, encoding);
				if(method.equalsIgnoreCase("GET")) {
					// The GET is rebuilt with the entity's encoded text as its query string, e.g.
					// {a=1, b="x y"} gives url?a=1&b=x+y.
					get = HttpClientUtils.initHttpGet(url+"?"+EntityUtils.toString(entity), "text/html; charset=UTF-8", encoding);
				}
				if(method.equalsIgnoreCase("POST")) {
					post.setEntity(entity);
				}
			}
			CloseableHttpResponse response = null;
			if(method.equalsIgnoreCase("GET")) {
				response = httpClient.execute(get);
			}
			if(method.equalsIgnoreCase("POST")) {
				response = httpClient.execute(post);
			}
			int statusCode = response.getStatusLine().getStatusCode();
			String reasonPhrase = response.getStatusLine().getReasonPhrase();
			// EntityUtils decodes with the charset named in the response's Content-Type when there
			// is one, and falls back to encoding only when there is none.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				rspTxt = EntityUtils.toString(resEntity, encoding);
				EntityUtils.consume(resEntity);
				response.close();
			} else {
				post.abort();
				post.releaseConnection();
				// For example, a 404 with reason "Not Found" gives the message "send HttpRequest
				// error:[404]Not Found".
				throw new IOException("send HttpRequest error:["+statusCode+"]"+reasonPhrase);
			}
			post.releaseConnection();
			return rspTxt;
		}
	}
	
	/**
	 * Posts content as the raw request body, encoded with encoding; a blank contentType becomes
	 * "text/xml; charset=UTF-8".
	 */
	@SuppressWarnings("deprecation")
	public static String sendHttpXmlRequest(final String url, final String content, final String contentType, final String charset) throws IOException {
		
		String rspTxt = null;
		String type = contentType;
		if(org.apache.commons.lang.StringUtils.isBlank(type)) {
			type = "text/xml; charset=UTF-8";
		}
		String encoding = charset;
		if(org.apache.commons.lang.StringUtils.isBlank(encoding)) {
			encoding = "UTF-8";
		}
		try (CloseableHttpClient httpClient = HttpClientUtils.initHttpClient()) {
			HttpPost post = HttpClientUtils.initHttpPost(url, type, encoding);
			HttpEntity entity = new StringEntity(content, encoding);
			post.setEntity(entity);
			CloseableHttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			String reasonPhrase = response.getStatusLine().getReasonPhrase();
			// Only status 200 returns a body; any other status closes the request and throws with
			// the code and reason phrase.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				rspTxt = EntityUtils.toString(resEntity, encoding);
				EntityUtils.consume(resEntity);
				response.close();
			} else {
				post.abort();
				post.releaseConnection();
				throw new IOException("send HttpRequest error:["+statusCode+"]"+reasonPhrase);
			}
			post.releaseConnection();
			return rspTxt;
		}
	}
	
	/**
	 * Works like sendHttpRequest but over TLS. Any exception raised inside, including the
	 * IOException for a non-200 status, is rethrown as a new IOException that carries only the
	 * original message.
	 */
	@SuppressWarnings("deprecation")
	public static String sendHttpsRequest(final String url, final Map<String, String> params, final String charset, final String method) throws IOException {
		
		try {
			String rspTxt = null;
			String encoding = charset;
			if(org.apache.commons.lang.StringUtils.isBlank(encoding)) {
				encoding = "UTF-8";
			}
			SSLContext ctx = SSLContext.getInstance("TLS");
	        // default trust managers: server certificates are verified
	        ctx.init(null, null, null);
	        // Wraps the TLS context so that initHttpClients opens https connections with it.
	        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(ctx);
			try (CloseableHttpClient httpClient = HttpClientUtils.initHttpClients(sslsf)) {
				HttpGet get = HttpClientUtils.initHttpGet(url, "text/html; charset=UTF-8", encoding);
				HttpPost post = HttpClientUtils.initHttpPost(url, "application/x-www-form-urlencoded; charset=" + encoding, encoding);
				List<NameValuePair> formParams = null;
				if(!(params == null || params.isEmpty())) {
					formParams = new ArrayList<NameValuePair>(params.size());
					for (Map.Entry<String, String> pair : params.entrySet()) {
						formParams.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
					}
				}
				if(formParams != null && formParams.size() > 0) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, encoding);
					if(method.equalsIgnoreCase("GET")) {
						// As in sendHttpRequest, a GET carries the form as url?name=value&... and
						// a POST carries it as the body.
						get = HttpClientUtils.initHttpGet(url+"?"+EntityUtils.toString(entity), "text/html; charset=UTF-8", encoding);
					}
					if(method.equalsIgnoreCase("POST")) {
						post.setEntity(entity);
					}
				}
				CloseableHttpResponse response = null;
				if(method.equalsIgnoreCase("GET")) {
					response = httpClient.execute(get);
				}
				if(method.equalsIgnoreCase("POST")) {
					response = httpClient.execute(post);
				}
				int statusCode = response.getStatusLine().getStatusCode();
				String reasonPhrase = response.getStatusLine().getReasonPhrase();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();
					rspTxt = EntityUtils.toString(resEntity, encoding);
					EntityUtils.consume(resEntity);
					response.close();
				} else {
					post.abort();
					post.releaseConnection();
					throw new IOException("send HttpRequest error:["+statusCode+"]"+reasonPhrase);
				}
				post.releaseConnection();
				return rspTxt;
			}
		} catch(Exception ex) {
			// Also catches the checked exceptions from SSLContext.getInstance and init, so callers
			// only need to handle IOException.
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Works like sendHttpXmlRequest over TLS, with the same contentType and charset defaults; its
	 * error message says "HttpsRequest", and every failure is rethrown as an IOException that
	 * carries only the message.
	 */
	@SuppressWarnings("deprecation")
	public static String sendHttpsXmlRequest(final String url, final String content, final String contentType, final String charset) throws IOException {
		
		String type = contentType;
		if(org.apache.commons.lang.StringUtils.isBlank(type)) {
			type = "text/xml; charset=UTF-8";
		}
		String encoding = charset;
		if(org.apache.commons.lang.StringUtils.isBlank(encoding)) {
			encoding = "UTF-8";
		}
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
	        // default trust managers: server certificates are verified
	        ctx.init(null, null, null);
	        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(ctx);
			try (CloseableHttpClient httpClient = HttpClientUtils.initHttpClients(sslsf)) {
				HttpPost post = HttpClientUtils.initHttpPost(url, type, encoding);
				HttpEntity entity = new StringEntity(content, encoding);
				post.setEntity(entity);
				CloseableHttpResponse response = httpClient.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				String reasonPhrase = response.getStatusLine().getReasonPhrase();
				String rspTxt = null;
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();
					rspTxt = EntityUtils.toString(resEntity, encoding);
					EntityUtils.consume(resEntity);
					response.close();
				} else {
					post.abort();
					post.releaseConnection();
					throw new IOException("send HttpsRequest error:["+statusCode+"]"+reasonPhrase);
				}
				post.releaseConnection();
				return rspTxt;
			}
		} catch(Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}
}
