/*
 * Fetches HTTP resources through the Apache HttpClient. getIOStream retries a GET via getResponse
 * until it gets status 200, then hands back the body stream. readInputStream drains a stream into
 * a byte array.
 */
package com.prirofen.tuzimsg.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StreamUtil {
    /**
     * 获取Http请求返回的Response
     * @param urlpath
     * @return
     * @throws Exception
     */
    public static HttpResponse getResponse(String urlpath) throws Exception{
		//新建HttpGet对象  
        HttpGet httpRequest = new HttpGet(urlpath);  
        //获取HttpClient对象  
        HttpClient httpclient = new DefaultHttpClient();  
        //获取HttpResponse实例  
        HttpResponse httpResponse = httpclient.execute(httpRequest); 
        return httpResponse;
    } 
    
    /**
     * 获取文件流(retry 3 times)
     * @param urlpath
     * @return
     * @throws Exception
     */
    public static InputStream getIOStream(String urlpath) throws Exception{
    	HttpResponse response = null;
    	InputStream is = null;
    	// Makes up to three attempts. On a non-200 status the entity is consumed to release the
    	// connection before the next try.
    	for(int retry=0;retry<3;retry++){
    		response = StreamUtil.getResponse(urlpath);
			if(response == null){
			}else{
			     //判断是否请求成功  
			    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
			    	break;
			    }
			    EntityUtils.consume(response.getEntity());
			}
    	}
    	// The last response decides the outcome: a non-200 status after three tries raises an
    	// exception carrying that code.
    	if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
    		throw new Exception("StreamUtil getIOStream httpCode:" + response.getStatusLine().getStatusCode());
    	}
    	// The caller owns the returned content stream and must close it.
    	HttpEntity entity = response.getEntity(); 
        is = entity.getContent(); 
        return is;
    }
    
    /**
     *  输入流转换为byte数组
     *  @param in
     *  @return
     */
    public static byte[] readInputStream(InputStream in){
    	// Returns null for null input or on a read error. Once reading starts, the input stream is
    	// closed in every case.
    	byte[] data = null;
        if(in==null) {
            return null;
        }
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;
        try {
			while((len=in.read(buf))> 0){
			    out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
	        try {
				if(in!=null){
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        try {
	        	data = out.toByteArray();
				if(out!=null){
					out.close();
				}
			} catch (Exception e) {
			}
		}
        
        return data;
    }
}
