/*
 * Direct tests of the database class, each with its own handle that is opened before the test and
 * closed after it. They cover virus-log rows matched by path, scan-record counts, danger records
 * updated by package, and a trusted list without duplicates.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.dortarex.MobiShield.AntiVirus.bean.PackageBehavior;
import com.dortarex.MobiShield.AntiVirus.db.MobiShieldDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage rules that the scan, log and trust jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MobiShieldDBTest {
	private MobiShieldDB db;

	@Before
	public void open() {
		db = new MobiShieldDB(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void createlistInsertsOnceThenRefreshesTheScanTime() {
		long rowId = db.createlist("App", "/data/app/a-1/base.apk", 100, "installpkg", 0, "V", "com.a", 0);
		assertTrue(rowId > 0);
		// A second createlist on the same path inserts nothing and returns 0; it only updates the
		// scan time from 100 to 200.
		assertEquals(0, db.createlist("App", "/data/app/a-1/base.apk", 200, "installpkg", 0, "V", "com.a", 0));
		// Files are matched by path, not by package.
		assertTrue(db.createlist("x.apk", "/sdcard/x.apk", 300, "apk", 0, "V", null, 0) > 0);
		Cursor c = db.getAllVirtuslist();
		assertEquals(2, c.getCount());
		// The row inserted later is listed first here, so the first row sits at position 1; column
		// 0 holds the row id and column 3 the scan time.
		c.moveToPosition(1);
		assertEquals(rowId, c.getLong(0));
		assertEquals(200, c.getLong(3));
		c.close();
	}

	@Test
	public void addScanRecordCountsRepeatHits() {
		db.AddScanRecord("Trojan");
		db.AddScanRecord("Trojan");
		db.AddScanRecord("Test");
		Cursor c = db.GetAllScanRecord();
		assertEquals(2, c.getCount());
		// Two names give two rows; the row for the name added first comes last, and its column 2
		// holds the count, 2.
		c.moveToLast();
		assertEquals("Trojan", c.getString(1));
		assertEquals(2, c.getInt(2));
		c.close();
	}

	@Test
	public void dangerRecordOfAKnownAppIsUpdated() {
		PackageBehavior behavior = new PackageBehavior();
		behavior.SetAppName("Risky");
		behavior.SetPkgName("com.example.risky");
		behavior.SetValues(10);
		db.InsertDangerRecord(behavior);
		behavior.SetValues(60);
		// The same package updates its existing record: one row is affected, and the value is now
		// 60.
		assertEquals(1, db.InsertDangerRecord(behavior));
		assertEquals(60, db.GetDangerRecord("com.example.risky").GetValues());
	}

	@Test
	public void trustedSoftwareIsListedOnceAndRemovedWhole() {
		db.AddTrustedSoftware("com.a");
		assertEquals(1, db.AddTrustedSoftware("com.a"));
		assertTrue(db.IsTrustedSoftware("com.a"));
		assertFalse(db.IsTrustedSoftware("com.b"));
		assertEquals(1, db.RemoveTrustedSoftware("com.a")); // one row: the second add stored none
		assertFalse(db.IsTrustedSoftware("com.a"));
	}
}
