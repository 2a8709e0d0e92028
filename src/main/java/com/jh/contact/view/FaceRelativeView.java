/*
 * Chat input bar with a text field, an emoji panel, a hold-to-talk button and a picture button.
 * Typed text, with emoji codes shown as images, becomes an own text ChatMsgEntity handed to
 * SendMessCall. Hold-to-talk reports its state to ContactDetailView and IRecording, and the
 * picture button starts the camera or gallery with PhotoSubmitManager's request codes. audioMode
 * switches between text and voice input, and recording tracks a single press of the talk button.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.service.IRecording;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.PhotoSubmitManager;

import java.io.File;
import java.util.List;

/**
 * 聊天输入栏：文字（含表情）、按住说话、图片，发送时回调 SendMessCall。
 */
public class FaceRelativeView extends LinearLayout implements View.OnClickListener {

	public interface SendMessCall {
		void msgCall(ChatMsgEntity chatEntity);

		void msgCall(List<ChatMsgEntity> chatEntitys);
	}

	/** 拍照图片的保存路径 */
	public static String tempImage;

	private EditText editText;
	private Button typeButton;
	private Button audioButton;
	private Button faceButton;
	private Button imageButton;
	private Button sendButton;
	private GridView facePanel;
	private SendMessCall sendMessCall;
	private ContactDetailView contactDetailView;
	private IRecording recordCallBack;
	private boolean audioMode;
	/**
	 * True from ACTION_DOWN until the press ends or callTimeOut() clears it; MOVE and UP report to
	 * ContactDetailView only while it is set.
	 */
	private boolean recording;

