package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a back-end service and returns the answer.
 */
public class JHHttpClient {

	/**
	 * 30 seconds each by default; a new value applies to later calls of request.
	 */
	private int connectTimeout = 30 * 1000;
	private int readTimeout = 30 * 1000;

	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	/** POSTs jsonBody to url; throws JHException on a network error or a non-2xx answer. */
	public String request(String url, String jsonBody) throws JHException {
		// Opens a connection with the set timeouts, sends the body as UTF-8 JSON, checks the
		// status and reads the whole answer as a UTF-8 string; any failure comes out as
		// JHException.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// A null body sends an empty POST instead of failing.
			out.write(jsonBody == null ? new byte[0] : jsonBody.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Example: 204 passes, while 301 or 404 throw with the code and url in the message.
			if (code < 200 || code >= 300) {
				throw new JHException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the end of the stream and decodes only after the loop, so
			// a multi-byte character split between chunks is decoded whole.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			// Only the IOException's toString is carried on; its stack trace is not kept.
			throw new JHException(e.toString());
		} finally {
			// conn is null only when opening the connection failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
