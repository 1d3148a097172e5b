package com.dratatra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class BitmapUtils {

	/**
	 * 下载图片，失败时返回null。Must not run on the main thread.
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(12 * 1000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			LogUtil.error("下载图片[" + url + "]失败", e);
			return null;
		}
	}

	/**
	 * 保存为PNG文件，目录不存在时创建；bitmap为null时不做任何事。
	 */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		try (OutputStream out = FileUtils.openOutputStream(new File(fileName))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.error("保存图片[" + fileName + "]失败", e);
		}
	}

	/**
	 * 缩放到 width x height 后保存
	 */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName, int width, int height) {
		if (bitmap == null) {
			return;
		}
		saveBitmap2FileName(Bitmap.createScaledBitmap(bitmap, width, height, true), fileName);
	}

	@SuppressWarnings("deprecation")
	public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
