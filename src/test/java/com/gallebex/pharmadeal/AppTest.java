/*
 * Base for the app's Robolectric tests. Each test starts with restored Globals, a started
 * PharmaDealServer whose address is stored in preferences, and ends with the server stopped.
 * launch builds the main activity, and every interaction helper ends in settle, so assertions see
 * the screen after the looper, IntentServices and AsyncTasks have done their work.
 */
package com.gallebex.pharmadeal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallebex.pharmadeal.datacache.DownloadCacheIntentService;
import com.gallebex.pharmadeal.datacache.SharedPreferenceDataSource;
import com.gallebex.pharmadeal.utils.Globals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pharmadealserver.PharmaDealServer;

/**
 * Runs the app as a device would: a fresh server stand-in on 127.0.0.1 that the "BASE URL"
 * setting points at, fresh app state, and the background work (AsyncTasks, started services)
 * carried through before a test looks at the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Snapshot of every non-final Globals field, taken on the first reset and shared by every test
	 * in the JVM.
	 */
	private static Map<Field, Object> initialGlobals;

	protected Application app;
	protected PharmaDealServer server;
	protected Pharmadeal main;

	@Before
	public void startServer() throws Exception {
		resetGlobals();
		app = RuntimeEnvironment.getApplication();
		server = new PharmaDealServer(0);
		server.start();
		// Written before any activity is launched, so the app starts with this run's server
		// address.
		setting("BASE URL", server.getBaseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// Globals is static, and Robolectric keeps one class loader for all tests.
	protected static void resetGlobals() throws Exception {
		if (initialGlobals == null) {
			initialGlobals = new HashMap<Field, Object>();
			for (Field f : Globals.class.getDeclaredFields()) {
				// Final fields such as APP_VERSION are skipped because reflection can't set them;
				// f.get needs no setAccessible since every Globals field is public.
				if (!Modifier.isFinal(f.getModifiers())) {
					initialGlobals.put(f, f.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> e : initialGlobals.entrySet()) {
			Object value = e.getValue();
			// Lists are restored as new copies, so a test that adds to addedDrugs never changes
			// the snapshot; any other value is restored as the same reference.
			e.getKey().set(null, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
	}

	protected void setting(String key, String value) {
		new SharedPreferenceDataSource(app).set(key, value);
	}

	protected String setting(String key) {
		return new SharedPreferenceDataSource(app).getValue(key);
	}

	protected Pharmadeal launch() throws Exception {
		main = Robolectric.buildActivity(Pharmadeal.class).setup().get();
		settle();
		return main;
	}

	/** Lets the main looper, the AsyncTasks' threads and the started services finish their work. */
	protected void settle() throws Exception {
		long start = System.currentTimeMillis();
		// The loop ends only after five quiet rounds in a row. Each round drains the main looper;
		// a pending started service is run synchronously through handleIntent and resets the
		// count, as it may post more work. With nothing pending settle still takes five 40 ms
		// sleeps, about 200 ms, and after 10 s a busy AsyncTask pool no longer blocks counting.
		for (int quiet = 0; quiet < 5;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Robolectric.buildIntentService(DownloadCacheIntentService.class, service).create().handleIntent();
				quiet = 0;
			} else if (shadowOf(Looper.getMainLooper()).isIdle()) {
				// an AsyncTask still running (a slow request) isn't quiet, for up to 10 s
				quiet = asyncTasksIdle() || System.currentTimeMillis() - start > 10000 ? quiet + 1 : 0;
				Thread.sleep(40);
			}
		}
	}

	private static boolean asyncTasksIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Idle means no pool thread is running a task and nothing is queued; the cast holds
		// because AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks, settles and checks again at most 200 times; the final assert makes a condition
		// that never came true fail the test instead of passing silently.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			settle();
		}
		assertTrue("condition not reached", condition.call());
	}

	protected DrugsAndPrescription home() {
		// getActivity returns the embedded activity started under that id, or null when none was
		// started.
		return (DrugsAndPrescription) main.getLocalActivityManager().getActivity("Drug Search");
	}

	protected User user() {
		return (User) main.getLocalActivityManager().getActivity("User");
	}

	protected Support support() {
		return (Support) main.getLocalActivityManager().getActivity("Support");
	}

	protected void click(View v) throws Exception {
		// performClick returns true only when the view has a click listener, so a view without one
		// fails here instead of doing nothing.
		assertTrue("not clickable: " + v, v.performClick());
		settle();
	}

	/** Every text a view tree shows, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that isn't VISIBLE is skipped with its whole subtree and an empty TextView adds
		// nothing, so the result holds only text a user sees, each followed by "\n" in depth-first
		// order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	protected static View root(Activity a) {
		return a.getWindow().getDecorView();
	}
}
