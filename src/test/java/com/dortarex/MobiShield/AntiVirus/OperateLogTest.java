/*
 * Tests of the operate log panel on the main screen. openPanel switches to the panel, waits until
 * its list is shown, and renders every row through the adapter, so the tests compare the text the
 * user would see. Rows come newest first, so the second test writes one row for each type and
 * status and expects the texts in the reverse of the order written.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.bean.OperateLogItem;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateLogTest {
	/** Opens the operate log panel and returns its rows' texts, read through its adapter. */
	private static List<String> openPanel(SafeManagerActivity activity) throws InterruptedException {
		activity.findViewById(R.id.safe_work).performClick();
		// The panel loads asynchronously, so right after the click the list may not exist yet or
		// may not be visible.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.listOperateLog) != null
				&& activity.findViewById(R.id.listOperateLog).getVisibility() == View.VISIBLE);
		ListView list = activity.findViewById(R.id.listOperateLog);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view each time.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	@Test
	public void panelShowsEveryRowNewestFirstOrTheEmptyText() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		assertTrue(openPanel(activity).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.operateLogListNull).getVisibility());
		// The back button returns from the panel to the function view.
		activity.findViewById(R.id.operatelogbutton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Function).getVisibility());

		// Monitoring starts on, so the first tap turns it off and the second turns it on; with the
		// newest row first, "on" is row 0.
		activity.findViewById(R.id.safe_realTimebutton).performClick();
		activity.findViewById(R.id.safe_realTimebutton).performClick();
		List<String> rows = openPanel(activity);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).endsWith(" Real-time protection turned on"));
		assertTrue(rows.get(1).endsWith(" Real-time protection turned off"));
		assertEquals(View.GONE, activity.findViewById(R.id.operateLogListNull).getVisibility());

		// A reload reads the log off the UI thread and leaves the adapter's rows to the UI thread.
		ListView list = activity.findViewById(R.id.listOperateLog);
		Object first = list.getAdapter().getItem(0);
		TestSupport.resumeAndAwaitLoad(activity.getFragmentManager().findFragmentByTag("safe_work"));
		// assertSame checks identity, not equality: after the reload, position 0 must still hold
		// the very object it held before.
		assertSame(first, list.getAdapter().getItem(0));
	}

	@Test
	public void eachTypeShowsItsOwnText() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		MobiShieldDB db = new MobiShieldDB(activity).open();
		// Type 4 with status 1 uses the virus column for the total and the reserved int for the
		// new records, so {4,1,1200,0,15} reads "1200 records, 15 new".
		int[][] rows = { // type, status, viruses, dangers, reserved int
				{ 0, 0, 1, 2, 0 }, { 1, 0, 3, 4, 0 }, { 2, 0, 5, 6, 0 }, { 3, 1, 0, 0, 0 }, { 3, 0, 0, 0, 0 },
				{ 4, 1, 1200, 0, 15 }, { 4, 0, 0, 0, 0 }, { 5, 1, 0, 0, 0 }, { 6, 1, 0, 0, 0 },
				{ 7, 1, 0, 0, 0 }, { 7, 0, 0, 0, 0 }, { 8, 1, 0, 0, 0 } };
		for (int[] row : rows) {
			OperateLogItem item = new OperateLogItem();
			item.SetOperateTime("2026-12-16 9:05");
			item.SetOperateType(row[0]);
			item.SetOperateStatus(row[1]);
			item.SetVirusCount(row[2]);
			item.SetDangersCount(row[3]);
			item.SetReservedInt1(row[4]);
			// Only the delete, uninstall and trust types show the file name in their text.
			item.SetFileName("x.apk");
			db.AddOperateLog(item);
		}
		db.close();
		// Counts are printed as they are, so a count of 1 gives "1 viruses".
		List<String> expected = List.of(
				"2026-12-16 9:05 Removed all threats",
				"2026-12-16 9:05 Removed trust from x.apk",
				"2026-12-16 9:05 Trusted x.apk",
				"2026-12-16 9:05 Uninstalled x.apk",
				"2026-12-16 9:05 Deleted x.apk",
				"2026-12-16 9:05 Virus database update failed",
				"2026-12-16 9:05 Virus database updated: 1200 records, 15 new",
				"2026-12-16 9:05 Real-time protection turned off",
				"2026-12-16 9:05 Real-time protection turned on",
				"2026-12-16 9:05 Background scan: 5 viruses, 6 dangers",
				"2026-12-16 9:05 Full scan: 3 viruses, 4 dangers",
				"2026-12-16 9:05 Fast scan: 1 viruses, 2 dangers");
		assertEquals(expected, openPanel(activity));
	}
}
