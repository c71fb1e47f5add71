/*
 * String and file helpers that treat paths as '/'-separated; the name helpers never touch the
 * disk.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import java.io.File;

public class FileUtils {
	/**
	 * True only when the file was there and is gone now.
	 */
	public static boolean DeleteFile(String strPath) {
		return strPath != null && new File(strPath).delete();
	}

	public static boolean IsApkFile(String strPath) {
		// The test ignores case, so "A.APK" counts, and a null path throws.
		return strPath.toLowerCase().endsWith(".apk");
	}

	public static String GetFileNameFromPath(String strPath) {
		// With no '/', the index is -1 + 1 = 0, so the whole string comes back; a trailing '/'
		// gives "".
		return strPath.substring(strPath.lastIndexOf('/') + 1);
	}

	/**
	 * The extension without its dot ("apk"), or "" when the name has none.
	 */
	public static String GetFileExtion(String strPath) {
		String strName = GetFileNameFromPath(strPath);
		int iDot = strName.lastIndexOf('.');
		// Only the name is searched, so "/a.b/c" gives "" and "x.tar.gz" gives "gz".
		return iDot < 0 ? "" : strName.substring(iDot + 1);
	}
}
