/*
 * Copies an input stream into a file named after the advert id, under the app's data folder, and
 * returns its path. Any failure is logged and gives null.
 */
package com.prirofen.tuzimsg.ad;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Caches the banner's images, one file an advert id.
 */
public class ImageFileUtil {

	private final Context context;

	public ImageFileUtil(Context context) {
		this.context = context;
	}

	/**
	 * @return the cached file's path; null on failure
	 */
	public String cacheImageFile(InputStream is, String adid) {
		// The path is relative to the working directory, the same data/data folder that Host
		// creates.
		File file = new File("data/data/" + context.getPackageName() + "/tuzi_adcache", adid);
		FileOutputStream fos = null;
		try {
			// The folder is made first, because FileOutputStream fails when it is missing; a file
			// with the same id is overwritten.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			return file.getPath();
		} catch (Exception e) {
			Log.e("ImageFileUtil cacheImageFile:" + e.toString());
			return null;
		} finally {
			// The input stream is closed in every case, so the caller hands it over with the call.
			try {
				is.close();
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
