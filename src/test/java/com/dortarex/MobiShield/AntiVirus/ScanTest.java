/*
 * Runs the quick and full scans from the main screen and checks what each leaves behind: the
 * result dialog's text, the progress views, the virus log, the operate log, the scan record and
 * saved preferences. A third test interrupts a quick scan with Back and checks the stop button and
 * the panel afterwards. It then calls a detached scan fragment's thread callbacks to show they
 * cope with having no activity.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;
import com.dortarex.MobiShield.AntiVirus.fragment.ActivityScanDialogFragment;
import com.dortarex.MobiShield.AntiVirus.tools.CommonDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Reads the current text of a main-screen view by id; the view must be a TextView.
	 */
	private static String text(SafeManagerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void fastScanStoresTheInfectedPackage() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		TestSupport.installPackage("com.example.clean", "clean");
		File infected = TestSupport.installPackage("com.example.infected", TestSupport.EICAR);
		activity.findViewById(R.id.safe_rapid).performClick();

		// SCAN_TIP is formatted with 1 and 0, matching the one infected package among the two
		// installed.
		assertEquals(String.format(activity.getString(R.string.SCAN_TIP), 1, 0), TestSupport.shownMessageText());
		assertEquals("1", text(activity, R.id.text_Foundvirus));
		assertEquals("100%", text(activity, R.id.percentage));
		LinearLayout lines = activity.findViewById(R.id.addtext);
		// The panel adds one line per scanned item, so its child count equals the found-file
		// counter.
		assertEquals(Integer.parseInt(text(activity, R.id.text_FoundFile)), lines.getChildCount());
		List<String> findings = TestSupport.virusLog(activity);
		assertEquals(List.of("installpkg com.example.infected " + infected.getAbsolutePath() + " EICAR-Test-File 0"), findings);
		// A quick scan logs type 0, status 0 and one virus.
		assertEquals(List.of("0 0 1 0"), TestSupport.operateLog(activity));
		Cursor scanRecord = new MobiShieldDB(activity).open().GetAllScanRecord();
		assertTrue(scanRecord.moveToFirst());
		// The first scan record's columns 1 and 2 read "Test" and 1 here.
		assertEquals("Test 1", scanRecord.getString(1) + " " + scanRecord.getInt(2));
		assertNotNull(activity.getSharedPreferences(CommonDefine.PREF_NAME, 0).getString(CommonDefine.PREF_KEY_LAST_FAST_SCAN, null));
		// OK on the result opens the virus log; the main screen then shows the stored scan time.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// The right-hand text must equal the time stored under "TIME" in the "LAST_TIME"
		// preferences.
		assertEquals(activity.getSharedPreferences("LAST_TIME", 0).getString("TIME", null), text(activity, R.id.text_right));
	}

	@Test
	public void fullScanAddsApkFilesOnExternalStorageAndTheSdCard() throws Exception {
		// External storage is reported mounted before files are written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = TestSupport.writeFile(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), TestSupport.HIDDEN_AD);
		// Content that would match in an APK is not counted in a .txt file: the three findings are
		// the two APK files and the installed package, and the name match ignores case, as
		// tool.APK shows.
		TestSupport.writeFile(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt"), TestSupport.EICAR);
		// The SD-card root comes from the SECONDARY_STORAGE environment variable, which this test
		// needs set.
		File sdCard = TestSupport.writeFile(new File(System.getenv("SECONDARY_STORAGE"), "apps/tool.APK"), TestSupport.EICAR);
		try {
			SafeManagerActivity activity = TestSupport.startMainScreen();
			TestSupport.installPackage("com.example.infected", "FAKESMS-PREMIUM-SENDER-V1");
			activity.findViewById(R.id.safe_all).performClick();

			assertEquals(String.format(activity.getString(R.string.SCAN_TIP), 3, 0), TestSupport.shownMessageText());
			List<String> findings = TestSupport.virusLog(activity);
			// The file-type column keeps each file's own extension, "apk" or "APK", and files
			// carry no package, shown as null.
			assertTrue(findings.contains("apk null " + external.getAbsolutePath() + " Android.Adware.HiddenAd.a 0"));
			assertTrue(findings.contains("APK null " + sdCard.getAbsolutePath() + " EICAR-Test-File 0"));
			assertEquals(3, findings.size());
			// A full scan logs type 1, status 0 and three viruses.
			assertEquals(List.of("1 0 3 0"), TestSupport.operateLog(activity));
		} finally {
			// Removes the SD-card file even when an assertion fails, so later tests do not find
			// it.
			sdCard.delete();
		}
	}

	@Test
	public void backWhileScanningAsksThenStopsAndTheButtonClosesThePanel() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		// Sixty clean packages make the quick scan long enough to interrupt before it finishes.
		for (int i = 0; i < 60; i++) {
			TestSupport.installPackage("com.example.app" + i, "clean");
		}
		activity.findViewById(R.id.safe_rapid).performClick();
		// A nonzero found-file count shows the scan thread is running when Back is pressed.
		TestSupport.waitUntil(() -> !text(activity, R.id.text_FoundFile).equals("0"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.SCAN_NOT_OVER), TestSupport.dialogText(confirm));
		// Confirming stops the scan; the message switches to SCAN_TIP0 and the thread ends with
		// fewer than 60 items counted.
		confirm.findViewById(android.R.id.button1).performClick();

		assertEquals(activity.getString(R.string.SCAN_TIP0), TestSupport.shownMessageText());
		TestSupport.waitUntil(() -> !ActivityScanDialogFragment.m_threadScan.isAlive());
		assertTrue(Integer.parseInt(text(activity, R.id.text_FoundFile)) < 60);
		Button stopButton = activity.getFragmentManager().findFragmentByTag("safe_rapid").getView().findViewById(R.id.btnStopScan);
		assertEquals(activity.getString(R.string.back), stopButton.getText());
		// Back during a scan must not finish the activity; the stop button now reads "back" and
		// closes the panel, bringing the Function view back.
		assertFalse(activity.isFinishing());
		stopButton.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.show).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Function).getVisibility());

		// A scan thread that reports after its panel gave way to another finds no activity to post to.
		ActivityScanDialogFragment scan = (ActivityScanDialogFragment) activity.getFragmentManager().findFragmentByTag("safe_rapid");
		// Opening the virus-log panel replaces the scan fragment; the wait holds until the
		// fragment is detached.
		activity.findViewById(R.id.safe_find).performClick();
		TestSupport.waitUntil(() -> scan.getActivity() == null);
		// Calling the thread callbacks on the detached fragment must return without throwing.
		scan.UpdateProgressThread(60, 60);
		scan.ScanThreadEnd();
	}
}
