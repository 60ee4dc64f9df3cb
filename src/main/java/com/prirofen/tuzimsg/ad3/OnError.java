/*
 * Installs a default handler for uncaught exceptions on any thread. The handler renders the stack
 * trace to a string and posts it through HttpsUtils, together with the package name and an error
 * method tag, then the process exits.
 */
package com.prirofen.tuzimsg.ad3;

import android.content.Context;

import com.prirofen.tuzimsg.util.HttpsUtils;
import com.prirofen.tuzimsg.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OnError {

	public void onErrorListener(final Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter sw = new StringWriter();
				PrintWriter p = new PrintWriter(sw);
				ex.printStackTrace(p);
				final String stacktrace = sw.toString();
				p.close();
				// The upload runs on a new thread, and System.exit follows whether or not the post
				// succeeded.
				new Thread() {
					public void run() {
						try {
							String[] strArr = { "data=" + stacktrace, "packname=" + context.getPackageName(),
									"method=" + Util_Constant.NET_API_ERROR, Util_Constant.NET_VERSION,

							};
							Log.i("onErrorListener json..." + stacktrace);
							String json = new HttpsUtils().getJsonData(Util_Constant.NET_TOKEN, Util_Constant.NET_URL,
									strArr, Util_Constant.NET_REQUEST_POST);
							Log.i("onErrorListener json :" + json);
								

						} catch (Exception e) {
							e.printStackTrace();
						}
						System.exit(0);
					}
				}.start();
			}

		});
	}
}
