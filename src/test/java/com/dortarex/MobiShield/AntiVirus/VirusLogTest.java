/*
 * Exercises the virus-log panel inside the main screen and the separate ActivityVirusLog screen.
 * Each test first runs a full scan that records an infected file, game.apk on external storage,
 * and an infected package. It then deletes the file directly, requests package uninstalls through
 * ACTION_DELETE intents, and checks the rows, dialogs and operate-log entries that follow.
 * Removals are confirmed by sending ACTION_PACKAGE_REMOVED, and the tests check that the logged
 * name is the removed package's, whichever row was touched last. The fields infectedFile and
 * infectedPackage hold the paths written by the shared setup helper.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VirusLogTest {
	/**
	 * Set by mainScreenAfterAScan; null until it runs.
	 */
	private File infectedFile;
	private File infectedPackage;

	/** A full scan finds an infected package and an infected file; the panel is then closed. */
	private SafeManagerActivity mainScreenAfterAScan() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An APK at the storage root holding the test string, found by the full scan.
		infectedFile = TestSupport.writeFile(new File(Environment.getExternalStorageDirectory(), "game.apk"), TestSupport.EICAR);
		infectedPackage = TestSupport.installPackage("com.example.infected", TestSupport.EICAR);
		SafeManagerActivity activity = TestSupport.startMainScreen();
		activity.findViewById(R.id.safe_all).performClick();
		TestSupport.shownMessageText();
		// button2 closes the result dialog without opening the virus log, which OK would do.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		// The stop button closes the scan panel and returns to the main functions.
		activity.getFragmentManager().findFragmentByTag("safe_all").getView().findViewById(R.id.btnStopScan).performClick();
		return activity;
	}

	/** The row of the given file once the list has loaded. */
	private static ViewGroup row(android.app.Activity activity, String fileName) throws InterruptedException {
		// The list must exist, be visible and have child views before rows can be searched; only
		// the child views created so far are searched, not every adapter item.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.listVirusLog) != null
				&& activity.findViewById(R.id.listVirusLog).getVisibility() == View.VISIBLE
				&& ((ListView) activity.findViewById(R.id.listVirusLog)).getChildCount() > 0);
		ListView list = activity.findViewById(R.id.listVirusLog);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Matches on the name in child 1; packages show their label, which is the package
			// name.
			if (((TextView) row.getChildAt(1)).getText().toString().equals(fileName)) {
				return row;
			}
		}
		// Fails the test when no row carries this name.
		throw new AssertionError("no row " + fileName);
	}

	// Row children: 0 type icon, 1 file name, 2 details button, 3 delete button.
	private static Button details(ViewGroup row) { return (Button) row.getChildAt(2); }
	private static Button delete(ViewGroup row) { return (Button) row.getChildAt(3); }

	@Test
	public void panelDeletesAFileAndAPackageAndShowsDetails() throws Exception {
		SafeManagerActivity activity = mainScreenAfterAScan();
		activity.findViewById(R.id.safe_find).performClick();
		ViewGroup fileRow = row(activity, "game.apk");
		// An infected file gets the virus icon.
		assertEquals(R.drawable.virus, shadowOf(((ImageView) fileRow.getChildAt(0)).getDrawable()).getCreatedFromResId());

		details(fileRow).performClick();
		AlertDialog detailDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(infectedFile.getAbsolutePath(), ((TextView) detailDialog.findViewById(R.id.filepath)).getText().toString());
		assertEquals("EICAR-Test-File", ((TextView) detailDialog.findViewById(R.id.virtusname)).getText().toString());
		// The detail dialog's positive button deletes the file.
		detailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> !infectedFile.exists());
		assertEquals(String.format(activity.getString(R.string.delete_success), "game.apk"),
				TestSupport.dialogText(ShadowDialog.getLatestDialog()));
		assertEquals("5 1 0 0 game.apk", TestSupport.operateLog(activity).get(0));
		// After deletion the row's delete button is disabled and reads HAVE_DELETE.
		TestSupport.waitUntil(() -> !delete(fileRow).isEnabled());
		assertEquals(activity.getString(R.string.HAVE_DELETE), delete(fileRow).getText());

		delete(row(activity, "com.example.infected")).performClick();
		// For a package the delete button starts the system uninstall intent; the test then sends
		// the removal broadcast itself.
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.infected", uninstall.getDataString());
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.infected")));
		TestSupport.waitUntil(() -> TestSupport.operateLog(activity).get(0).equals("5 1 0 0 com.example.infected"));

		// backbutton leaves the log panel for the main functions.
		activity.findViewById(R.id.backbutton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Function).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.show).getVisibility());
	}

	@Test
	public void panelOpenedByTheViewLogBroadcastRemovesAllAfterConfirm() throws Exception {
		SafeManagerActivity activity = mainScreenAfterAScan();
		MobiShieldDB db = new MobiShieldDB(activity).open();
		// The last argument 1 makes this a danger row, shown with the danger icon and opening app
		// details instead of a dialog.
		db.createlist("Risky", "/data/app/com.example.risky-1/base.apk", 1, "installpkg", 0, "danger", "com.example.risky", 1);
		db.close();
		// The simple-alert action with data "vieuslog" makes the main screen open the log panel.
		activity.sendBroadcast(new Intent(ActivitySimpleAlert.action).putExtra("data", "vieuslog"));
		// A reload reads the log off the UI thread and leaves the adapter's rows to the UI thread.
		Object first = ((ListView) row(activity, "Risky").getParent()).getAdapter().getItem(0);
		// A second resume starts a reload whose result stays queued, so the adapter's first item
		// must still be the same object.
		TestSupport.resumeAndAwaitLoad(activity.getFragmentManager().findFragmentByTag("safe_find"));
		assertSame(first, ((ListView) activity.findViewById(R.id.listVirusLog)).getAdapter().getItem(0));
		ViewGroup riskyRow = row(activity, "Risky");
		assertEquals(R.drawable.danger, shadowOf(((ImageView) riskyRow.getChildAt(0)).getDrawable()).getCreatedFromResId());
		details(riskyRow).performClick();
		Intent detailsIntent = TestSupport.nextStartedActivity(ActivityDangerAppDetails.class);
		assertEquals("com.example.risky", detailsIntent.getStringExtra("PkgName"));

		// Remove-all deletes the file at once and starts one uninstall per package; the set
		// ignores their order.
		activity.findViewById(R.id.btnClearVirus).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.ASK_REMOVE_ALL), TestSupport.dialogText(confirm));
		confirm.findViewById(android.R.id.button1).performClick();
		assertFalse(infectedFile.exists());
		Set<String> uninstalls = new HashSet<String>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			uninstalls.add(intent.getAction() + " " + intent.getDataString());
		}
		assertEquals(Set.of(Intent.ACTION_DELETE + " package:com.example.infected", Intent.ACTION_DELETE + " package:com.example.risky"), uninstalls);
		// Remove-all logs type 8 with status 1.
		assertEquals("8 1 0 0", TestSupport.operateLog(activity).get(0));
		// Each removal is logged with the removed package's own names, not the last item's.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.infected")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5 1 0 0 com.example.infected", TestSupport.operateLog(activity).get(0));
	}

	@Test
	public void virusLogScreenMarksAndLogsTheRemovedPackageNotTheSelectedRow() throws Exception {
		mainScreenAfterAScan();
		// The screen lists the same rows as the panel did.
		ActivityVirusLog screen = Robolectric.buildActivity(ActivityVirusLog.class).setup().get();
		ViewGroup packageRow = row(screen, "com.example.infected");
		// Deleting the file makes its row the selected one; the removal broadcast that follows
		// must still mark and log the package.
		delete(row(screen, "game.apk")).performClick();
		screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.infected")));
		// The package row's delete button is disabled once its removal is recorded.
		TestSupport.waitUntil(() -> !delete(packageRow).isEnabled());
		assertEquals("5 1 0 0 com.example.infected", TestSupport.operateLog(screen).get(0));
	}

	@Test
	public void virusLogScreenDeletesShowsDetailsAndRemovesAllAfterConfirm() throws Exception {
		mainScreenAfterAScan();
		ActivityVirusLog screen = Robolectric.buildActivity(ActivityVirusLog.class).setup().get();
		delete(row(screen, "game.apk")).performClick();
		assertFalse(infectedFile.exists());
		assertEquals(String.format(screen.getString(R.string.delete_success), "game.apk"),
				TestSupport.dialogText(ShadowDialog.getLatestDialog()));
		assertEquals("5 1 0 0 game.apk", TestSupport.operateLog(screen).get(0));

		details(row(screen, "com.example.infected")).performClick();
		assertEquals(infectedPackage.getAbsolutePath(),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.filepath)).getText().toString());

		screen.findViewById(R.id.btnClearVirus).performClick();
		// On this screen the confirm is an AlertDialog whose message is read through its shadow.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.ASK_REMOVE_ALL), shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> TestSupport.operateLog(screen).get(0).equals("8 1 0 0"));
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The next started activity is the infected package's uninstall; the file was deleted
		// earlier.
		assertEquals("package:com.example.infected", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
