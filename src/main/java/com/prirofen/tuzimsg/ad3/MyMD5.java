package com.prirofen.tuzimsg.ad3;

import com.prirofen.tuzimsg.util.Log;
import com.prirofen.tuzimsg.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's bytes, in lower-case hex, as the server gives it for the ad content.
 */
public class MyMD5 {

	/**
	 * @return null when the file can't be read
	 */
	public String getMD5ofFile(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			// The result is 32 lower-case hex digits. Call equals on the server's value, so a null
			// here never throws.
			return MD5.hex(md.digest());
		} catch (Exception e) {
			Log.e("MyMD5 getMD5ofFile:" + e.toString());
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
