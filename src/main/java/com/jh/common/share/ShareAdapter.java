package com.jh.common.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 分享目标表格的适配器：图标 + 名称，点击回调位置
 */
public class ShareAdapter extends BaseAdapter {
	private Context context;
	private List<ShareInfo> shareInfos;
	private ImageButtonClick buttonClick;

	public interface ImageButtonClick {
		void click(int position);
	}

	public ShareAdapter(Context context, List<ShareInfo> shareInfos) {
		this.context = context;
		this.shareInfos = shareInfos;
	}

	public void setButtonClick(ImageButtonClick buttonClick) {
		this.buttonClick = buttonClick;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return shareInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			item.addView(new ImageView(context));
			item.addView(new TextView(context));
		}
		ShareInfo info = shareInfos.get(position);
		ImageView icon = (ImageView) item.getChildAt(0);
		if (info.getResDrawable() != null) {
			icon.setImageDrawable(info.getResDrawable());
		} else {
			icon.setImageResource(info.getResId());
		}
		((TextView) item.getChildAt(1)).setText(info.getAppName());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonClick != null) {
					buttonClick.click(position);
				}
			}
		});
		return item;
	}
}
