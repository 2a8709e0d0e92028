/*
 * Splits a url's query string into a name-to-value map, without URL-decoding.
 */
package com.jh.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlResolution {

	/** The parameters of the url's query string, name to value (empty map if none). */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// A null url, or a url without "?", gives an empty map.
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0) {
			return map;
		}
		String query = url.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		// Example: "a?x=1&y&&z=2=3#f" gives x to "1", y to "", z to "2=3"; the empty pair is
		// skipped, and a repeated name keeps its last value.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
