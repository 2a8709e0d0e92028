/*
 * Sends JSON requests to configured service addresses and turns JSON array replies into lists. The
 * request tasks combine all three helpers as post(key, path, body(...)) followed by list(reply,
 * Type[].class).
 */
package com.jh.contact.task;

import com.jh.common.app.application.AddressConfig;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台服务调用：把请求对象转成 JSON，POST 到 getAddress(key) + path，返回应答。
 */
public class BackendCall {

	public static String post(String key, String path, Object body) {
		// The base address is looked up by key and the path appended verbatim, for example key
		// "ContactAddress" with path "/ContactSV.svc/GetScenes".
		return new JHHttpClient().request(AddressConfig.getInstance().getAddress(key) + path, GsonUtil.format(body));
	}

	/** 可修改的结果列表 */
	public static <T> List<T> list(String json, Class<T[]> type) {
		T[] items = GsonUtil.fromJson(json, type);
		// A null parse yields an empty list. The copy into ArrayList is needed because
		// Arrays.asList returns a fixed-size list.
		return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
	}

	/** 由键值对组成的请求体 */
	public static Map<String, Object> body(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments alternate key and value, so body("appId", a, "userId", u) gives two entries.
		// An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
		// ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
