/*
 * Sends HTTPS GET or POST requests that carry an oauth_token parameter and returns the response
 * text. Creating an instance replaces the process-wide default SSL socket factory and hostname
 * verifier for every HttpsURLConnection. The replacements pass each check to the platform
 * defaults. The public getJsonData builds the query string or form body, the private overload
 * sends it and returns the status code with the body, and the public method returns the body only
 * for HTTP 200.
 */
package com.prirofen.tuzimsg.ad3;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetUtils {

	// Checks are delegated to the platform's default trust store
	private X509TrustManager xtm = new X509TrustManager() {
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// If the platform trust manager can't be obtained, no issuers are advertised.
			try {
				return systemTrustManager().getAcceptedIssuers();
			} catch (GeneralSecurityException e) {
				return new X509Certificate[0];
			}
		}
		
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				// Certificate errors pass through unchanged, while other lookup failures are
				// wrapped so that only CertificateException is thrown.
				systemTrustManager().checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				throw e;
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
		}
		
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				systemTrustManager().checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				throw e;
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
		}
	};

	/**
	 * Field initialisers run before the constructor body, so this holds the verifier that was the
	 * default before the constructor installs hnv. Reading the default afterwards would make hnv
	 * call itself.
	 */
	private final HostnameVerifier defaultHnv = HttpsURLConnection.getDefaultHostnameVerifier();

	private HostnameVerifier hnv = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return defaultHnv.verify(hostname, session);
		}
	};

	/**
	 * Initialising the factory with a null KeyStore loads the platform's default CA set, and the
	 * first X509TrustManager found is returned. This runs on every certificate check, so the
	 * factory is rebuilt each time.
	 */
	private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new GeneralSecurityException("No X509TrustManager available");
	}


	public NetUtils() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
			sslContext.init(null, xtmArray, new SecureRandom());
		} catch (GeneralSecurityException e) {
		}

		// If TLS setup failed, the existing socket factory stays in place, but the hostname
		// verifier is replaced either way.
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(hnv);

	}

	/**
	 * Token and each strArr entry are appended as given, without encoding. For example, Token "t"
	 * and {"a=1","b=2"} give "url?oauth_token=t&a=1&b=2" for GET, or the body
	 * "oauth_token=t&a=1&b=2" for POST. Any status other than 200 returns null, even when an error
	 * body was read.
	 */
	public String getJsonData(String Token,String strURL,String[] strArr,String cmd) throws Exception{
		
		String Args=null;
		if(cmd.equals("GET")){
			strURL += "?oauth_token=" + Token;
			if(strArr!=null)
			{
				for(int i=0;i<strArr.length;i++){
					strURL+="&" + strArr[i];
				}
			}
		}else if(cmd.equals("POST")){
			Args = "oauth_token=" + Token;
			if(strArr!=null)
			{
				for(int i=0;i<strArr.length;i++){
					Args+="&" + strArr[i];
				}
			}
		}
		
		
		String[] strArry=getJsonData(strURL,Args,cmd);
		if(Integer.parseInt(strArry[0])==HttpURLConnection.HTTP_OK){
			return strArry[1];
			
		}else
		{
			return null;
		}
		
	}

	private String[] getJsonData(String urlPath,String Args,String cmd) throws Exception{
		
		StringBuffer json = new StringBuffer();
		URL url = null;
		HttpsURLConnection urlCon = null;
		BufferedReader in = null;

		if(cmd.equals("POST")){
			url=new URL(urlPath);
			urlCon = (HttpsURLConnection)url.openConnection();
			
			// A read may wait up to 10 seconds and a connect up to 5 seconds before timing out.
			urlCon.setReadTimeout(10000); 
			urlCon.setConnectTimeout(5000);
			
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("POST"); 
			urlCon.setUseCaches(false);
			DataOutputStream osw = new DataOutputStream(urlCon.getOutputStream());
			osw.write(Args.getBytes("UTF-8"));
			osw.flush();
			osw.close();
		}
		else if(cmd.equals("GET")){
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection)url.openConnection();
			
			urlCon.setReadTimeout(10000);
			urlCon.setConnectTimeout(5000);
			
			urlCon.setDoOutput(false);
			urlCon.setDoInput(true);
		}
				
		// For GET, this call is what actually sends the request.
		int ReCode=urlCon.getResponseCode();
		
		
		if( ReCode!=HttpURLConnection.HTTP_OK ){
			
			// A failed request may have no error stream, in which case the code is returned with
			// an empty body.
			if(urlCon.getErrorStream()==null){
				urlCon.disconnect();
				return new String[]{String.valueOf(ReCode),""};
			}
			in = new BufferedReader(new InputStreamReader(urlCon.getErrorStream(),"UTF-8"));
		}
		else{
			
			in = new BufferedReader(new InputStreamReader(urlCon.getInputStream(),"UTF-8")); 
		}
		String line;
		try{
			// Lines are joined without their line breaks.
			while(( line= in.readLine()) != null ){ 
				json.append(line);
			}
		}finally{
			if (urlCon != null) { 
				urlCon.disconnect(); 
				urlCon = null; 
			}
			in.close(); 
		}
		
		String[] strArry={String.valueOf(ReCode),json.toString()};
		return strArry;
		
	}
}
