/*
 * Records microphone audio for a chat message. startAudio writes a new .amr file under the app's
 * sound directory and starts a ticker that shows elapsed seconds once a second. stopAudio ends
 * recording and stores the duration for getMillionSeconds; getAudioPath gives the file. When 60
 * seconds pass, the ticker asks ContactDetailView to handle the timeout. getCallMess gives callers
 * a callback that switches the hint between white and red cancel texts.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.R;

import java.io.File;

/**
 * 录音提示框：用 MediaRecorder 录音到 getSoundPath 目录，显示已录秒数和提示；
 * 到最长时间时通知 ContactDetailView 超时（CallinputAudioType(3)）。
 */
public class SoundRecordingView extends LinearLayout {

	public interface CallMess {
		/** 1 上滑可取消，2 松开即取消 */
		void Call(int type);
	}

	/** 最长录音秒数 */
	private static final int MAX_SECONDS = 60;

	private ContactDetailView contactDetailView;
	private TextView timeText;
	private TextView hintText;
	private MediaRecorder recorder;
	private String audioPath;
	private long startTime;
	private long seconds;
	private Handler handler = new Handler();

	/**
	 * Reschedules itself every second until the limit. At 60 s it calls CallinputAudioType(3) once
	 * and stops rescheduling; the recorder itself keeps running until stopAudio.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Whole seconds since start; e.g. 61500 ms gives 61.
			long s = (System.currentTimeMillis() - startTime) / 1000;
			timeText.setText(s + "\"");
			if (s >= MAX_SECONDS) {
				if (contactDetailView != null) {
					contactDetailView.CallinputAudioType(3);
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	private CallMess callMess = new CallMess() {
		@Override
		public void Call(int type) {
			// Any type other than 2 shows the slide hint in white.
			hintText.setText(type == 2 ? R.string.cc_v_release_cancel : R.string.cc_v_slide_cancel);
			hintText.setTextColor(type == 2 ? Color.RED : Color.WHITE);
		}
	};

	public SoundRecordingView(Context context) {
		this(context, null);
	}

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.cc_v_recording_bg);
		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		timeText.setTextSize(28);
		hintText = new TextView(context);
		hintText.setTextColor(Color.WHITE);
		hintText.setText(R.string.cc_v_slide_cancel);
		addView(timeText);
		addView(hintText);
	}

	public void setContactDetailView(ContactDetailView view) {
		contactDetailView = view;
	}

	public CallMess getCallMess() {
		return callMess;
	}

	/** 语音文件目录 */
	public static String getSoundPath(Context context) {
		// mkdirs makes sure the directory exists before MediaRecorder writes into it; an existing
		// directory is left as it is.
		File dir = new File(context.getFilesDir(), "sound");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public void startAudio() {
		// Releases any recorder still running before a new one is created, so two recorders never
		// overlap.
		stopAudio();
		callMess.Call(1);
		timeText.setText("0\"");
		// The file is named after the current time in milliseconds.
		audioPath = new File(getSoundPath(getContext()), System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			recorder.start();
			// The clock starts only after start succeeds, so setup time is not counted.
			startTime = System.currentTimeMillis();
			handler.postDelayed(ticker, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	/** 停止录音，记下录音秒数 */
	public void stopAudio() {
		handler.removeCallbacks(ticker);
		// Reset first, so stopping with no recorder running gives a duration of 0.
		seconds = 0;
		if (recorder != null) {
			// Measured before stop. MediaRecorder.stop throws a RuntimeException when nothing
			// valid was recorded, and the duration is then zeroed.
			seconds = (System.currentTimeMillis() - startTime) / 1000;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				seconds = 0;
			}
			recorder.release();
			recorder = null;
		}
	}

	/** 最近一次录音的秒数 */
	public long getMillionSeconds() {
		return seconds;
	}

	public String getAudioPath() {
		return audioPath;
	}
}
