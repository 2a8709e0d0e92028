// Stand-in for the message server and the app's socket connection to it. It keeps the registered
// handlers and delivers each incoming packet to every one of them, synchronously on the calling
// thread. A test or the start plays the server with serverPush (a socket packet) and
// serverPushMessages (a push-channel MessagePacket).
//
// Chat packets (xns "XNS_CHAT_MSG"), cmd by kind:
//   red-packet chat  Business_Send_Msg (client -> server, and the server's ack)  Business_Push_Msg (server -> client)
//   one-to-one chat  Chat_Send_Msg                                               Chat_Push_Msg
//   square chat      Square_Send_Msg                                             Square_Push_Msg
// Send headers: xns, cmd, fromuid, fromAppid, msgid, touid/appid (one-to-one, red packet) or squareid
// (square), ProductType "4" / ProductSecondType "2" (red packet). A sent *_Send_Msg is answered with
// an ack packet: xns, cmd (same), ret "1", msgid (same), sendtime.
// Push packets: xns, cmd, sendtime "yyyy-MM-dd HH:mm:ss", fromuid, fromAppid (+ ProductType "4",
// ProductSecondType "2" for red packets); body "msg" = JSON array whose first element is an array
// of MessageBody JSON objects (read as GBK bytes).
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.socketc.jni_socket_api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketApi {
	private static SocketApi instance = new SocketApi();
	private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();

	public static SocketApi getInstance(Context context) {
		return instance;
	}

	public void add(IMessageHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void remove(IMessageHandler handler) {
		handlers.remove(handler);
	}

	/** The server accepts every chat message and acknowledges a *_Send_Msg. */
	public void sendMessage(String userId, String appId, HashMap<String, String> headers, String content) {
		String cmd = headers.get("cmd");
		if ("XNS_CHAT_MSG".equals(headers.get("xns")) && cmd != null && cmd.endsWith("_Send_Msg")) {
			Map<String, String> ack = new HashMap<String, String>();
			ack.put("xns", "XNS_CHAT_MSG");
			ack.put("cmd", cmd);
			ack.put("ret", "1");
			ack.put("msgid", headers.get("msgid"));
			serverPush(ack, null);
		}
	}

	/**
	 * The server pushes a socket packet: header fields plus the body ("msg", may be null); a missing
	 * sendtime is stamped now. Every handler gets handleMessage(packId); returns the packet id.
	 */
	public long serverPush(Map<String, String> headers, String body) {
		long packId = store(headers, body);
		for (IMessageHandler handler : handlers) {
			handler.handleMessage(packId);
		}
		return packId;
	}

	/**
	 * The server pushes a push-channel packet of messages (each a content string); its header fields
	 * (e.g. sendtime) are readable by the packet id. Every handler gets handleMessage(packet).
	 */
	public MessagePacket serverPushMessages(Map<String, String> headers, String... contents) {
		List<JHMessage> messages = new ArrayList<JHMessage>();
		for (String content : contents) {
			messages.add(new JHMessage(content));
		}
		MessagePacket packet = new MessagePacket(store(headers, null), messages);
		for (IMessageHandler handler : handlers) {
			handler.handleMessage(packet);
		}
		return packet;
	}

	private long store(Map<String, String> headers, String body) {
		Map<String, String> fields = new HashMap<String, String>(headers);
		if (!fields.containsKey("sendtime")) {
			fields.put("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		if (body != null) {
			fields.put("msg", body);
		}
		return jni_socket_api.putPacket(fields);
	}
}
