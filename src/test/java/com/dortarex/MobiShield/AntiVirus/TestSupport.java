package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers that run the app as its user would: start screens, wait for background work. */
final class TestSupport {
	private TestSupport() {}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the main screen from the launcher and waits until its init dialog is gone. */
	static SafeManagerActivity startMainScreen() throws InterruptedException {
		SafeManagerActivity activity = Robolectric.buildActivity(SafeManagerActivity.class).setup().get();
		Dialog initDialog = ShadowDialog.getLatestDialog();
		waitUntil(() -> !initDialog.isShowing());
		return activity;
	}

	/** Class names of the services started since the last call. */
	static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}
}
