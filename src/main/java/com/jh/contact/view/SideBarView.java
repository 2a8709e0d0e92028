/*
 * Draws a vertical letter index in equal-height cells. While a finger is down or moving, it maps
 * the touch Y to a cell, highlights that cell in red and reports its text to the listener and to
 * an optional popup TextView. The list starts with 27 entries (A to Z, then #). addTopIcon may put
 * one more entry in front, which shifts every cell down. Lifting or cancelling the touch clears
 * the highlight and hides the popup.
 */
package com.jh.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jh.contact.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引条："A".."Z","#"，可在顶部加一项（addTopIcon）。按下/滑动时回报所触的字母。
 */
public class SideBarView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private List<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * Index of the highlighted entry; -1 means none, so the first touch always counts as a change.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBarView(Context context) {
		this(context, null);
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (char c = 'A'; c <= 'Z'; c++) {
			letters.add(String.valueOf(c));
		}
		letters.add("#");
		// Twelve scaled pixels, so the text size follows the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** 顶部加一项，触到时回报 R.string.str_top_contact */
	public void addTopIcon() {
		String top = getContext().getString(R.string.str_top_contact);
		// The contains check means repeated calls add the entry only once.
		if (!letters.contains(top)) {
			letters.add(0, top);
			invalidate();
		}
	}

	public void setTextView(TextView textView) {
		textDialog = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets height/size pixels and its baseline sits three quarters down its cell;
		// e.g. a 560 px bar with 28 entries gives 20 px cells, so entry 3 is drawn at y=75.
		float cell = (float) getHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// UP and CANCEL reset the bar; every other action, DOWN and MOVE included, selects an
		// entry.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else if (getHeight() > 0) {
			// Example: y=300 on a 560 px bar with 27 entries gives 300/560*27 = 14.46, so index 14
			// (O); a finger dragged above or below the bar gives values that are clamped to the
			// first or last entry.
			int index = (int) (event.getY() / getHeight() * letters.size());
			index = Math.max(0, Math.min(letters.size() - 1, index));
			setBackgroundColor(0x33000000);
			// The listener and popup fire only when the touched entry changes, not on every move
			// event.
			if (index != choose) {
				choose = index;
				String s = letters.get(index);
				if (listener != null) {
					listener.onTouchingLetterChanged(s);
				}
				if (textDialog != null) {
					textDialog.setText(s);
					textDialog.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
