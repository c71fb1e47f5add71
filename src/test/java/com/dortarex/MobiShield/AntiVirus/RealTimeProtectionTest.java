/*
 * Drives the real-time monitor end to end. The main screen's switch stops or starts the monitor
 * service and remembers the choice. A created monitor service reacts to package-added and
 * package-removed broadcasts by scanning the package file, prompting, notifying or updating the
 * virus log, and the monitor prompt removes a flagged package or file and logs the outcome. Every
 * check reads the app's database through TestSupport's virusLog and operateLog, so the row formats
 * described there apply here. The startup scan service is covered too: it alerts once for several
 * findings and then stops itself.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.service.ServiceProcessScan;
import com.dortarex.MobiShield.AntiVirus.service.ServiceRealTimeMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectionTest {
	@Test
	public void switchStopsAndStartsTheMonitorAndRemembersIt() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		Application app = RuntimeEnvironment.getApplication();
		activity.findViewById(R.id.safe_realTimebutton).performClick();
		// The monitor runs after startup, so the first click stops it; the operate-log row "3 0 0
		// 0" reads as type 3 with status 0.
		assertEquals(ServiceRealTimeMonitor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.MONITOR_DISABLED), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("3 0 0 0"), TestSupport.operateLog(activity));

		// A fresh main screen shows the off drawable on the switch, which proves the disabled
		// state outlived the first activity.
		SafeManagerActivity next = TestSupport.startMainScreen();
		ImageView monitorSwitch = next.findViewById(R.id.safe_realTimeswitch);
		assertEquals(R.drawable.transition_off, shadowOf(monitorSwitch.getDrawable()).getCreatedFromResId());
		// Drains the services started while the new screen came up, so the next call sees only
		// what the click starts.
		TestSupport.startedServices();
		next.findViewById(R.id.safe_realTimebutton).performClick();
		assertEquals(List.of(ServiceRealTimeMonitor.class.getName()), TestSupport.startedServices());
		assertEquals(activity.getString(R.string.MONITOR_ENABLED), ShadowToast.getTextOfLatestToast());
		// Enabling adds a newer row with status 1, which comes first because the log is read
		// newest first.
		assertEquals("3 1 0 0", TestSupport.operateLog(activity).get(0));
	}

	/**
	 * Sends the broadcast the system sends for a package change, with the package in a "package:"
	 * data URI.
	 */
	private static void sendPackageBroadcast(String action, String packageName) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
	}

	@Test
	public void monitorScansAddedPackagesAndForgetsRemovedOnes() throws Exception {
		TestSupport.startMainScreen();
		Application app = RuntimeEnvironment.getApplication();
		// Creating the service is what lets it receive the package broadcasts sent below.
		Robolectric.buildService(ServiceRealTimeMonitor.class).create();
		File infected = TestSupport.installPackage("com.example.infected", TestSupport.EICAR);
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.infected");
		// The infected package yields a prompt carrying its package and virus name, and one
		// virus-log row with isdelete 0.
		Intent prompt = TestSupport.nextStartedActivity(ActivityMonitorPrompt.class);
		assertEquals("com.example.infected", prompt.getStringExtra("Mobi_pakgname"));
		assertEquals("EICAR-Test-File", prompt.getStringExtra("Mobi_virusname"));
		assertEquals(List.of("installpkg com.example.infected " + infected.getAbsolutePath() + " EICAR-Test-File 0"),
				TestSupport.virusLog(app));

		TestSupport.installPackage("com.example.clean", "clean");
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.clean");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A clean package gets no prompt but one notification whose text is APP_IS_SAFE formatted
		// with the package name.
		TestSupport.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		assertEquals(String.format(app.getString(R.string.APP_IS_SAFE), "com.example.clean"),
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

		sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.infected");
		// Removing the package drops its virus-log row, so the log becomes empty.
		TestSupport.waitUntil(() -> TestSupport.virusLog(app).isEmpty());

		// A package whose stored record was marked deleted is flagged again when it comes back.
		MobiShieldDB db = new MobiShieldDB(app).open();
		db.createlist("com.example.infected", infected.getAbsolutePath(), 1, "installpkg", 1, "EICAR-Test-File", "com.example.infected", 0);
		db.close();
		// After the re-add the log holds a single row with isdelete back at 0, so the stored row
		// is reset rather than joined by a second one.
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.infected");
		TestSupport.nextStartedActivity(ActivityMonitorPrompt.class);
		assertEquals(List.of("installpkg com.example.infected " + infected.getAbsolutePath() + " EICAR-Test-File 0"),
				TestSupport.virusLog(app));
	}

	@Test
	public void promptRequestsTheUninstallThenMarksAndLogsTheRemoval() throws Exception {
		TestSupport.startMainScreen();
		ServiceController<ServiceRealTimeMonitor> monitor = Robolectric.buildService(ServiceRealTimeMonitor.class).create();
		TestSupport.installPackage("com.example.infected", TestSupport.EICAR);
		sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.infected");
		Intent intent = TestSupport.nextStartedActivity(ActivityMonitorPrompt.class);
		monitor.destroy();

		ActivityMonitorPrompt prompt = Robolectric.buildActivity(ActivityMonitorPrompt.class, intent).setup().get();
		// For a package, OK starts the system uninstall intent; once the removal broadcast arrives
		// the prompt finishes, the row's last field becomes 1 and a type-5, status-1 entry naming
		// the package is logged.
		prompt.findViewById(R.id.uninstallok).performClick();
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.infected", uninstall.getDataString());
		sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.infected");
		TestSupport.waitUntil(prompt::isFinishing);
		assertTrue(TestSupport.virusLog(prompt).get(0).endsWith(" 1"));
		assertEquals("5 1 0 0 com.example.infected", TestSupport.operateLog(prompt).get(0));
	}

	@Test
	public void promptForAFileDeletesItAndLogsTheOutcome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = TestSupport.writeFile(File.createTempFile("game", ".apk"), TestSupport.EICAR); // a path with no "-"
		MobiShieldDB db = new MobiShieldDB(app).open();
		// The returned row id is handed to the prompt through Mobi_VirusRowID.
		long rowId = db.createlist("game.apk", file.getAbsolutePath(), 1, "apk", 0, "EICAR-Test-File", null, 0);
		db.close();
		Intent intent = new Intent(app, ActivityMonitorPrompt.class).putExtra("Mobi_VirusRowID", rowId)
				.putExtra("Mobi_pakgname", "").putExtra("Mobi_filename", "game.apk")
				.putExtra("Mobi_filepath", file.getAbsolutePath()).putExtra("Mobi_virusname", "EICAR-Test-File");
		ActivityMonitorPrompt prompt = Robolectric.buildActivity(ActivityMonitorPrompt.class, intent).setup().get();

		// The first OK deletes the file and reports delete_success; the row's isdelete becomes 1.
		prompt.findViewById(R.id.uninstallok).performClick();
		assertFalse(file.exists());
		assertEquals(String.format(app.getString(R.string.delete_success), "game.apk"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(TestSupport.virusLog(app).get(0).endsWith(" 1"));
		// A second OK finds the file already gone, so the prompt reports delete_fail and logs
		// status 0; newest first, the log reads the failure and then the success.
		prompt.findViewById(R.id.uninstallok).performClick();
		assertEquals(String.format(app.getString(R.string.delete_fail), "game.apk"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(List.of("5 0 0 0 game.apk", "5 1 0 0 game.apk"), TestSupport.operateLog(app));
	}

	@Test
	public void startupScanAlertsOnceAndStopsItself() throws Exception {
		File infected = TestSupport.installPackage("com.example.infected", TestSupport.EICAR);
		TestSupport.installPackage("com.example.other", "FAKESMS-PREMIUM-SENDER-V1");
		SafeManagerActivity activity = TestSupport.startMainScreen();
		// Two infected packages exist before the main screen starts, and the screen starts the
		// process-scan service.
		assertTrue(TestSupport.startedServices().contains(ServiceProcessScan.class.getName()));

		ServiceController<ServiceProcessScan> scan = Robolectric.buildService(ServiceProcessScan.class).create();
		Intent alert = TestSupport.nextStartedActivity(ActivitySimpleAlert.class);
		// Creating the service shows a simple alert with opentype 1 and the startup tip as its
		// content.
		assertEquals(1, alert.getIntExtra("opentype", 0));
		assertEquals(activity.getString(R.string.STARTUP_TIP), alert.getStringExtra("Content"));
		TestSupport.waitUntil(() -> shadowOf(scan.get()).isStoppedBySelf());
		// No further activity starts, so two findings give a single alert, while both are still
		// written to the virus log.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(2, TestSupport.virusLog(activity).size());
	}
}
