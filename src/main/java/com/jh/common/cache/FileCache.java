package com.jh.common.cache;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images as files in the app's cache folder "images", one file per URL.
 */
public class FileCache {

	private static FileCache instance;

	private final File dir;

	private FileCache(Context context) {
		dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** The file that holds (or will hold) the image of url. */
	public File getFile(String url) {
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/** Bytes held. */
	public long getFileCacheSize() {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
