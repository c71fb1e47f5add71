/*
 * Startup steps for scanning. initAntiVirus creates the engine; initDB makes sure the shipped DB
 * exists as a real file and loads it into the shared engine instance; getAntivirusInfo saves the
 * loaded DB's version to preferences. Call initDB before getAntivirusInfo, or no version is
 * stored.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;

import com.dortarex.MobiShield.AntiVirus.AntiVirusEngine;
import com.dortarex.MobiShield.AntiVirusFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the engines and loads the signature DB that ships in the assets.
 */
public class InitAntivirusDB {
	private static final String VIRUS_DB_FILE = "virusdb.txt";

	/**
	 * Set when the class loads; GetVirusDBInfo() gives null until initDB has loaded a DB.
	 */
	public static AntiVirusFunc m_avFunc = AntiVirusFunc.getInstance();

	public static void initAntiVirus() {
		AntiVirusEngine.CreateAntiVirusEngine();
	}

	/**
	 * Copies the DB to the files folder when it is missing there, then loads it.
	 */
	public static void initDB(Context context) {
		// The engine is given a file path, so the asset is first copied to internal storage; once
		// that copy exists, it is reused and never refreshed from the assets.
		File fileDB = new File(context.getFilesDir(), VIRUS_DB_FILE);
		boolean bLoaded = false;
		try {
			if (!fileDB.exists()) {
				InputStream in = context.getAssets().open(VIRUS_DB_FILE);
				OutputStream out = new FileOutputStream(fileDB);
				byte[] buffer = new byte[4096];
				int iLen;
				while ((iLen = in.read(buffer)) > 0) {
					out.write(buffer, 0, iLen);
				}
				out.close();
				in.close();
			}
			String strIMEI = PhoneBasicInfoUtils.getSIMInfo(context, "IMEI");
			bLoaded = m_avFunc.InitVirusDB(strIMEI, fileDB.getAbsolutePath(), 0) == AntiVirusFunc.SHIELD_RET_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The flag is set on every call: it is false after an IOException or after any engine
		// return other than success.
		AntiVirusEngine.SetVirusDBFlag(bLoaded);
	}

	public static void getAntivirusInfo(Context context) {
		AntiVirusFunc.DBInfo dbInfo = m_avFunc.GetVirusDBInfo();
		if (dbInfo != null) {
			CommonFunc.SetStringPreferences(context, CommonDefine.PREF_KEY_DB_VERSION,
					CommonDefine.PREF_NAME, dbInfo.version);
		}
	}
}
