/*
 * Takes the manual virus-DB update button through each outcome. A tap during init only shows the
 * initialization toast, and going offline or clearing the cloud property gives NETWORK_ERROR with
 * a failed type-4 operate entry. While UpdateManager's flag is set a tap shows UPDATE_RUNNING, and
 * once a sync succeeds it reports NOT_NEED_UPDATE with the new total of 5 records.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.dortarex.MobiShield.AntiVirus.sweetalert.SweetAlertDialog;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Runs in a JVM of its own (surefire forks one per test class), so the engine has loaded no DB
 * when the test begins.
 */
@RunWith(RobolectricTestRunner.class)
public class VirusDbUpdateTest {
	/**
	 * Remembers the dialog shown before the click and waits for a different SweetAlertDialog, so
	 * an earlier result's text is never read; returns the new dialog's message.
	 */
	private static String clickUpdateAndWaitForTheDialog(SafeManagerActivity activity) throws Exception {
		SweetAlertDialog before = ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
		activity.findViewById(R.id.safe_uping_b).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		return TestSupport.dialogText(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateWaitsForInitThenReportsOfflineRunningFailureAndTheNewTotal() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SafeManagerActivity activity;
		// Holding the assets keeps the init from reading the shipped DB until the click is done.
		synchronized (app.getAssets()) {
			activity = Robolectric.buildActivity(SafeManagerActivity.class).setup().get();
			// The engine has no DB info yet, which shows that init is still blocked.
			assertNull(InitAntivirusDB.m_avFunc.GetVirusDBInfo());
			activity.findViewById(R.id.safe_uping_b).performClick();
			assertEquals(activity.getString(R.string.initialization), ShadowToast.getTextOfLatestToast());
		}
		// Leaving the lock lets init finish; the wait holds until its dialog hides.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(activity.getString(R.string.NETWORK_ERROR), clickUpdateAndWaitForTheDialog(activity));
		// A failed update logs type 4 with status 0.
		assertEquals(List.of("4 0 0 0"), TestSupport.operateLog(activity));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		UpdateManager.SetUpdateFlag(true);
		activity.findViewById(R.id.safe_uping_b).performClick();
		// A click while the flag is set is refused with the UPDATE_RUNNING toast.
		assertEquals(activity.getString(R.string.UPDATE_RUNNING), ShadowToast.getTextOfLatestToast());
		UpdateManager.SetUpdateFlag(false);

		String cloud = System.clearProperty("antivirus.cloud");
		try {
			assertEquals(activity.getString(R.string.NETWORK_ERROR), clickUpdateAndWaitForTheDialog(activity));
		} finally {
			System.setProperty("antivirus.cloud", cloud);
		}
		// button1 dismisses the error dialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals("4 0 0 0", TestSupport.operateLog(activity).get(0));

		assertEquals(String.format(activity.getString(R.string.NOT_NEED_UPDATE), 5), clickUpdateAndWaitForTheDialog(activity));
		// A successful update logs "4 1 5 2": type 4, status 1, count 5, intsave1 2.
		assertEquals("4 1 5 2", TestSupport.operateLog(activity).get(0));
		assertEquals(String.format(activity.getString(R.string.NOT_NEED_UPDATE), 5), clickUpdateAndWaitForTheDialog(activity));
		// Three operate-log rows exist in all after these clicks.
		assertEquals(3, TestSupport.operateLog(activity).size());
	}
}
