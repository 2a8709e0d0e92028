package com.jh.common.share;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

/**
 * 生成分享面板的表格
 */
public class GridViewFactory {
	public static final int TYPE_SHARE = 1;

	/**
	 * @return type 为 1 时的分享表格，其他类型为 null
	 */
	public static GridView getGridView(Context context, int type) {
		if (type != TYPE_SHARE) {
			return null;
		}
		GridView gridView = new GridView(context);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		return gridView;
	}
}
