/*
 * Plays one voice message at a time from a local file or a URL through one shared MediaPlayer.
 * Each playRecord call first stops and releases the previous player, and completion or a failure
 * releases the player again, so at most one player is held. Both methods are synchronized on the
 * singleton.
 */
package com.jh.contact.util;

import android.media.MediaPlayer;

/**
 * 播放语音消息（本地文件或网址），同一时间只播放一条。
 */
public class AudioTool {

	private static AudioTool instance;
	private MediaPlayer player;

	public static synchronized AudioTool getInstance() {
		if (instance == null) {
			instance = new AudioTool();
		}
		return instance;
	}

	/**
	 * 播放 path，播完后调用 listener。无法播放时返回 false。
	 */
	public synchronized boolean playRecord(String path, final MediaPlayer.OnCompletionListener listener) {
		// Releasing the previous player before creating a new one keeps a second message from
		// playing over the first.
		StopPlayRecord();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					StopPlayRecord();
					if (listener != null) {
						listener.onCompletion(mp);
					}
				}
			});
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			StopPlayRecord();
			return false;
		}
	}

	public synchronized void StopPlayRecord() {
		if (player != null) {
			try {
				// stop() throws IllegalStateException in states where stopping is not allowed,
				// such as a player that failed before prepare; the exception is ignored so
				// release() still runs.
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
	}
}
