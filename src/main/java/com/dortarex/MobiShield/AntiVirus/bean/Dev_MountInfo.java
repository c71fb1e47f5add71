/*
 * A lazily created single instance whose only job is to read the SECONDARY_STORAGE environment
 * variable and check that the folder it names exists.
 */
package com.dortarex.MobiShield.AntiVirus.bean;

import java.io.File;

/**
 * Finds the secondary SD card through the SECONDARY_STORAGE variable that Android sets.
 */
public class Dev_MountInfo {
	private static Dev_MountInfo m_instance = null;

	public static synchronized Dev_MountInfo getInstance() {
		if (m_instance == null) {
			m_instance = new Dev_MountInfo();
		}
		return m_instance;
	}

	/**
	 * The card's folder, or null when none is set or the folder is missing. The variable may
	 * list several folders separated by ':'; the first is the card.
	 */
	public String getDevMountSDCard() {
		String strStorage = System.getenv("SECONDARY_STORAGE");
		if (strStorage == null || strStorage.equals("")) {
			return null;
		}
		// Example: "/storage/sdcard1:/storage/usb" gives "/storage/sdcard1", and the check below
		// then returns null if that path is not a directory.
		String strPath = strStorage.split(":")[0];
		return new File(strPath).isDirectory() ? strPath : null;
	}
}
