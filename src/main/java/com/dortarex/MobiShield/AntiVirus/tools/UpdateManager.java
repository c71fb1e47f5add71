/*
 * Keeps a static update flag and the latest SoftwareInfo, and UpdateSoftWare opens that info's URL
 * with an ACTION_VIEW activity.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortarex.MobiShield.AntiVirus.bean.SoftwareInfo;

public class UpdateManager {
	private static boolean m_bUpdateFlag = false;
	public static SoftwareInfo m_softwareInfo = null;

	public static void SetUpdateFlag(boolean bFlag) {
		m_bUpdateFlag = bFlag;
	}

	public static boolean GetUpdateFlag() {
		return m_bUpdateFlag;
	}

	public static int UpdateSoftWare(Context context) {
		// Returns -1 when no info is set, else 0 once the activity is started.
		if (m_softwareInfo == null) {
			return -1;
		}
		String strUrl = m_softwareInfo.GetUrl();
		Uri uri = Uri.parse(strUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets a non-Activity context start the activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
		return 0;
	}
}
