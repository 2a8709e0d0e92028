package com.jh.util;

import java.util.UUID;

public class GUID {

	/** A new random id, e.g. "3f2504e0-4f89-11d3-9a0c-0305e82c3301". */
	public static String getGUID() {
		// Returns a fresh random 36-character value on every call; nothing is cached.
		return UUID.randomUUID().toString();
	}
}
