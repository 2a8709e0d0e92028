package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images by URL, least recently used dropped first when over the limit.
 */
public class MemoryCache {

	private static MemoryCache instance;

	private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size;

	private MemoryCache() {
	}

	public static synchronized MemoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	synchronized Bitmap get(String key) {
		return map.get(key);
	}

	synchronized void put(String key, Bitmap bitmap) {
		Bitmap old = map.put(key, bitmap);
		if (old != null) {
			size -= old.getByteCount();
		}
		size += bitmap.getByteCount();
		Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
		while (size > limit && it.hasNext()) {
			size -= it.next().getValue().getByteCount();
			it.remove();
		}
	}

	synchronized void clear() {
		map.clear();
		size = 0;
	}

	/** Bytes held. */
	public synchronized long getMemoryCacheSize() {
		return size;
	}
}
