package com.jh.common.about.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.R;

/**
 * 包着列表的下拉刷新布局：列表在顶部时下拉超过一定距离再松开，调用 onHeaderRefresh，
 * 直到 onHeaderRefreshComplete() 才能再次刷新。底部有一行可显示/隐藏的“加载更多”。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private TextView headerView;
	private TextView footView;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean refreshing;
	private boolean noAddMore;
	private boolean footVisible = true;
	private float downY;
	private int touchSlop;
	private int refreshDistance;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = newBar(context);
		footView = newBar(context);
		footView.setText(R.string.cc_v_load_more);
	}

	private TextView newBar(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// 列表占去头部和底部之外的高度
			LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateFoot();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	/** true：没有“加载更多” */
	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
		updateFoot();
	}

	public void setFootViewVisible(boolean visible) {
		footVisible = visible;
		updateFoot();
	}

	private void updateFoot() {
		footView.setVisibility(footVisible && !noAddMore ? VISIBLE : GONE);
	}

	/** 可在任意线程调用 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				headerView.setVisibility(GONE);
			}
		});
	}

	/** 列表（第一个非头部子视图）是否已滚到顶 */
	private boolean isListAtTop() {
		View child = getChildAt(1);
		if (child instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) child;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return child == null || child.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return !refreshing && ev.getY() - downY > touchSlop && isListAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dy > 0) {
				headerView.setVisibility(VISIBLE);
				headerView.setPadding(0, (int) (dy / 2), 0, 0);
				headerView.setText(dy > refreshDistance ? R.string.cc_v_release_refresh : R.string.cc_v_pull_refresh);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			headerView.setPadding(0, 0, 0, 0);
			if (ev.getAction() == MotionEvent.ACTION_UP && dy > refreshDistance) {
				refreshing = true;
				headerView.setText(R.string.cc_v_refreshing);
				if (headerRefreshListener != null) {
					headerRefreshListener.onHeaderRefresh(this);
				}
			} else {
				headerView.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}
}
