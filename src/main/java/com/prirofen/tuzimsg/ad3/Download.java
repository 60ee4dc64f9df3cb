/*
 * Downloads an ad's packaged content over HTTP, saves it at the ad's content path, and accepts it
 * only if the file's MD5 equals the ad's md5 field. getAdContant drives the sequence:
 * getFileInputStream opens the response body, and saveAdContant copies it to disk and closes the
 * stream. On a checksum match the archive is unzipped to the ad's image name, and that image's MD5
 * is stored on the ad and persisted through DBHelper. Once checked, the downloaded archive is
 * deleted whether it matched or not.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;

import com.prirofen.tuzimsg.util.Log;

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

public class Download {
	
	public void getAdContant(Context con,Ad3 ad){
		String ad_type = ad.getType();
		InputStream inStream = null;
		File f = null;
		try{
			// Text ads have nothing to fetch, so the image MD5 is set to an empty string and the
			// row is saved before returning. A non-numeric type makes parseInt throw, and the
			// outer catch logs it.
			if(Integer.parseInt(ad_type)==DBHelper.ADTYPETEXT){
				ad.setImg_md5("");
				DBHelper.getInstance(con).updateOneDate(ad);
				return;
			}
			Log.i("getAdContant adid:"+ad.getAd_id());
			// A non-200 response or a failed request yields null here, and saveAdContant then
			// writes nothing.
			inStream =	getFileInputStream(ad.getAd_contant_url());
			saveAdContant(inStream, ad.getAd_contant_path());
			String admd5 = ad.getMd5();
			f = new File(ad.getAd_contant_path());
			String mdskey = new MyMD5().getMD5ofFile(f);
			if(mdskey!=null){
				Log.i("mdskey:"+mdskey+"admd5:"+admd5);
				// On a mismatch the ad row is left untouched, so its image MD5 is not refreshed.
				if(mdskey.equals(ad.getMd5())){
					//文件校验正确，解压到相应文件夹
					ZipUtil.upFile(ad.getAd_img_name(), ad.getAd_contant_path());
					File imageFile = new File(ad.getAd_img_name());
					String imagemd5key = new MyMD5().getMD5ofFile(imageFile);
					ad.setImg_md5(imagemd5key);
					DBHelper.getInstance(con).updateOneDate(ad);
					if(f.exists()){
						f.delete();
					}
				}else{
					if(f.exists()){
						f.delete();
					}
				}
			}else{
				if(f.exists()){
					f.delete();
				}
			}
		}catch(Exception e){
			Log.e("getAdContant Error:"+e.toString());
		}
	}
	
	
	/**
	 * Copies the stream to path in 1024-byte chunks, replacing any existing file and creating
	 * missing parent folders. Once writing is attempted, the finally block closes the input, so
	 * callers must not reuse it.
	 */
	public void saveAdContant(InputStream input,String path){
		Log.i("saveAdContant");
		if(input!=null){
			Log.i("saveAdContant is not null");
			FileOutputStream fout = null;
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
			if(!file.exists()){
				try{
					String fileDir = "";
					String filePath = file.getAbsolutePath();
					// The parent folder is rebuilt by splitting on '/' and rejoining every segment
					// except the last. For example, "/sdcard/ad/a.zip" splits into "", "sdcard",
					// "ad" and "a.zip", which gives "/sdcard/ad/".
					String[] filepaths = filePath.split("/");
					for(int j = 0;j<filepaths.length;j++){
						if(j<filepaths.length-1){
							fileDir= fileDir+filepaths[j]+"/";
						}
					}
					Log.i("saveAdContant fileDir:"+fileDir);
					File fileDIR = new File(fileDir);
					if(!fileDIR.exists()){
						fileDIR.mkdirs();
					}
					Log.i("saveAdContant file absolutepath:"+filePath);
					file.createNewFile();
					Log.i("saveAdContant file ");
					fout = new FileOutputStream(file);
					int len = 0;
					byte[] buf = new byte[1024];
					while((len = input.read(buf))!=-1){
						fout.write(buf,0,len);
					}
				}catch(Exception e){
					Log.e("saveAdContant Error:"+e.toString());
				}finally{
					if(input!=null){
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(fout!=null){
						try {
							fout.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else{
			Log.i("saveAdContant is null");
		}
		
		
	}
	
	public InputStream getFileInputStream(String contant_url){
		InputStream inputStream = null;
		try{
			HttpClient client = new DefaultHttpClient(); 
			Log.i("ad3 fileUrl:"+contant_url);
			HttpUriRequest request = new HttpGet(contant_url); 
			HttpResponse response = client.execute(request); 
			HttpEntity entity; //声明为局部变量
			// Only a 200 response returns the entity stream, and the caller must close it. Any
			// other status or an exception returns null.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{ 
				entity = response.getEntity(); 
				inputStream	= entity.getContent();
			}else{
				Log.i("getFileInputStream response code:"+response.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			Log.e("ad3 getFileInputStream Error:"+e.toString());
		}
		return inputStream;
	}
}
