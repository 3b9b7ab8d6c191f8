/*
 * Base class for these Robolectric tests. Before each test it starts a PpyServer, publishes its
 * url in the "ppy.server" system property and empties Constant.ofList; after each test it stops
 * the server and clears the property. Tests start activities through Robolectric, follow each
 * screen's last started intent with next, and after every click call settle, which waits for
 * worker threads and then runs their posted messages on the main looper. loggedIn and guided seed
 * the app's preferences.
 */
package com.dorraria.paipaiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorraria.paipaiyi.constants.Constant;
import com.dorraria.paipaiyi.stub.PpyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app as its users do: from the launcher activity, against the server stand-in on this
 * machine, following each screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected PpyServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Started with 0 and then addressed through url(), so no test depends on a fixed port.
		server = new PpyServer(1, null).start(0);
		System.setProperty("ppy.server", server.url());
		// Constant.ofList is static and would otherwise carry one test's orders into the next.
		Constant.ofList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("ppy.server");
	}

	/** Starts the launcher activity as Android does. */
	protected Activity launch() throws Exception {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	protected Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so its views exist once this
		// returns.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Starts the screen that the given one opened last. */
	protected Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call on the same activity
		// returns the following start, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	protected void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	/** Waits for the app's worker threads, then runs what they posted to the main thread. */
	protected void settle() throws Exception {
		// The wait is capped at 20 seconds. When time runs out the method returns quietly, and the
		// assertion that follows decides.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// A posted message can start another worker, as a reload does, so each pass re-checks
			// both the threads and the looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (!working() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	/** Whether one of the app's worker threads still runs. */
	protected static boolean working() {
		boolean busy = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Unnamed new Thread(...) objects get default names like "Thread-3", which is how the
			// app creates its workers. Any other live thread with such a name also counts as busy.
			busy |= t.isAlive() && t.getName().matches("Thread-\\d+");
		}
		return busy;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers a user on the stand-in and logs the app in as that user; returns the id. */
	protected String loggedIn(String email) {
		String id = server.handle("mob/Reg", params("email", email, "psd", "secret1"), null, null);
		context.getSharedPreferences("ppysp_info", Context.MODE_PRIVATE).edit()
				.putString("email", email).putString("psd", "secret1").putString("id", id).commit();
		return id;
	}

	/** Lets the launcher open the index directly, as after the guide. */
	protected void guided() {
		context.getSharedPreferences("ppysp_info", Context.MODE_PRIVATE).edit()
				.putBoolean("isguide", true).commit();
	}

	protected static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		// Takes arguments as key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2}. An odd
		// count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
