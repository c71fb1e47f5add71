/*
 * Tests of the danger-app details screen. Each case stores a virus-log row and a danger record,
 * then opens the screen with the extras the log passes: package, row id, file name and IsDelete,
 * whose value 0, 1 or 2 mirrors the row's state. The first case walks through trust on, trust off
 * and uninstall, checking the trusted list, the row state and the operate log after each step. The
 * second case checks the risk bands by score.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.bean.PackageBehavior;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DangerAppDetailsTest {
	/** Stores a danger record and its virus-log row, as the virus log would list them. */
	private static long storeDangerApp(String packageName, int score) {
		MobiShieldDB db = new MobiShieldDB(RuntimeEnvironment.getApplication()).open();
		// createlist returns the new row's id, which the screen needs in order to update that
		// row's state.
		long rowId = db.createlist(packageName, "/data/app/" + packageName + "-1/base.apk", 1, "installpkg", 0,
				"danger", packageName, 1);
		PackageBehavior behavior = new PackageBehavior();
		behavior.SetAppName(packageName);
		behavior.SetPkgName(packageName);
		behavior.SetValues(score);
		behavior.SetLegalAppName(1);
		behavior.SetHasShortcut(1);
		// Only SMS is flagged, so the screen must show the read-SMS line and hide the camera line,
		// and SetLegalAppName(1) keeps the fake-system line hidden.
		behavior.SetSMS(1);
		db.InsertDangerRecord(behavior);
		db.close();
		return rowId;
	}

	private static ActivityDangerAppDetails open(String packageName, long rowId, int isDelete) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDangerAppDetails.class)
				.putExtra("PkgName", packageName).putExtra("IsDelete", isDelete)
				.putExtra("RowID", (int) rowId).putExtra("FileName", packageName);
		return Robolectric.buildActivity(ActivityDangerAppDetails.class, intent).setup().get();
	}

	private static String text(ActivityDangerAppDetails screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheRecordAndTrustIsAddedAndRemoved() {
		long rowId = storeDangerApp("com.example.risky", 95);
		ActivityDangerAppDetails screen = open("com.example.risky", rowId, 0);
		assertEquals("com.example.risky", text(screen, R.id.textDangerAppName));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textReadSMS).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textUseCamera).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textFakeSystem).getVisibility());
		View actions = screen.findViewById(R.id.layoutAppAction);
		assertEquals(View.GONE, actions.getVisibility());
		// The action buttons stay hidden until the details text is tapped, and the tap also
		// changes that text to the hide prompt.
		screen.findViewById(R.id.textViewDetails).performClick();
		assertEquals(View.VISIBLE, actions.getVisibility());
		assertEquals(screen.getString(R.string.DANGER_APP_CLICK_TO_HIDE), text(screen, R.id.textViewDetails));

		screen.findViewById(R.id.btnSafe).performClick();
		MobiShieldDB db = new MobiShieldDB(screen).open();
		assertTrue(db.IsTrustedSoftware("com.example.risky"));
		db.close();
		// Trusting sets the log row's state to 2 and logs type 7, status 1, zero virus and danger
		// counts, and the package name.
		assertTrue(TestSupport.virusLog(screen).get(0).endsWith(" 2"));
		assertEquals("7 1 0 0 com.example.risky", TestSupport.operateLog(screen).get(0));
		assertEquals(screen.getString(R.string.REMOVE_TRUST_SOFTWARE), text(screen, R.id.btnSafe));
		screen.finish();

		// Reopened from the log, the row's state 2 offers "remove trust".
		ActivityDangerAppDetails again = open("com.example.risky", rowId, 2);
		assertEquals(again.getString(R.string.REMOVE_TRUST_SOFTWARE), text(again, R.id.btnSafe));
		again.findViewById(R.id.btnSafe).performClick();
		db = new MobiShieldDB(again).open();
		assertFalse(db.IsTrustedSoftware("com.example.risky"));
		db.close();
		// Removing trust sets the row's state back to 0 and logs type 7 with status 0.
		assertTrue(TestSupport.virusLog(again).get(0).endsWith(" 0"));
		assertEquals("7 0 0 0 com.example.risky", TestSupport.operateLog(again).get(0));

		again.findViewById(R.id.btnDelete).performClick();
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Delete hands off to the system uninstall screen with a "package:" URI, then closes the
		// details screen.
		assertEquals(Intent.ACTION_DELETE + " package:com.example.risky", uninstall.getAction() + " " + uninstall.getDataString());
		assertTrue(again.isFinishing());
	}

	@Test
	public void riskBandsFollowTheScoreAndDeletedRowsDisableTheActions() {
		// Each entry is a score with its expected label and icon; 110 and 111 pin the edge between
		// high and serious, while 80 and 60 lie inside the middle and low bands.
		int[][] bands = {
				{ 111, R.string.DANGER_APP_LEVEL_SERIOUS, R.drawable.risklevel4 },
				{ 110, R.string.DANGER_APP_LEVEL_HIGH, R.drawable.risklevel3 },
				{ 80, R.string.DANGER_APP_LEVEL_MIDDLE, R.drawable.risklevel2 },
				{ 60, R.string.DANGER_APP_LEVEL_LOW, R.drawable.risklevel1 } };
		for (int[] band : bands) {
			String packageName = "com.example.score" + band[0];
			// IsDelete 1 marks a row that is already deleted, so both action buttons must be
			// disabled.
			ActivityDangerAppDetails screen = open(packageName, storeDangerApp(packageName, band[0]), 1);
			assertEquals(screen.getString(band[1]), text(screen, R.id.textDangerAppLevel));
			ImageView icon = screen.findViewById(R.id.imgRiskLevel);
			assertEquals(band[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertFalse(((Button) screen.findViewById(R.id.btnDelete)).isEnabled());
			assertFalse(((Button) screen.findViewById(R.id.btnSafe)).isEnabled());
		}
	}
}
