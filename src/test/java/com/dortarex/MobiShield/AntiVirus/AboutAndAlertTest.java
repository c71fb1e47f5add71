/*
 * Robolectric tests of the about screen and of the alert activity that CommonFunc.ShowAlert
 * launches. Each test takes the intent the app fired and builds the target activity from it, so
 * the screen reads exactly the extras the app wrote. The alert tests cover two open types: type 1
 * leads back to the virus log, and type 2 leads to the update download.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dortarex.MobiShield.AntiVirus.bean.SoftwareInfo;
import com.dortarex.MobiShield.AntiVirus.tools.CommonFunc;
import com.dortarex.MobiShield.AntiVirus.tools.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutAndAlertTest {
	@Test
	public void aboutShowsNameVersionAndThisYearThenCloses() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		activity.findViewById(R.id.safe_about).performClick();
		Intent intent = TestSupport.nextStartedActivity(AboutUsActivity.class);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertEquals("MobiShield V1.0", ((TextView) about.findViewById(R.id.tv_about_us_app_name)).getText().toString());
		// The year comes from the clock when the test runs, so the check holds in any year.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertTrue(((TextView) about.findViewById(R.id.tv_copy_right)).getText().toString().contains(year));
		about.findViewById(R.id.btn_back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	private static ActivitySimpleAlert showAlert(int btnCnt, int openType) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application context works only because ShowAlert adds NEW_TASK; the open type is put
		// into the content so each alert can be told apart.
		CommonFunc.ShowAlert(app, "Title", "Content " + openType, btnCnt, openType);
		Intent intent = TestSupport.nextStartedActivity(ActivitySimpleAlert.class);
		ActivitySimpleAlert alert = Robolectric.buildActivity(ActivitySimpleAlert.class, intent).setup().get();
		assertEquals("Content " + openType, ((TextView) alert.findViewById(R.id.txtViewContent)).getText().toString());
		return alert;
	}

	@Test
	public void alertOfTypeOneOpensTheVirusLogOnTheMainScreen() throws Exception {
		SafeManagerActivity activity = TestSupport.startMainScreen();
		ActivitySimpleAlert alert = showAlert(1, 1);
		// A one-button alert has no cancel view in its layout at all, not merely a hidden one.
		assertNull(alert.findViewById(R.id.btnCancel));
		alert.findViewById(R.id.btnOK).performClick();
		assertTrue(alert.isFinishing());
		// The fragment switch may happen after the click returns, so the test polls for the tag
		// instead of checking at once.
		TestSupport.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("safe_find") != null);
		assertEquals(activity.getString(R.string.LOG_title), ((TextView) activity.findViewById(R.id.text_title)).getText());
	}

	@Test
	public void alertOfTypeTwoOpensTheUpdateUrlOnlyWhenOneIsSet() throws Exception {
		ActivitySimpleAlert alert = showAlert(2, 2);
		alert.findViewById(R.id.btnOK).performClick();
		// With no update info set, OK shows the failure toast and opens nothing.
		assertEquals(alert.getString(R.string.UPDATE_VIRUSDB_FALIED), ShadowToast.getTextOfLatestToast());

		SoftwareInfo info = new SoftwareInfo();
		info.SetUrl("https://download.example/mobishield.apk");
		// m_softwareInfo is static and outlives the test, so the finally block resets it to null
		// before the next alert and the other tests.
		UpdateManager.m_softwareInfo = info;
		try {
			alert = showAlert(2, 2);
			alert.findViewById(R.id.btnOK).performClick();
			Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " https://download.example/mobishield.apk", view.getAction() + " " + view.getDataString());
			assertEquals(alert.getString(R.string.BEING_DOWNLOADED), ShadowToast.getTextOfLatestToast());
		} finally {
			UpdateManager.m_softwareInfo = null;
		}
		alert = showAlert(2, 2);
		alert.findViewById(R.id.btnCancel).performClick();
		assertTrue(alert.isFinishing());
	}
}
