/*
 * Wraps Apache HttpClient for GET and JSON POST calls. Every call goes through execute, which
 * builds a fresh client limited to plain http, runs the request, copies the body into memory and
 * closes both the response and the client before returning. getInputStreamFromUrl and
 * convertStreamToString then read that in-memory copy, and postData hands the response to
 * Utils.parseResponse.
 */
package com.gallebex.pharmadeal.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP calls to the server. Each call reads the whole body into memory and closes the
 * connection, so callers never have to release anything.
 */
public class HttpRequest {

	/**
	 * GETs the url and returns the response body, or null when the response has no body.
	 */
	public static InputStream getInputStreamFromUrl(String url) throws IOException {
		// Connection or read failures surface as the IOException from execute; only a reply that
		// carries no entity gives null.
		HttpEntity entity = getResponseFromUrl(url).getEntity();
		if (entity == null) {
			return null;
		}
		// The stream reads the copy made in execute, so it still works after the connection is
		// closed.
		return entity.getContent();
	}

	public static HttpResponse getResponseFromUrl(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * Reads the body line by line and joins the lines with "\n"; null when there is no body.
	 */
	public static String convertStreamToString(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		// Decodes as UTF-8 whatever charset the response declares; readLine drops each line
		// ending, so "a\r\nb" becomes "a\nb\n" and an empty body gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} finally {
			// Closed in finally, so the reader is released even when a read throws.
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * POSTs json as the body, with name=value added to the url's query string, and parses the
	 * reply into responseClass.
	 */
	public static Object postData(String url, String json, Class<?> responseClass, String name, String value)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(name, value));
		String query = Utils.getStringFromList(params);
		// A url that already has a query, such as ".../order?x=1", gets the pair after "&"; any
		// other url gets "?" to start the query.
		HttpPost post = new HttpPost(url + (url.contains("?") ? "&" : "?") + query);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		HttpResponse response = execute(post);
		return Utils.parseResponse(response, responseClass);
	}

	// The server is reached over plain http; the library's https support clashes with the
	// platform's older org.apache.http classes.
	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		// Only the "http" scheme is registered, so a request for any other scheme has no socket
		// factory and fails. A new client and connection manager per call means no connection is
		// reused between calls.
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				// Keeps the body after the connection is closed
				if (response.getEntity() != null) {
					// Buffering has to happen before close, which releases the connection and
					// would end the unread stream; the buffered copy lets callers read the body
					// after this method returns.
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
			} finally {
				response.close();
			}
			return response;
		} finally {
			// Closing the client in finally also runs when execute throws, so a failed call leaves
			// no connection open.
			client.close();
		}
	}
}
