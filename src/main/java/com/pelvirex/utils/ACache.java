package com.pelvirex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存：<应用缓存目录>/ACache，每个键一个文件，首行为过期时间（毫秒）
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, MD5Utils.getMD5(key));
	}

	/**
	 * 读取缓存，不存在或已过期返回 null（过期的同时删除）
	 */
	public String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
			String text = new String(data, "UTF-8");
			int nl = text.indexOf('\n');
			if (nl < 0 || System.currentTimeMillis() > Long.parseLong(text.substring(0, nl))) {
				f.delete();
				return null;
			}
			return text.substring(nl + 1);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存缓存，saveTime 秒后过期
	 */
	public void put(String key, String value, int saveTime) {
		dir.mkdirs();
		long expiry = System.currentTimeMillis() + saveTime * 1000L;
		// written aside, then renamed, so a reader on another thread never sees half a file
		File tmp = new File(dir, MD5Utils.getMD5(key) + "." + Thread.currentThread().getId());
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write((expiry + "\n" + value).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			tmp.renameTo(file(key));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void remove(String key) {
		file(key).delete();
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 缓存占用的字节数
	 */
	public long getCacheSize() {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}
}
