// Stand-in for the message server's native socket library (jni_socket_api): it keeps the packets
// that SocketApi (also a stand-in) received and answers field reads by packet id.
package com.jh.socketc;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class jni_socket_api {
	private static final Map<Long, Map<String, String>> packets = new ConcurrentHashMap<Long, Map<String, String>>();
	private static final AtomicLong lastId = new AtomicLong();

	/** Keeps a received packet (header fields, the body under "msg") and returns its id. */
	public static long putPacket(Map<String, String> fields) {
		long packId = lastId.incrementAndGet();
		packets.put(packId, new HashMap<String, String>(fields));
		return packId;
	}

	/** A header field of the packet; "" when the packet or field is missing, as the native call does. */
	public static String GetCommand(long packId, String key) {
		Map<String, String> fields = packets.get(packId);
		String value = fields == null ? null : fields.get(key);
		return value == null ? "" : value;
	}

	/** A field (the body "msg") of the packet as GBK bytes. */
	public static byte[] GetCommand_GBK(long packId, String key) {
		return GetCommand(packId, key).getBytes(Charset.forName("GBK"));
	}
}
