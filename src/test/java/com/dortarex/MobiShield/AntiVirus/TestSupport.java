/*
 * Shared helpers for the app's Robolectric tests. They set up the device state the app reads:
 * installed packages whose APK files hold given text, files on storage and the app's own
 * signature. They drive the app through its screens and wait for its background threads by idling
 * the main looper in a polling loop. Results are read back as a user or the app would see them:
 * dialog texts, started activities and services, and virus-log and operate-log rows flattened into
 * short strings for compact assertions. The helpers that drain Robolectric's started-activity or
 * started-service queues consume what they read, so call order matters.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers that run the app as its user would: start screens, wait for background work. */
final class TestSupport {
	private TestSupport() {}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds, failing the test with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs every task posted to the main looper, so results that background threads
			// posted reach the UI before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep lets background threads progress between checks.
			Thread.sleep(20);
		}
	}

	/**
	 * Resumes a log panel as its host does, then waits without running the main looper until the
	 * panel's loader thread has posted what it read.
	 */
	static void resumeAndAwaitLoad(Fragment panel) throws Exception {
		// Reads the panel's private field "handler" by reflection; if the panel's class does not
		// declare it, getDeclaredField throws NoSuchFieldException.
		Field field = panel.getClass().getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(panel);
		panel.onResume();
		long end = System.currentTimeMillis() + 30000;
		// The main looper is not idled here, so the loader's message with what 0 stays queued and
		// the caller can inspect the panel before the UI thread applies it.
		while (!handler.hasMessages(0)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the main screen from the launcher and waits until its init dialog is gone. The app's
	 * own package gets a signature first, as every installed package has on a device.
	 */
	static SafeManagerActivity startMainScreen() throws InterruptedException {
		// getInternalMutablePackageInfo edits in place the package info that the shadow manager
		// hands out.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = SIGNATURES;
		SafeManagerActivity activity = Robolectric.buildActivity(SafeManagerActivity.class).setup().get();
		// The latest dialog right after setup is taken as the init dialog; once it hides, init is
		// done.
		Dialog initDialog = ShadowDialog.getLatestDialog();
		waitUntil(() -> !initDialog.isShowing());
		return activity;
	}

	/**
	 * The well-known EICAR antivirus test string, reported by the engine as EICAR-Test-File.
	 */
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	/**
	 * One fixed signature shared by the app's own package and every package installed here.
	 */
	static final Signature[] SIGNATURES = { new Signature(new byte[] { 1, 2, 3 }) };

	/**
	 * Content the engine reports as Android.Adware.HiddenAd.a.
	 */
	static final String HIDDEN_AD = "HIDDENAD-LOADER-V1";

	static File writeFile(File file, String content) throws IOException {
		// Creates missing parent directories so nested paths such as Download/game.apk can be
		// written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The file is overwritten with the UTF-8 bytes, not appended to.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Installs a user app whose package file holds the given text. */
	static File installPackage(String packageName, String content) throws IOException {
		// The APK lands under the cache dir, e.g. app/com.example.clean-1/base.apk for
		// com.example.clean.
		File apk = writeFile(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"app/" + packageName + "-1/base.apk"), content);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = SIGNATURES;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Both source dirs point at the written file, and the label is the package name, so log
		// rows show the package name as the file name.
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return apk;
	}

	/** Waits until the app's message dialog shows (a scan's result, say) and returns its text. */
	static String shownMessageText() throws InterruptedException {
		// Requiring a SweetAlertDialog skips other dialogs, such as the init dialog, that may be
		// the latest.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return dialogText(ShadowDialog.getLatestDialog());
	}

	static String dialogText(Dialog dialog) {
		// The view with id android.R.id.message must be a TextView.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Virus-log rows as "filetype package path virusname isdelete". */
	static List<String> virusLog(Context context) {
		MobiShieldDB db = new MobiShieldDB(context).open();
		Cursor c = db.getAllVirtuslist();
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// Columns 4, 7, 2, 6 and 5 give filetype, package, path, virus name and isdelete, e.g.
			// "installpkg com.example.infected …/base.apk EICAR-Test-File 0"; a null package
			// prints as "null".
			rows.add(c.getString(4) + " " + c.getString(7) + " " + c.getString(2) + " " + c.getString(6) + " " + c.getInt(5));
		}
		c.close();
		db.close();
		return rows;
	}

	/** Operate-log rows, newest first, as "type status viruscount intsave1 filename". */
	static List<String> operateLog(Context context) {
		MobiShieldDB db = new MobiShieldDB(context).open();
		Cursor c = db.GetAllOperateLog();
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// Columns 2, 7, 3, 8 and 6; trim drops the trailing space when there is no file name,
			// so disabling the monitor reads "3 0 0 0".
			rows.add((c.getInt(2) + " " + c.getInt(7) + " " + c.getInt(3) + " " + c.getInt(8) + " " + c.getString(6)).trim());
		}
		c.close();
		db.close();
		return rows;
	}

	/** Waits until an activity of the given class is started and returns its intent. */
	static Intent nextStartedActivity(Class<?> activityClass) throws InterruptedException {
		// A one-element array lets the lambda hand the match back.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent intent;
			// Non-matching started activities are consumed and lost; the search stops at the first
			// match and leaves later ones queued.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Class names of the services started since the last call. */
	static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// Each call empties the queue, so a call whose result is ignored clears the earlier
		// starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}
}
