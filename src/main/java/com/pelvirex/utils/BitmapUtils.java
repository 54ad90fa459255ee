package com.pelvirex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片下载、压缩与保存
 */
public class BitmapUtils {

	/**
	 * 从网络获取图片，失败返回 null；file:// 地址（已下载过的正文图片）也可读
	 */
	public static Bitmap getbitmap(String url) {
		URLConnection conn = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	/**
	 * 质量压缩到 100KB 以内；null 原样返回
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * 以 JPEG 保存到 <外部存储>/xunx/name，返回绝对路径，失败返回 null
	 */
	public static String saveBitmap2file(Bitmap bmp, String name) {
		if (bmp == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "xunx");
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					return null;
				}
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取本地图片，失败返回 null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
