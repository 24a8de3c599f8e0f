package com.gallebex.pharmadeal.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP calls to the server. Each call reads the whole body into memory and closes the
 * connection, so callers never have to release anything.
 */
public class HttpRequest {

	/**
	 * GETs the url and returns the response body, or null when the response has no body.
	 */
	public static InputStream getInputStreamFromUrl(String url) throws IOException {
		HttpEntity entity = getResponseFromUrl(url).getEntity();
		if (entity == null) {
			return null;
		}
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
		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} finally {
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
		HttpPost post = new HttpPost(url + (url.contains("?") ? "&" : "?") + query);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		HttpResponse response = execute(post);
		return Utils.parseResponse(response, responseClass);
	}

	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(new PlatformSslSocketFactory()).build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				// Keeps the body after the connection is closed
				if (response.getEntity() != null) {
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
			} finally {
				response.close();
			}
			return response;
		} finally {
			client.close();
		}
	}

	/**
	 * HTTPS sockets from the platform. The library's own SSLConnectionSocketFactory can't be used
	 * on Android: it needs newer org.apache.http.conn.ssl classes than the ones the platform ships
	 * and loads first (NoSuchFieldError INSTANCE).
	 */
	private static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket sslSocket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket,
					target, port, true);
			// The certificate must also match the host name
			SSLParameters params = sslSocket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(params);
			sslSocket.startHandshake();
			return sslSocket;
		}
	}
}
