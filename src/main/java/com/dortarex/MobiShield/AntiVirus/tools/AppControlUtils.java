/*
 * Starts the system uninstall screen for a package through an ACTION_DELETE intent with a
 * "package:" URI.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppControlUtils {
	/**
	 * Asks the system to uninstall the package; the user confirms it there.
	 */
	public static void uninstallPackage(Context context, String strPkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + strPkgName));
		// NEW_TASK lets a context that is not an activity, such as a service or the application,
		// start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
