/*
 * Caches advert images on internal storage, naming each file by the MD5 of its URL. getBitmap
 * decodes the cached file if one exists. Otherwise it downloads the image over HTTP, writes it
 * with cachImage, then decodes the written file. The last bitmap is kept in a field so clear can
 * recycle it, and the static ImageClear trims the directory to the 100 most recently modified
 * files.
 */
package com.prirofen.tuzimsg.ad2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirofen.tuzimsg.util.Log;
import com.prirofen.tuzimsg.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util_ImageManager {

	public final int TIMEOUT = 3000;
	public final String CACHDIR = "tuzi_imagecach";

	public final int CACHE_NUMBERS = 50;

	
	/**
	 * Shared by getBitmap and clear; each getBitmap call replaces it.
	 */
	Bitmap bitmap = null;

	public static String getImageCachPath(Context context) {
		String packName = context.getPackageName();
		// The path is built from the package name as "data/data/<package>/tuzi_imagecach";
		// getBitmap, cachImage and ImageClear all use it.
		String path = "data/data/" + packName + "/" + "tuzi_imagecach";
		return path;
	}
 
	public Bitmap getBitmap(Context context, String imageUrl) {


		String cachPath = getImageCachPath(context);
		String cachImageName = cachPath + "/" + getMD5PathName(imageUrl);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reset first, so a failed or non-200 download returns null rather than the previous
		// image.
		bitmap = null;
		boolean cachebitmap = checkCach(cachImageName);

		if (cachebitmap) {
			Log.i(("Util_ImageManager getBitmap bitmap is exists"));
			bitmap = BitmapFactory.decodeFile(cachImageName, opts);
		} else {

				HttpClient httpclient = new DefaultHttpClient();
				try {

					InputStream is = null;
					HttpEntity httpEntity = null;
					Log.i("imageUrl:" + imageUrl);
					HttpUriRequest request = new HttpGet(imageUrl);
					HttpResponse response = httpclient.execute(request);

					// Only a 200 response is cached; other statuses return null.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						httpEntity = response.getEntity();
						is = httpEntity.getContent();
						// The content length can be -1 when the server does not send it; the
						// comparison below only logs and never blocks decoding.
						long imagesize = httpEntity.getContentLength();
						long cachesize = cachImage(context, cachPath,
								cachImageName, is);

						if (cachesize >= imagesize){ 

							Log.e(("cachesize:"+cachesize+"\n"+"imagesize:"+imagesize));
						}else{
							Log.e("Util_imageManager:", "cachesize<imagesize");
						}
						bitmap = BitmapFactory.decodeFile(cachImageName, opts);

					}

				} catch (Exception e) {
					Log.e("Util_ImageManager getBitmap Error:" + e.toString());
				} finally {
					// A new client is made per call, so its connection manager is shut down every
					// time, on success or failure.
					httpclient.getConnectionManager().shutdown();
				}

		}

		return bitmap;

	}

	public String getMD5PathName(String imageUrl) {
		String cachaName = new MD5(imageUrl).compute();
		return cachaName;
	}

	public long cachImage(Context context, String cachPath,
			String cachImageName, InputStream is) {
		long cachesize = 0;
		File cachfile = null;
		File imagefile = null;
		FileOutputStream fos = null;

		cachfile = new File(cachPath);
		if (!cachfile.exists()) {
			// mkdir creates only the last directory level, so the parent must already exist.
			cachfile.mkdir();
		}

		imagefile = new File(cachImageName);
		try {

			// Writes only when no file is there; an existing file is deleted instead and 0 is
			// returned.
			if (!imagefile.exists()) {
				imagefile.createNewFile();

				int len = 0;
				byte buffer[] = new byte[1024];
				fos = new FileOutputStream(imagefile);
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					cachesize = cachesize + len;
					fos.write(buffer, 0, len);

				}
			} else {
				imagefile.delete();
			}

		} catch (Exception e) {
			Log.e("Util_ImageManager cachImage Error:" + e.toString());
			// Removing the partial file keeps checkCach from treating a broken download as cached.
			imagefile.delete();
		} finally {

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return cachesize;

	}

	public boolean checkCach(String cachImageName) {

		File file = new File(cachImageName);
		if (file.exists()) {
			return true;
		}

		return false;

	}

	/**
	 * 用于清除过多的图片
	 */
	
	public static void ImageClear(Context context) {

		String cachDir = getImageCachPath(context);
		File dir = new File(cachDir);

		if (!dir.exists()) {
			return;
		}


		
		File[] images = dir.listFiles();
		
		File temp = null;
		//冒泡算法 根据图片时候的时间对其进行排序
		for (int i = 0; i < images.length; i++) {
			for (int j = 0; j < images.length - 1; j++) { 
				if(images[j].lastModified()>images[j+1].lastModified()){
					
					temp = images[j];
					images[j]=images[j+1];
					images[j+1]=temp;
					
				}			
			}

		}
		
		int sum = images.length;
		
		
		
		// With 130 files, images[0] to images[29], the 30 oldest, are deleted and 100 remain.
		if(sum>100){
			
			for(int i=0;i<sum-100;i++){
				
				if(images[i].exists()){
					images[i].delete();
				}
				
			}
			
		}

	}

	public void clear() {

		// Recycles at most once and clears the field, so a second clear does nothing.
		if (bitmap != null) {

			if (!bitmap.isRecycled()) {

				Log.i("Util_ImageManager clear");
				bitmap.recycle();
				bitmap = null;

			}

		}

	}
	
	
		
	
	

}
