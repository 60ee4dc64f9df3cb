// The host's part under Robolectric, which Android itself does for an app on a device: the example and the tests use it.
package com.prirofen.tuzimsg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewRootImpl;

import com.prirofen.tuzimsg.ad2.Util_Constant;
import com.prirofen.tuzimsg.stubs.AdServer;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	public final AdServer server;
	private final Set<String> created = new HashSet<String>();

	/**
	 * Starts the stand-in on the inventory, points the library at it and makes the app's folder,
	 * relative to the working directory as on the device.
	 */
	public Host(File inventory) throws Exception {
		server = new AdServer(inventory, new File("example/media"));
		// This is static and read at each request by ad, ad2 and ad3 alike, so it must be set
		// before the first view is made.
		Util_Constant.NET_URL = server.url();
		// The library writes under this relative path, for example into the banner's tuzi_adcache
		// folder.
		new File("data/data/" + app.getPackageName()).mkdirs();
	}

	/** Creates each service the app started, once, as Android does; startService only records. */
	public void createStartedServices() throws Exception {
		Intent intent;
		// This drains every start recorded so far; a service started later is picked up on a later
		// call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName c = intent.getComponent();
			// Only the first start of a class creates it, and later starts create nothing, as on a
			// device. Only onCreate runs here.
			if (created.add(c.getClassName())) {
				Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), intent).create();
			}
		}
	}

	/** The window manager's part: Robolectric never tells an activity's window it is shown or hidden. */
	public void setWindowVisible(Activity activity, boolean visible) {
		((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(visible);
	}

	/** The broadcast Android sends when a receiver registers for connectivity changes. */
	public void connectivityChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Lets real time and the main looper's clock run together, as on a device. */
	public void runFor(long millis) throws Exception {
		waitFor(() -> false, millis);
	}

	/** Runs as runFor until the condition holds; false when it never did. */
	public boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Views may start services at any time, so each turn creates them.
			createStartedServices();
			// Each turn moves the looper's clock 20 ms and then sleeps 20 ms, so posted delays and
			// network threads progress at about the same pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		// The condition was never true before real time ran out.
		return false;
	}

	public void stop() {
		server.stop();
	}
}
