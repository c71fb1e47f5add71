package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.service.ServiceRealTimeMonitor;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void firstLaunchLoadsTheShippedDbWhileTheInitDialogShows() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		Dialog initDialog = ShadowDialog.getLatestDialog();
		assertTrue(initDialog instanceof ProgressDialog);
		assertEquals(activity.getString(R.string.initialization), shadowOf((ProgressDialog) initDialog).getMessage());
		assertEquals(3, InitAntivirusDB.m_avFunc.GetVirusDBInfo().totalrecord);
		assertEquals(activity.getString(R.string.notscan), ((TextView) activity.findViewById(R.id.text_right)).getText());
		ImageView monitorSwitch = activity.findViewById(R.id.safe_realTimeswitch);
		assertEquals(R.drawable.transition_on, shadowOf(monitorSwitch.getDrawable()).getCreatedFromResId());
		assertTrue(TestSupport.startedServices().contains(ServiceRealTimeMonitor.class.getName()));

		// The next launch finds the marker and shows no dialog.
		TestSupport.startMainScreen();
		assertSame(initDialog, ShadowDialog.getLatestDialog());
	}
}
