package com.quavera.smartbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quavera.smartbusiness.activities.StartEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Test helper: launches the app from StartEnvironment as Android does and follows the activities
 * that each screen starts.
 */
public class AppRunner {

	/**
	 * Builds StartEnvironment through create, start, resume and visible, as Android does for a
	 * launcher start.
	 */
	public static ActivityController<StartEnvironment> launch(Intent intent) {
		return Robolectric.buildActivity(StartEnvironment.class, intent).setup();
	}

	/**
	 * A first launch on a new phone: ORMLite keeps its database helper (and so the previous test's
	 * database) and Robolectric keeps the app folder on external storage for the whole run.
	 */
	public static void freshInstall() {
		closeDatabase();
		delete(new File(android.os.Environment.getExternalStorageDirectory(), "smartbis"));
	}

	public static void closeDatabase() {
		// OpenHelperManager counts each getHelper, and one release undoes one count. Releasing
		// until its static "helper" field is null closes the helper however many times it was
		// taken.
		while (ReflectionHelpers.getStaticField(OpenHelperManager.class, "helper") != null) {
			OpenHelperManager.releaseHelper();
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first because a directory is deleted only once it is empty. A failed delete
		// is ignored.
		file.delete();
	}

	/** Starts the app and returns the first screen it opens (the main menu). */
	public static Activity start() {
		StartEnvironment start = launch(new Intent()).get();
		return follow(start);
	}

	/** Waits for the activity that {@code from} starts, then creates and shows it. */
	public static Activity follow(Activity from) {
		Intent next = waitForStarted(from);
		return launchIntent(next);
	}

	public static Intent waitForStarted(Activity from) {
		// Waits at most 60 s. Each pass runs the queued main-looper tasks, then sleeps 20 ms so
		// background threads can post theirs.
		long end = System.currentTimeMillis() + 60000;
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no activity started by " + from);
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return next;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launchIntent(Intent intent) {
		try {
			// The intent must name a component, and its class must be on the test classpath.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
