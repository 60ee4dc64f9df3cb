/*
 * Performs HTTPS requests carrying an OAuth token and returns the response body as a string.
 * Creating an instance replaces HttpsURLConnection's process-wide default socket factory and
 * hostname verifier, so every later HTTPS connection is affected. The installed trust manager and
 * verifier delegate to the platform defaults. The public getJsonData builds the query or form
 * body, and the private overload sends it and collects the status and body.
 */
package com.prirofen.tuzimsg.util;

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

public class HttpsUtils {
    /**
     * Each check builds a fresh platform trust manager and forwards to it, so the outcome follows
     * the system's certificate validation.
     */
    private X509TrustManager xtm = new X509TrustManager() {  
        @Override  
        public X509Certificate[] getAcceptedIssuers() {  
            return null;
        }

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformTrustManager().checkServerTrusted(chain, authType);
		}  
    };  

    // hostname verifier in effect before this class replaces the default
    private HostnameVerifier platformHnv = HttpsURLConnection.getDefaultHostnameVerifier();
  
    /**
     * platformHnv is read during field initialisation, before the constructor installs this
     * verifier as the default. This verifier therefore delegates to the previous default instead
     * of calling itself.
     */
    private HostnameVerifier hnv = new HostnameVerifier() {  
        @Override  
        public boolean verify(String hostname, SSLSession session) {  
            return platformHnv.verify(hostname, session);  
        }  
    };  
  
    public HttpsUtils() {  
        SSLContext sslContext = null;  
        try {  
            sslContext = SSLContext.getInstance("TLS");  
            X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };  
            sslContext.init(null, xtmArray, new SecureRandom());  
        } catch (GeneralSecurityException gse) {  
        }  
        // If TLS context setup failed, the default socket factory is left as it was, but the
        // hostname verifier below is still installed.
        if (sslContext != null) {  
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext  
                    .getSocketFactory());  
        }  
        HttpsURLConnection.setDefaultHostnameVerifier(hnv);  
    }

    // trust manager backed by the system's trusted certificates
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // A null KeyStore makes the factory use the system's default trusted certificates, and
            // the first X509 manager returned is used. Setup errors are rethrown as
            // CertificateException.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }
    
	/**
	 * Entries in strArr are joined as-is with "&", so they must already be encoded name=value
	 * pairs. For example, token T with {"a=1","b=2"} gives ?oauth_token=T&a=1&b=2 on a GET, or the
	 * same text without "?" as a POST body. The body is returned only for HTTP 200; otherwise the
	 * code is logged and null is returned.
	 */
	public String getJsonData(String Token, String strURL, String[] strArr,
			String cmd) throws Exception {
		String Args = null;
		if (cmd.equals("GET")) {
			strURL += "?oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++) {
					strURL += "&" + strArr[i];
				}
			}
		} else if (cmd.equals("POST")) {
			Args = "oauth_token=" + Token;
			if (strArr != null) {
				for (int i = 0; i < strArr.length; i++) {
					Args += "&" + strArr[i];
				}
			}
		}
		String[] strArry = getJsonData(strURL, Args, cmd);
		if (Integer.parseInt(strArry[0]) == HttpURLConnection.HTTP_OK) {
			return strArry[1];
		} else {
			Log.e("HttpsUtils getJsonData httpCode:" + strArry[0]);
			return null;
		}
	}

	/**
	 * Returns a two-element array holding the status code as a string and the body text.
	 */
	private String[] getJsonData(String urlPath, String Args, String cmd)
			throws Exception {
		StringBuffer json = new StringBuffer();
		URL url = null;
		HttpsURLConnection urlCon = null;
		BufferedReader in = null;

		// POST allows 10 seconds to connect and GET allows 5; both allow 20 seconds to read. The
		// POST body is written and closed before the response code is read.
		if (cmd.equals("POST")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(10000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestMethod("POST");
			urlCon.setUseCaches(false);
			DataOutputStream osw = new DataOutputStream(
					urlCon.getOutputStream());
			osw.write(Args.getBytes("UTF-8"));
			osw.flush();
			osw.close();
		} else if (cmd.equals("GET")) {
			url = new URL(urlPath);
			urlCon = (HttpsURLConnection) url.openConnection();
			urlCon.setReadTimeout(20000);
			urlCon.setConnectTimeout(5000);
			urlCon.setDoOutput(false);
			urlCon.setDoInput(true);
		}
		int ReCode = urlCon.getResponseCode();
		// On a non-200 status the body is read from the error stream, since getInputStream throws
		// for error responses.
		if (ReCode != HttpURLConnection.HTTP_OK) {
			in = new BufferedReader(new InputStreamReader(
					urlCon.getErrorStream(), "UTF-8"));
		} else {
			in = new BufferedReader(new InputStreamReader(
					urlCon.getInputStream(), "UTF-8"));
		}
		String line;
		try {
			// Lines are appended without separators, so line breaks in the body are dropped.
			while ((line = in.readLine()) != null) {
				json.append(line);
			}
		} finally {
			if(urlCon!=null){
				urlCon.disconnect();
				urlCon = null;
			}
			in.close();
		}
		String[] strArry = new String[] { String.valueOf(ReCode),
				json.toString() };
		return strArry;
	}

}
