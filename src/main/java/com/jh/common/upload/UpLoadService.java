/*
 * Uploads one local file per call by HTTP POST, retrying failed attempts, and reports progress and
 * the outcome through an UploadListener on the calling thread. syncRetryUploadTask registers each
 * call in the shared uploads list and loops over upload until it gets a URL, runs out of tries or
 * is cancelled. It then unregisters the call and calls the listener once. cancelAll and
 * getTaskSize use the same list under its lock, from any thread.
 */
package com.jh.common.upload;

import com.jh.common.app.application.AddressConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the back-end: the raw bytes are POSTed to
 * getAddress("UploadAddress") + "/Upload?fileName=..." and the answer is the file's network URL.
 */
public class UpLoadService {

	private static final UpLoadService instance = new UpLoadService();
	private static final int TRIES = 3;

	/** An upload in progress. */
	private static class Upload {
		/**
		 * Written by cancelAll and read by the uploading thread, hence volatile; conn is replaced
		 * on each attempt, so cancelAll reaches the current connection.
		 */
		volatile boolean cancelled;
		volatile HttpURLConnection conn;
	}

	private final List<Upload> uploads = new ArrayList<Upload>();

	public static UpLoadService getInstance() {
		return instance;
	}

	/**
	 * Uploads localPath as fileName on the calling thread, trying up to three times, then reports
	 * success(localPath, netUrl) or failed(localPath, error). uploadGuid is not used.
	 */
	public void syncRetryUploadTask(String localPath, String fileName, String uploadGuid, UploadListener listener) {
		Upload up = new Upload();
		synchronized (uploads) {
			uploads.add(up);
		}
		String netPath = null;
		Exception error = null;
		try {
			// A RuntimeException is not caught here, so it leaves after the finally block without
			// the listener being called.
			for (int i = 0; i < TRIES && netPath == null && !up.cancelled; i++) {
				try {
					netPath = upload(up, localPath, fileName, listener);
				} catch (IOException e) {
					error = e;
				}
			}
		} finally {
			synchronized (uploads) {
				uploads.remove(up);
			}
		}
		// A received URL wins even if cancelAll ran afterwards; otherwise the failure reports the
		// cancellation, or else the last IOException.
		if (netPath != null) {
			listener.success(localPath, netPath);
		} else {
			listener.failed(localPath, up.cancelled ? new Exception("upload cancelled") : error);
		}
	}

	private String upload(Upload up, String localPath, String fileName, UploadListener listener) throws IOException {
		File file = new File(localPath);
		long length = file.length();
		// Called on each attempt, so reported progress restarts at zero on a retry; a missing file
		// makes the FileInputStream throw, which counts as one failed attempt.
		listener.setUpAllSize(length);
		String url = AddressConfig.getInstance().getAddress("UploadAddress") + "/Upload?fileName="
				+ URLEncoder.encode(fileName, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		up.conn = conn;
		try {
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(length);
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] b = new byte[8192];
				long sent = 0;
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
					sent += n;
					listener.setUploadedSize(sent);
				}
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 2xx is accepted; 302 or 500, for example, throws and the caller retries.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream resp = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = resp.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			resp.close();
			// The trimmed body is the network URL; a body of only whitespace also counts as a
			// failure.
			String netPath = buf.toString("UTF-8").trim();
			if (netPath.length() == 0) {
				throw new IOException("empty answer from " + url);
			}
			return netPath;
		} finally {
			conn.disconnect();
		}
	}

	/** Number of uploads in progress. */
	public int getTaskSize() {
		synchronized (uploads) {
			return uploads.size();
		}
	}

	/** Stops every upload in progress; each reports failed. */
	public void cancelAll() {
		synchronized (uploads) {
			for (Upload up : uploads) {
				up.cancelled = true;
				if (up.conn != null) {
					up.conn.disconnect();
				}
			}
		}
	}
}
