/*
 * Checks the daily alarm the main screen's init schedules for virus-DB sync. Firing the alarm's
 * pending intent runs a sync that, on success, raises the engine's record count from 3 to 5,
 * clears UpdateManager's update flag and sends the FINISHED broadcast. While the flag is already
 * set no sync starts, and a failed sync sends no broadcast and leaves the count unchanged.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledUpdateTest {
	/**
	 * Action of the broadcast sent once a sync has finished.
	 */
	private static final String FINISHED = "com.dortarex.MobileShield.UPDATE_VIRUSDB";

	/** Starts the main screen and returns the alarm its init set. */
	private static ShadowAlarmManager.ScheduledAlarm dailyAlarm() throws Exception {
		TestSupport.startMainScreen();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	/**
	 * Looks through every broadcast sent so far in the test, not only new ones.
	 */
	private static boolean finishedBroadcastSent() {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (FINISHED.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dailyAlarmSyncsTheDbAndAnnouncesTheUpdate() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the pending intent fires the alarm at once instead of after a day.
		alarm.operation.send();
		TestSupport.waitUntil(ScheduledUpdateTest::finishedBroadcastSent);
		assertEquals(5, InitAntivirusDB.m_avFunc.GetVirusDBInfo().totalrecord);
		assertFalse(UpdateManager.GetUpdateFlag());
	}

	@Test
	public void noSyncWhileAnUpdateRunsAndNoAnnouncementWhenTheCloudFails() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
		// With the flag set the alarm's receiver skips the sync, so the count stays at 3.
		UpdateManager.SetUpdateFlag(true);
		alarm.operation.send();
		TestSupport.waitUntil(() -> true); // delivers the broadcast; the receiver starts no sync
		assertEquals(3, InitAntivirusDB.m_avFunc.GetVirusDBInfo().totalrecord);
		UpdateManager.SetUpdateFlag(false);

		// clearProperty returns the old value so that finally can restore it; with the property
		// absent the sync fails.
		String cloud = System.clearProperty("antivirus.cloud");
		try {
			alarm.operation.send();
			TestSupport.waitUntil(() -> true);
			Thread.sleep(200); // the sync fails at once; its result is then posted
			// The flag is cleared after a failure too, so later syncs are not skipped.
			TestSupport.waitUntil(() -> !UpdateManager.GetUpdateFlag());
		} finally {
			System.setProperty("antivirus.cloud", cloud);
		}
		assertFalse(finishedBroadcastSent());
		assertEquals(3, InitAntivirusDB.m_avFunc.GetVirusDBInfo().totalrecord);
	}
}
