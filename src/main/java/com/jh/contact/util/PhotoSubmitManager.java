/*
 * Singleton that turns a gallery pick or camera result into a saved JPEG plus a decoded Bitmap.
 * setPicCallBack must be called first with the callback and the camera file path. resultWithCode
 * then writes the image to a file, decodes it bounded by MAX_SIDE, and hands the path and Bitmap
 * to the callback.
 */
package com.jh.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jh.common.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 处理选图/拍照的返回：把图片存成文件，连同 Bitmap 交给 PicCallBack。
 * 请求码由 FaceRelativeView 启动相册/相机时使用。
 */
public class PhotoSubmitManager {

	public static final int REQUEST_PICK = 0x3a1;
	public static final int REQUEST_CAMERA = 0x3a2;
	/** 回调的图片最长边 */
	private static final int MAX_SIDE = 1024;

	public interface PicCallBack {
		void callBack(String path, Bitmap bitmap);
	}

	private static PhotoSubmitManager instance;
	private Context context;
	private PicCallBack picCallBack;
	private String tempImagePath;

	private PhotoSubmitManager(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PhotoSubmitManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoSubmitManager(context);
		}
		return instance;
	}

	/** tempImagePath：拍照时保存图片的文件（FaceRelativeView.tempImage） */
	public void setPicCallBack(PicCallBack picCallBack, String tempImagePath) {
		this.picCallBack = picCallBack;
		this.tempImagePath = tempImagePath;
	}

	public void resultWithCode(int requestCode, int resultCode, Intent data) {
		// Cancelled results, null data, a missing callback and unknown request codes are all
		// ignored.
		if (resultCode != Activity.RESULT_OK || data == null || picCallBack == null
				|| (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA)) {
			return;
		}
		String path = tempImagePath;
		// A pick always gets a fresh cache file such as cc_pic_<millis>.jpg; a camera result
		// reuses tempImagePath when one was given.
		if (path == null || requestCode == REQUEST_PICK) {
			path = new File(context.getCacheDir(), "cc_pic_" + System.currentTimeMillis() + ".jpg")
					.getAbsolutePath();
		}
		try {
			if (requestCode == REQUEST_CAMERA) {
				// 未指定 EXTRA_OUTPUT 时相机在 "data" 中返回图片
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				OutputStream out = new FileOutputStream(path);
				// The bitmap from the camera's "data" extra is written as a JPEG at quality 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} else {
				InputStream in = context.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(path);
				byte[] buf = new byte[8192];
				int n;
				// Copies the picked content stream to the file in 8 KB chunks.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			}
			Bitmap bitmap = ImageLoader.decode(new File(path), MAX_SIDE, MAX_SIDE);
			// The callback runs only when decoding yields a bitmap; any exception above is printed
			// and no callback is made.
			if (bitmap != null) {
				picCallBack.callBack(path, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
