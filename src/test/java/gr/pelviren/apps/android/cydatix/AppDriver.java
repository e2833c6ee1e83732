package gr.pelviren.apps.android.cydatix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import gr.pelviren.apps.android.cydatix.utilities.GlobalConstants;
import gr.pelviren.apps.android.cydatix.utilities.NetLoc;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ContentServer;

/** Drives the app as Android would: timers and background work run, started screens are created. */
public final class AppDriver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What a device's owner does once: storage mounted, storage and location allowed. */
	public static void allowAll() {
		// Screen frames every 250 ms of app time: animations still end, at a pace tests can afford.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
		ShadowChoreographer.setPaused(true);
		// The app's preferences are static: bind them to this test's application.
		GlobalConstants.initSharedPreferences(app());
		// So is the last location fix: each test sets its own.
		NetLoc.cachedLocation = null;
		NetLoc.useCachedlocation = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Lets ms of main-looper time pass while background threads run. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The next screen any part of the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the app for up to ms until it starts a screen of the given class; creates and shows it. */
	public static <T extends Activity> T waitFor(Class<T> screen, long ms) {
		for (long t = 0; t <= ms; t += 100) {
			Intent next;
			while ((next = nextStarted()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
					return start(screen, next);
			}
			idle(100);
		}
		throw new AssertionError(screen.getSimpleName() + " was not started within " + ms + " ms");
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(100);
		return activity;
	}

	/** The dialog on screen now, or null. */
	public static AlertDialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits up to ms for a dialog to show. */
	public static AlertDialog waitForDialog(long ms) {
		for (long t = 0; t <= ms; t += 100) {
			AlertDialog d = shownDialog();
			if (d != null)
				return d;
			idle(100);
		}
		throw new AssertionError("no dialog within " + ms + " ms");
	}

	/** Runs an update screen until its Continue button shows (30 s at most), with no dialog over it meanwhile. */
	public static View runUpdateToContinue(UpdateActivity update) {
		View cont = update.findViewById(R.id.update_continue);
		for (int t = 0; t < 300 && cont.getVisibility() != View.VISIBLE; t++) {
			org.junit.Assert.assertNull(shownDialog());
			idle(100);
		}
		return cont;
	}

	/** Taps a button of the dialog on screen (DialogInterface.BUTTON_*). */
	public static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The click's handler may run only with the next screen frame (250 ms, see allowAll).
		idle(300);
	}

	/** Starts the app from the launcher as a user does and runs it to the home screen; a data update offer is declined. */
	public static MainActivity launchToHome() {
		allowAll();
		start(Splash.class, launcherIntent());
		for (long t = 0; t <= 30000; t += 100) {
			Intent next;
			while ((next = nextStarted()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()))
					return start(MainActivity.class, next);
			AlertDialog d = shownDialog();
			if (d != null && d.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
				tap(d, DialogInterface.BUTTON_NEGATIVE);
			idle(100);
		}
		throw new AssertionError("home was not reached");
	}

	/** Starts the stand-in content server; other test runs on this machine may hold its port for a while. */
	public static void startServer() throws Exception {
		for (int t = 0;; t++) {
			try {
				ContentServer.start(ContentServer.PORT);
				return;
			} catch (java.net.BindException e) {
				if (t > 300)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	/** The launcher intent from the manifest, as the home screen sends it. */
	public static Intent launcherIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}
}
