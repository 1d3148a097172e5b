// Stand-in for the bigapple framework's HTTP helper: GET and form POST over HttpURLConnection. A connection failure
// or an answer outside 2xx throws IOException.
package com.winupon.andframe.bigapple.utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class HttpUtils {

	/** GET; the body is decoded in encoding. Timeouts in ms. */
	public static String requestURL(String url, Map<String, String> headers, String encoding, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			setHeaders(conn, headers);
			return readBody(conn, encoding);
		} finally {
			conn.disconnect();
		}
	}

	/** Form POST, keys and values URL-encoded in UTF-8 (a null value is sent empty); the body is read as UTF-8. */
	public static String requestURLPost(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			form.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			setHeaders(conn, headers);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(conn, "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
		for (Map.Entry<String, String> e : headers.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
	}

	private static String readBody(HttpURLConnection conn, String encoding) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			return IOUtils.toString(in, encoding);
		} finally {
			in.close();
		}
	}
}
