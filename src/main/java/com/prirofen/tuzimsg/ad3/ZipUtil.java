package com.prirofen.tuzimsg.ad3;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an ad's downloaded zip: its image becomes the ad's image file.
 */
public class ZipUtil {

	/**
	 * Writes the first file in the zip at zipPath to imageName.
	 */
	public static void upFile(String imageName, String zipPath) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry = zin.getNextEntry();
			// Directory entries are skipped, and only the first file is written; any others are
			// ignored.
			while (entry != null && entry.isDirectory()) {
				entry = zin.getNextEntry();
			}
			if (entry == null) {
				throw new IOException("no file in " + zipPath);
			}
			// The entry's own name is never used. imageName is overwritten, and its folder must
			// already exist.
			OutputStream out = new FileOutputStream(imageName);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = zin.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			zin.close();
		}
	}
}
