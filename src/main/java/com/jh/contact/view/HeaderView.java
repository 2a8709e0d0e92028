package com.jh.contact.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像/图片视图：先显示默认图，再在后台加载网址（或本地文件）的图片。
 */
public class HeaderView extends ImageView {

	private static final int MAX_SIDE = 480;
	/** 已加载的图片，最多约 8MB */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 当前要显示的地址；行被复用后旧的加载结果不再显示 */
	private String url;

	public HeaderView(Context context) {
		super(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResId(int resId) {
		url = null;
		setImageResource(resId);
	}

	/** 显示 defResId，url 不为空时在后台加载并替换 */
	public void setImageResource(final String url, int defResId) {
		this.url = url;
		setImageResource(defResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			Bitmap loaded;

			@Override
			public void doTask() throws JHException {
				loaded = load(url);
			}

			@Override
			public void success() {
				super.success();
				if (loaded != null) {
					cache.put(url, loaded);
					if (url.equals(HeaderView.this.url)) {
						setImageBitmap(loaded);
					}
				}
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			boolean http = url.startsWith("http://") || url.startsWith("https://");
			HttpURLConnection conn = null;
			InputStream in;
			if (http) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
