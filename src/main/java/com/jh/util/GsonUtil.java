/*
 * One shared Gson instance serves all three methods; Gson is thread-safe, so worker tasks may call
 * them concurrently.
 */
package com.jh.util;

import com.google.gson.Gson;

/**
 * JSON to and from objects, through Gson.
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String format(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * Same as fromJson; both names are kept as aliases.
	 */
	public static <T> T parseMessage(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
