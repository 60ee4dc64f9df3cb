package com.prirofen.tuzimsg.ad3;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a stream into a local file, replacing one that already exists.
 */
public class Cache {
	/*
	 * 缓存file文件
	 */
	public boolean cacheFile(Context context, String dirname, String filename,
			InputStream is) {
		boolean r = true;
		File dirfile = new File(dirname);
		if (!dirfile.exists()) {
			// mkdir creates only the last folder level, so the parent folder must already exist.
			dirfile.mkdir();
		}
		File file = new File(filename);
		FileOutputStream fos = null;
		try {
			// 文件已存在则删除
			if (file.exists()) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile();
				int len = 0;
				byte[] buffer = new byte[1024];
				fos = new FileOutputStream(file);
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					fos.write(buffer, 0, len);
				}
			}
		} catch (Exception e) {
			// On error, a partly written file may be left; the next call replaces it.
			Log.e("Ad3 Cache Error:"+e.toString());
			r = false;
		} finally {
			// The input stream is not closed here; the caller must close it.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return r;
	}

}
