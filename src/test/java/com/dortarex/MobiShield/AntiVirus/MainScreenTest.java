/*
 * Tests of the main screen's first launch and of the device token. On first launch, the screen
 * must load the shipped DB behind a progress dialog, turn on real-time monitoring and start its
 * service. The device token must change when ANDROID_ID changes.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.service.ServiceRealTimeMonitor;
import com.dortarex.MobiShield.AntiVirus.tools.InitAntivirusDB;
import com.dortarex.MobiShield.AntiVirus.tools.PhoneBasicInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void firstLaunchLoadsTheShippedDbWhileTheInitDialogShows() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		Dialog initDialog = ShadowDialog.getLatestDialog();
		assertTrue(initDialog instanceof ProgressDialog);
		assertEquals(activity.getString(R.string.initialization), shadowOf((ProgressDialog) initDialog).getMessage());
		// The shipped DB holds three records; the test reads the count through the shared engine
		// instance that initDB loaded.
		assertEquals(3, InitAntivirusDB.m_avFunc.GetVirusDBInfo().totalrecord);
		assertEquals(activity.getString(R.string.notscan), ((TextView) activity.findViewById(R.id.text_right)).getText());
		ImageView monitorSwitch = activity.findViewById(R.id.safe_realTimeswitch);
		// Monitoring starts on, which shows in the switch's "on" image and in the running service.
		assertEquals(R.drawable.transition_on, shadowOf(monitorSwitch.getDrawable()).getCreatedFromResId());
		assertTrue(TestSupport.startedServices().contains(ServiceRealTimeMonitor.class.getName()));

		// The next launch finds the marker and shows no dialog.
		TestSupport.startMainScreen();
		// The latest dialog is still the same object, which proves that no new dialog was created.
		assertSame(initDialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void postedDeviceTokenFollowsTheAndroidId() {
		Application app = RuntimeEnvironment.getApplication();
		// Two different ANDROID_ID values must give different tokens, so the token is derived from
		// the ID rather than being a fixed value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1f2e3d4c5b6a7980");
		String token = PhoneBasicInfoUtils.getToken(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0897a6b5c4d3e2f1");
		assertNotEquals(token, PhoneBasicInfoUtils.getToken(app));
	}
}