	public FaceRelativeView(Context context) {
		this(context, null);
	}

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.cc_v_face_bar, this);
		editText = (EditText) findViewById(R.id.cc_v_face_edit);
		typeButton = (Button) findViewById(R.id.cc_v_face_type);
		audioButton = (Button) findViewById(R.id.cc_v_face_audio);
		faceButton = (Button) findViewById(R.id.cc_v_face_emoji);
		imageButton = (Button) findViewById(R.id.cc_v_face_image);
		sendButton = (Button) findViewById(R.id.cc_v_face_send);
		facePanel = (GridView) findViewById(R.id.cc_v_face_panel);
		typeButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		audioButton.setOnTouchListener(audioTouch);
		initFacePanel();
	}

	private void initFacePanel() {
		final FaceConversionUtil util = FaceConversionUtil.getInstace();
		if (util.emojiLists.isEmpty()) {
			util.getFileText(getContext());
		}
		facePanel.setAdapter(new BaseAdapter() {
			public int getCount() {
				return util.emojiLists.size();
			}

			public Object getItem(int position) {
				return util.emojiLists.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				// Cells are 36 dp square, e.g. 108 px at density 3.0.
				int size = (int) (36 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setImageResource(util.getFaceRes(util.emojiLists.get(position)));
				return iv;
			}
		});
		facePanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = util.emojiLists.get(position);
				// getSelectionStart() is -1 when the field has no cursor, so the emoji is inserted
				// at the start.
				int start = Math.max(editText.getSelectionStart(), 0);
				// The inserted span's text is the code itself, e.g. "[微笑]". getText().toString()
				// at send time therefore yields the code, not the image.
				editText.getText().insert(start, util.getExpressionString(getContext(), code));
			}
		});
	}

	/** 按住说话：按下开始录音，上滑到按钮外松开取消，按钮内松开发送 */
	private OnTouchListener audioTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without a ContactDetailView, the touch is consumed and nothing is recorded.
			if (contactDetailView == null) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = true;
				if (recordCallBack != null) {
					recordCallBack.startRecording();
				}
				audioButton.setText(R.string.cc_v_release_send);
				contactDetailView.CallinputAudioType(1);
				break;
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					// y below 0 means the finger is above the button's top edge, giving
					// CallMess(2); back inside gives 1. Only the top edge counts, so sliding out
					// sideways or downward still counts as inside.
					contactDetailView.CallMess(event.getY() < 0 ? 2 : 1);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				audioButton.setText(R.string.cc_v_hold_talk);
				// If callTimeOut() has already cleared recording, this release reports nothing,
				// and the timed-out recording is not sent twice.
				if (recording) {
					recording = false;
					// Reports 2 only for ACTION_UP at or below the top edge; a release above the
					// edge, or ACTION_CANCEL, reports 0.
					boolean send = event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0;
					contactDetailView.CallinputAudioType(send ? 2 : 0);
				}
				break;
			}
			// Returning true on ACTION_DOWN is what makes the following MOVE and UP events arrive
			// here.
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			String text = editText.getText().toString();
			// Whitespace-only text is ignored, but non-blank text is sent untrimmed.
			if (TextUtils.isEmpty(text.trim()) || sendMessCall == null) {
				return;
			}
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setOurSelf(true);
			entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
			entity.setMessage(text);
			entity.setRead(true);
			// UPLOADING marks the message as not yet sent, which is the state in which
			// ContactDetailThread sends it.
			entity.setComMeg(ChatMsgEntity.UPLOADING);
			editText.setText("");
			sendMessCall.msgCall(entity);
		} else if (v == typeButton) {
			// Switching mode also closes the emoji panel and the keyboard.
			audioMode = !audioMode;
			hideFacePanel();
			hideKeyboard();
			typeButton.setText(audioMode ? R.string.cc_v_keyboard : R.string.cc_v_voice);
			editText.setVisibility(audioMode ? GONE : VISIBLE);
			audioButton.setVisibility(audioMode ? VISIBLE : GONE);
		} else if (v == faceButton) {
			if (facePanel.getVisibility() == VISIBLE) {
				hideFacePanel();
			} else {
				// Opening the panel hides the keyboard; closing the panel leaves the keyboard as
				// it is.
				hideKeyboard();
				facePanel.setVisibility(VISIBLE);
			}
		} else if (v == imageButton) {
			choosePicture();
		}
	}

	private void choosePicture() {
		CharSequence[] items = { getContext().getString(R.string.cc_v_take_photo),
				getContext().getString(R.string.cc_v_pick_photo) };
		new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The view must live in an Activity context, or this cast fails.
				Activity activity = (Activity) getContext();
				if (which == 0) {
					tempImage = new File(activity.getCacheDir(), "cc_cam_" + System.currentTimeMillis() + ".jpg")
							.getAbsolutePath();
					// No EXTRA_OUTPUT is passed, so the camera returns its image in the result's
					// "data" extra, which PhotoSubmitManager reads.
					activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
							PhotoSubmitManager.REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					activity.startActivityForResult(intent, PhotoSubmitManager.REQUEST_PICK);
				}
			}
		}).show();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 收起表情面板 */
	public void hideFacePanel() {
		facePanel.setVisibility(GONE);
	}

	/** 录音超时（已由 ContactDetailView 发送），本次按住不再发送 */
	public void callTimeOut() {
		recording = false;
		audioButton.setText(R.string.cc_v_hold_talk);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setFaceEnable(boolean enable) {
		faceButton.setVisibility(enable ? VISIBLE : GONE);
		if (!enable) {
			hideFacePanel();
		}
	}

	public void setSendMessCall(SendMessCall call) {
		sendMessCall = call;
	}

	/** 聊天页只收发文字和语音，不显示图片按钮 */
	public void setContactDetailView(ContactDetailView view) {
		contactDetailView = view;
		// Setting the detail view also hides the picture button, and nothing here shows it again.
		imageButton.setVisibility(GONE);
	}

	public void setRecordCallBack(IRecording callBack) {
		recordCallBack = callBack;
	}

	/** 按住说话按钮 */
	public View getSendAudio() {
		return audioButton;
	}

	/** 文字/语音切换按钮 */
	public View getRelativeType() {
		return typeButton;
	}

	/** 表情按钮 */
	public View getRelativeFaceeImage() {
		return faceButton;
	}

	/** 发送按钮 */
	public View getRelativeSend() {
		return sendButton;
	}
}
