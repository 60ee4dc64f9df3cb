/*
 * Checks that once OnError is attached, an uncaught exception is sent as an ad3.error record with
 * its stack trace, package name and version, and the process then exits with status 0, also when
 * the server is down.
 */
package com.prirofen.tuzimsg.ad3;

import static org.junit.Assert.*;

import com.prirofen.tuzimsg.stubs.AdServer.Record;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;

public class OnErrorTest extends Ad3Base {

	@Test
	public void uncaughtExceptionIsReportedAndEndsTheProcessWithZero() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicInteger exit = new AtomicInteger(-1);
		// System.exit records its status and parks that thread, so the test JVM lives on.
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission lets the finally block remove this manager again.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exit.set(status);
				// Looped because park may return spuriously.
				while (true) {
					LockSupport.park();
				}
			}
		});
		try {
			new OnError().onErrorListener(activity);
			crash();
			assertTrue(host.waitFor(() -> exit.get() == 0, 20000));
			Record r = host.server.records("ad3.error").get(0);
			assertTrue(r.get("data").startsWith("java.lang.IllegalStateException: boom\n\tat " + getClass().getName()));
			assertEquals(host.app.getPackageName(), r.get("packname"));
			assertEquals("2", r.get("version"));
			// Reset so the second wait sees only the second crash's exit.
			exit.set(-1);
			host.server.stop();
			crash();
			assertTrue(host.waitFor(() -> exit.get() == 0, 20000));
		} finally {
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static void crash() {
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		// Daemon, so the thread parked in checkExit never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
